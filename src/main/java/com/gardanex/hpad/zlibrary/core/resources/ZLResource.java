package com.gardanex.hpad.zlibrary.core.resources;

import android.content.Context;

import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

/**
 * A named text resource. The path of a resource is its keys joined by '_', and its value is the
 * application's string resource of that name (e.g. dialog_preferences_autoPage_timeSetting_unit).
 */
public final class ZLResource {
	private final String myName;

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	private ZLResource(String name) {
		myName = name;
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myName + "_" + key);
	}

	public String getValue() {
		final Context context = ZLAndroidApplication.Instance();
		return context.getString(context.getResources().getIdentifier(myName, "string", context.getPackageName()));
	}
}
