/*
 * Keeps an int option in the config as decimal text; its static parse is also used by the colour
 * and range options.
 */
package com.gardanex.hpad.zlibrary.core.options;

public final class ZLIntegerOption extends ZLOption {
	private final int myDefaultValue;

	public ZLIntegerOption(String group, String name, int defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public int getValue() {
		return parse(getConfigValue(null), myDefaultValue);
	}

	public void setValue(int value) {
		setConfigValue(String.valueOf(value));
	}

	/**
	 * A missing or malformed stored value gives the default.
	 */
	static int parse(String value, int defaultValue) {
		if (value != null) {
			try {
				// Text such as "12a", or a number beyond int range, throws; the exception is
				// swallowed, so the default is returned.
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
}
