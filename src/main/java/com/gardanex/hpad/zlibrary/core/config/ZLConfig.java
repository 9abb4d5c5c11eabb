package com.gardanex.hpad.zlibrary.core.config;

/**
 * Persistent store of option values, by group and name. The platform backend registers itself
 * as the instance when it is created at application start.
 */
public abstract class ZLConfig {
	private static ZLConfig ourInstance;

	public static ZLConfig Instance() {
		return ourInstance;
	}

	protected ZLConfig() {
		ourInstance = this;
	}

	public abstract String getValue(String group, String name, String defaultValue);

	public abstract void setValue(String group, String name, String value);

	public abstract void unsetValue(String group, String name);

	public abstract void removeGroup(String group);
}
