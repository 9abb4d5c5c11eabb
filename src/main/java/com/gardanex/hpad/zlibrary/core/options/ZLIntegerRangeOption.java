/*
 * Stores a bounded int option as decimal text, reusing ZLIntegerOption.parse and clamping on both
 * write and read.
 */
package com.gardanex.hpad.zlibrary.core.options;

/**
 * An integer kept within MinValue..MaxValue: values outside are clamped when written and read.
 */
public final class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private final int myDefaultValue;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
		super(group, name);
		MinValue = minValue;
		MaxValue = maxValue;
		// The default is clamped as well, so with bounds 1..10 a default of 0 becomes 1.
		myDefaultValue = clamp(defaultValue);
	}

	private int clamp(int value) {
		// With 1..10, 15 gives 10 and -3 gives 1; inner min applies the upper bound, outer max the
		// lower.
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		// Clamping again on read bounds text stored by other means: a stored "99" reads as 10 for
		// 1..10.
		return clamp(ZLIntegerOption.parse(getConfigValue(null), myDefaultValue));
	}

	public void setValue(int value) {
		setConfigValue(String.valueOf(clamp(value)));
	}
}
