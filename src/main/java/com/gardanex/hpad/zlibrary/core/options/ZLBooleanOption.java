/*
 * Stores a boolean option in the config as the text "true" or "false".
 */
package com.gardanex.hpad.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption {
	private final boolean myDefaultValue;

	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public boolean getValue() {
		final String value = getConfigValue(null);
		// Only the exact text "true" reads as true; any other stored text, such as "TRUE", reads
		// as false rather than as the default.
		return value == null ? myDefaultValue : "true".equals(value);
	}

	public void setValue(boolean value) {
		setConfigValue(value ? "true" : "false");
	}
}
