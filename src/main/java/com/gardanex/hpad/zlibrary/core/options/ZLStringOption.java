/*
 * Stores a string option in the config verbatim, with no parsing.
 */
package com.gardanex.hpad.zlibrary.core.options;

public final class ZLStringOption extends ZLOption {
	private final String myDefaultValue;

	public ZLStringOption(String group, String name, String defaultValue) {
		super(group, name);
		myDefaultValue = defaultValue;
	}

	public String getValue() {
		// Unlike the other option types, which pass null, the default goes into the config lookup
		// itself.
		return getConfigValue(myDefaultValue);
	}

	public void setValue(String value) {
		setConfigValue(value);
	}
}
