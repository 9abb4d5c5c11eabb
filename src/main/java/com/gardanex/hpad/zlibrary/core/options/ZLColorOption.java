/*
 * Persists a colour through the config as the decimal string of its packed int, and rebuilds a
 * ZLColor from that string on each read.
 */
package com.gardanex.hpad.zlibrary.core.options;

import com.gardanex.hpad.zlibrary.core.util.ZLColor;

/**
 * Stored as the colour's 0xRRGGBB int value.
 */
public final class ZLColorOption extends ZLOption {
	private final ZLColor myDefaultValue;

	public ZLColorOption(String group, String name, ZLColor defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public ZLColor getValue() {
		final String value = getConfigValue(null);
		// Unparsable stored text falls back to the default's packed int, so the result is a fresh
		// colour equal to the default. myDefaultValue is dereferenced whenever some text is
		// stored.
		return value == null ? myDefaultValue : new ZLColor(ZLIntegerOption.parse(value, myDefaultValue.getIntValue()));
	}

	public void setValue(ZLColor value) {
		setConfigValue(String.valueOf(value.getIntValue()));
	}
}
