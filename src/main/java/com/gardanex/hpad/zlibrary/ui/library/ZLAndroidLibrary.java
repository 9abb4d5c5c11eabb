package com.gardanex.hpad.zlibrary.ui.library;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.core.library.ZLibrary;
import com.gardanex.hpad.zlibrary.ui.dialogs.ZLAndroidDialogManager;
import com.gardanex.hpad.zlibrary.ui.image.ZLAndroidImageManager;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPaintContext;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

/**
 * The Android library: made on first use, it registers the Android dialog and image managers
 * and knows the reader activity it works for.
 */
public final class ZLAndroidLibrary extends ZLibrary {
	private ZLAndroidActivity myActivity;

	public static ZLibrary Instance() {
		if (ZLibrary.Instance() == null) {
			new ZLAndroidLibrary();
		}
		return ZLibrary.Instance();
	}

	private ZLAndroidLibrary() {
		new ZLAndroidDialogManager();
		new ZLAndroidImageManager();
	}

	public void setActivity(ZLAndroidActivity activity) {
		myActivity = activity;
	}

	public ZLAndroidActivity getActivity() {
		return myActivity;
	}

	public ZLAndroidStreamView getWidget() {
		return (ZLAndroidStreamView) myActivity.findViewById(R.id.stream_view);
	}

	@Override
	public ZLAndroidPaintContext getPaintContext() {
		return ZLAndroidPaintContext.Instance();
	}

	public void rotateScreen() {
		if (myActivity != null) {
			myActivity.rotate();
		}
	}
}
