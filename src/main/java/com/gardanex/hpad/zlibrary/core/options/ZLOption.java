package com.gardanex.hpad.zlibrary.core.options;

import com.gardanex.hpad.zlibrary.core.config.ZLConfig;

/**
 * An option reads and writes its value through ZLConfig at each call, never in its constructor,
 * so options may be built in static initialisers before the config exists.
 */
public abstract class ZLOption {
	private final String myGroup;
	private final String myName;

	protected ZLOption(String group, String name) {
		myGroup = group;
		myName = name;
	}

	protected final String getConfigValue(String defaultValue) {
		return ZLConfig.Instance().getValue(myGroup, myName, defaultValue);
	}

	protected final void setConfigValue(String value) {
		ZLConfig.Instance().setValue(myGroup, myName, value);
	}
}
