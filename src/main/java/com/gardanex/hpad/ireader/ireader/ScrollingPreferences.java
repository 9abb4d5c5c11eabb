/*
 * Keeps one lazily made instance holding two "Scrolling" options: by default the volume keys turn
 * pages and their direction is not inverted.
 */
package com.gardanex.hpad.ireader.ireader;

import com.gardanex.hpad.zlibrary.core.options.ZLBooleanOption;

/**
 * Whether the volume keys turn pages, and in which direction.
 */
public class ScrollingPreferences {
	private static ScrollingPreferences ourInstance;

	public static ScrollingPreferences Instance() {
		if (ourInstance == null) {
			ourInstance = new ScrollingPreferences();
		}
		return ourInstance;
	}

	public final ZLBooleanOption VolumeKeysOption = new ZLBooleanOption("Scrolling", "VolumeKeys", true);
	public final ZLBooleanOption InvertVolumeKeysOption = new ZLBooleanOption("Scrolling", "InvertVolumeKeys", false);

	private ScrollingPreferences() {
	}
}
