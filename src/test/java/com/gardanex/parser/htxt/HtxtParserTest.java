/*
 * Checks that an htxt book yields its text only on the device it was sold to. A user with device
 * id device-1 is first stored through DataBaseAdapter. Books whose first line names that id or
 * another are then built through BookModel.createModel.
 */
package com.gardanex.parser.htxt;

import static org.junit.Assert.assertEquals;

import com.gardanex.hbookstore.DataBaseAdapter;
import com.gardanex.hbookstore.UserInfo;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HtxtParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A book in the stand-in's format: the device id it was sold to, then its text. */
	private BookModel open(String soldTo, String text) throws Exception {
		// The file is named after the device id, so each call writes its own file in the temporary
		// folder.
		File file = new File(folder.getRoot(), soldTo + ".htxt");
		FileOutputStream out = new FileOutputStream(file);
		out.write((soldTo + "\n" + text).getBytes("UTF-8"));
		out.close();
		return BookModel.createModel(new Book(1, ZLFile.createFileByPath(file.getPath()), "书", "utf-8", "zh"));
	}

	@Test
	public void textOnlyOnTheDeviceTheBookWasSoldTo() throws Exception {
		UserInfo user = new UserInfo();
		user.setUserName("reader");
		user.setDeviceId("device-1");
		new DataBaseAdapter(RuntimeEnvironment.getApplication()).insertUserInfo(user);

		String text = "第一段\n第二段 end";
		BookModel model = open("device-1", text);
		// two paragraphs and the end of the section, holding the text once
		assertEquals(3, model.BookTextModel.getParagraphsNumber());
		// text is 11 chars (第一段, newline, 第二段, space, end), and the length counted through
		// paragraph 2 equals exactly that, so the id line adds nothing to it.
		assertEquals(text.length(), model.BookTextModel.getTextLength(2));

		// A book sold to another device still builds a model, but one with no paragraphs.
		assertEquals(0, open("device-2", text).BookTextModel.getParagraphsNumber());
	}
}
