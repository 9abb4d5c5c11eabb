package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GoToPagePanelTest {
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void thePanelOutlivesLeavingTheScreenAndJumpsToTheTypedPage() throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, "book.txt");
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			text.append("第").append(i).append("行，用来翻页的文字。\n");
		}
		final FileOutputStream out = new FileOutputStream(book);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		final Bundle data = new Bundle();
		data.putString("path", book.getPath());
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("open", data);
		final ActivityController<ReaderActivity> controller =
				Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		final ReaderActivity activity = controller.get();
		settle(100);
		assertTrue(activity.getVisiableView().getTotalPage() > 5);
		assertEquals(0, activity.getVisiableView().getCurrentPage());

		// 跳页 shows the panel; it is still shown, in a rebuilt view, after the screen was left.
		shadowOf(activity).clickMenuItem(25);
		assertTrue(activity.getPanelVisibility());
		controller.pause().stop().restart().start().resume();
		settle(10);
		assertTrue(activity.getPanelVisibility());

		((EditText) activity.findViewById(R.id.gotopage_page)).setText("5");
		activity.findViewById(R.id.gotopage_goto).performClick();
		settle(40);
		assertFalse(activity.getPanelVisibility());
		assertEquals(4, activity.getVisiableView().getCurrentPage());
	}
}
