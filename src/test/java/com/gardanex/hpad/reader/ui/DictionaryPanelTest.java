/*
 * Selects text in a reader, writes a small SCtoE dictionary whose words include the selection, and
 * checks the translate panel's entry and the search view's candidates and lookup. It also checks
 * that the search result is still shown after the screen turns. The dictionary is written after
 * the selection is known and before translate is pressed, because the selected word has to be one
 * of its entries.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.dictionary.DictionarySearchView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DictionaryPanelTest {
	@Test
	public void translateShowsTheSelectedWordsEntryAndSearchFindsACandidate() throws Exception {
		final StringBuilder text = new StringBuilder();
		// The sixteen-character line repeats with no line breaks, so the drag covers unbroken
		// text.
		for (int i = 0; i < 100; i++) {
			text.append("天地玄黄宇宙洪荒日月盈昃辰宿列张");
		}
		final ReaderActivity activity = ReaderBook.open(ReaderBook.write("book.txt", text.toString())).get();

		final ZLAndroidStreamView view = ReaderBook.select(activity, 60, 80, 250, 200);
		settle(5);
		final String selected = view.getSelectionString().trim();
		assertTrue(selected.length() > 1);

		// The first dictionary of dict_array (SCtoE), in the stand-in's idx/dat pair, where the reader looks.
		final File dicts = new File(ReaderConstants.getDictionaryPath());
		dicts.mkdirs();
		final String[] words = { "cat", "catalog", "dog", selected };
		final StringBuilder idx = new StringBuilder();
		final ByteArrayOutputStream dat = new ByteArrayOutputStream();
		for (String word : words) {
			final byte[] meaning = ("释义 " + word).getBytes("UTF-8");
			// Each idx line is word, byte offset into dat and byte length, tab-separated. "释义 cat"
			// is 10 UTF-8 bytes, so the lines run cat 0 10, catalog 10 14, dog 24 10, and the
			// selection's entry starts at 34.
			idx.append(word).append('\t').append(dat.size()).append('\t').append(meaning.length).append('\n');
			dat.write(meaning);
		}
		ReaderBook.write(new File(dicts, "SCtoE.idx"), idx.toString().getBytes("UTF-8"));
		ReaderBook.write(new File(dicts, "SCtoE.dat"), dat.toByteArray());

		ReaderBook.press("translate");
		final View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The panel shows the word as selected and, as its meaning, the dat bytes its idx line
		// points at.
		assertEquals(selected, ((TextView) panel.findViewById(R.id.wordsFound)).getText().toString());
		assertEquals("释义 " + selected, ((TextView) panel.findViewById(R.id.Dict_ResutTextView)).getText().toString());

		// 查询 opens the search view; a typed part of a word lists the candidates, and search looks up the
		// first one holding it.
		panel.findViewById(R.id.Dict_Search).performClick();
		settle(5);
		final DictionarySearchView search = (DictionarySearchView) activity.dictionarySearchView;
		assertTrue(search.isVisable);
		search.textEdit.setText("cata");
		ReaderBook.touch(search.textEdit, MotionEvent.ACTION_DOWN, 5, 5);
		final ListView list = (ListView) search.myView.findViewById(R.id.searchlistview);
		// (the stand-in keeps up to ten nearest words: with four, all four)
		assertEquals("catalog", list.getAdapter().getItem(1));
		assertEquals(selected, list.getAdapter().getItem(3));
		search.myView.findViewById(R.id.searchButton).performClick();
		settle(5);
		// The result shows the first candidate, catalog, then a blank line, then its meaning.
		assertEquals("catalog\n\n释义 catalog", DictionarySearchView.resultView.getText().toString());

		// with auto-rotate on, the screen turns: the panel is built again and still shows the result
		ReaderConstants.isAutoRotateScreen.setValue(true);
		activity.setScreenOrientation();
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		settle(5);
		// The result is read again through the static resultView after the panel is rebuilt.
		assertEquals("catalog\n\n释义 catalog", DictionarySearchView.resultView.getText().toString());
	}
}
