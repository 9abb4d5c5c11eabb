package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.dictionary.DictionarySearchView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DictionaryPanelTest {
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(View view, int action, float x, float y) throws InterruptedException {
		final long time = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		settle(2);
	}

	private static void write(File file, byte[] bytes) throws Exception {
		final FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	@Test
	public void translateShowsTheSelectedWordsEntryAndSearchFindsACandidate() throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, "book.txt");
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			text.append("天地玄黄宇宙洪荒日月盈昃辰宿列张");
		}
		write(book, text.toString().getBytes("UTF-8"));
		final Bundle data = new Bundle();
		data.putString("path", book.getPath());
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("open", data);
		final ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		settle(100);

		shadowOf(activity).clickMenuItem(2);
		final ZLAndroidStreamView view = (ZLAndroidStreamView) activity.findViewById(R.id.stream_view);
		touch(view, MotionEvent.ACTION_DOWN, 60, 80);
		touch(view, MotionEvent.ACTION_MOVE, 250, 200);
		touch(view, MotionEvent.ACTION_UP, 250, 200);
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
			idx.append(word).append('\t').append(dat.size()).append('\t').append(meaning.length).append('\n');
			dat.write(meaning);
		}
		write(new File(dicts, "SCtoE.idx"), idx.toString().getBytes("UTF-8"));
		write(new File(dicts, "SCtoE.dat"), dat.toByteArray());

		final ViewGroup buttons = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.selection_controlpanel);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			final View button = buttons.getChildAt(i);
			if (button instanceof SelectionButtonPanel.TextActionButton
					&& ((SelectionButtonPanel.TextActionButton) button).ActionId.equals("translate")) {
				button.performClick();
			}
		}
		settle(5);
		final View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(selected, ((TextView) panel.findViewById(R.id.wordsFound)).getText().toString());
		assertEquals("释义 " + selected, ((TextView) panel.findViewById(R.id.Dict_ResutTextView)).getText().toString());

		// 查询 opens the search view; a typed part of a word lists the candidates, and search looks up the
		// first one holding it.
		panel.findViewById(R.id.Dict_Search).performClick();
		settle(5);
		final DictionarySearchView search = (DictionarySearchView) activity.dictionarySearchView;
		assertTrue(search.isVisable);
		search.textEdit.setText("cata");
		final ListView list = (ListView) search.myView.findViewById(R.id.searchlistview);
		// (the stand-in keeps up to ten nearest words: with four, all four)
		assertEquals("catalog", list.getAdapter().getItem(1));
		assertEquals(selected, list.getAdapter().getItem(3));
		search.myView.findViewById(R.id.searchButton).performClick();
		settle(5);
		assertEquals("catalog\n\n释义 catalog", DictionarySearchView.resultView.getText().toString());
	}
}
