package com.gardanex.hpad.zlibrary.ui.library;

import android.app.Application;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.core.application.ZLApplicationWindow;
import com.gardanex.hpad.zlibrary.core.options.ZLBooleanOption;
import com.gardanex.hpad.zlibrary.ui.config.ZLSQLiteConfig;

/**
 * The application object of the process. At start it makes the option store that the core
 * reads and writes.
 */
public class ZLAndroidApplication extends Application {
	private static ZLAndroidApplication ourApplication;

	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("LookNFeel", "ShowStatusBar", false);
	/**
	 * The reader's window, made once per process by the first reader activity.
	 */
	public ZLApplicationWindow myMainWindow;

	public static ZLAndroidApplication Instance() {
		return ourApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ourApplication = this;
		new ZLSQLiteConfig(this);
	}

	public String getDefaltFontName() {
		return getString(R.string.default_font_name);
	}
}
