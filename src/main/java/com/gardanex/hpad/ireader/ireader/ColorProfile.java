/*
 * Hands out one ColorProfile per profile name. The first request builds it and later ones reuse
 * it, so every caller asking for a name shares the same option objects. Each profile holds five
 * colour options in the "Colors" group, keyed by profile name and colour. Text, background,
 * hyperlink and highlighting defaults depend on whether the name is "defaultDark"; the pen mark
 * default is the same for every profile.
 */
package com.gardanex.hpad.ireader.ireader;

import com.gardanex.hpad.zlibrary.core.options.ZLColorOption;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;

import java.util.HashMap;

/**
 * The colours of a reading mode: "defaultLight" (day) and "defaultDark" (night); any other name
 * starts from the day colours.
 */
public class ColorProfile {
	private static final HashMap<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

	/**
	 * For example, two calls of get("defaultDark") return the same object, so a value set through
	 * one caller's option is seen by all the others.
	 */
	public static ColorProfile get(String name) {
		ColorProfile profile = ourProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile(name);
			ourProfiles.put(name, profile);
		}
		return profile;
	}

	public final ZLColorOption RegularTextOption;
	public final ZLColorOption BackgroundOption;
	public final ZLColorOption HyperlinkTextOption;
	public final ZLColorOption HighlightingOption;
	public final ZLColorOption penMarkOption;

	private ColorProfile(String name) {
		// Only the exact name "defaultDark" selects the dark defaults; any other name gets the
		// light ones.
		final boolean dark = "defaultDark".equals(name);
		RegularTextOption = createOption(name, "Text", dark ? new ZLColor(192, 192, 192) : new ZLColor(0, 0, 0));
		BackgroundOption = createOption(name, "Background", dark ? new ZLColor(0, 0, 0) : new ZLColor(255, 255, 255));
		HyperlinkTextOption = createOption(name, "Hyperlink", dark ? new ZLColor(96, 160, 255) : new ZLColor(0, 0, 224));
		HighlightingOption = createOption(name, "Highlighting", dark ? new ZLColor(96, 96, 128) : new ZLColor(255, 192, 128));
		penMarkOption = createOption(name, "PenMark", new ZLColor(255, 0, 0));
	}

	private static ZLColorOption createOption(String profileName, String optionName, ZLColor defaultValue) {
		// The key joins profile and colour, for example "defaultLight:Background", inside the
		// group that IReader.resetColor removes.
		return new ZLColorOption("Colors", profileName + ":" + optionName, defaultValue);
	}
}
