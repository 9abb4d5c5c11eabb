/*
 * Preference that picks the auto page-turn interval from a list. The list is a disable entry
 * followed by each IReader.autoPageElapse value with a unit suffix. The stored
 * ReaderConstants.AutoPageOption integer maps to and from these labels, and 0 means disabled.
 */
package com.gardanex.hpad.reader.preferences;

import android.content.Context;

import com.gardanex.ReaderConstants;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.core.resources.ZLResource;

class AutoPagePreference extends ZLStringListPreference {
	private IReader myReader = (IReader) IReader.getInstance();
	protected String strDisable;
	private String myUnit;

	AutoPagePreference(Context context, ZLResource rootResource, String resourceKey) {
		super(context, rootResource, resourceKey);

		// One slot more than the elapse table, for the disable entry at index 0; with table {5,
		// 10} and unit "s" the list is ["disable text", "5s", "10s"].
		String[] lists = new String[IReader.autoPageElapse.length + 1];

		ZLResource r = rootResource.getResource(resourceKey);
		String unit = r.getResource("unit").getValue();
		myUnit = unit;
		strDisable = r.getResource("disable").getValue();
		lists[0] = strDisable;
		for (int i = 0; i < IReader.autoPageElapse.length; i++) {
			lists[i + 1] = IReader.autoPageElapse[i] + unit;
		}
		setLists(lists, lists);
		String value = String.valueOf(ReaderConstants.AutoPageOption.getValue());
		if (value.equals("0")) {
			value = strDisable;
		} else {
			value += unit;
		}
		// A stored value missing from the list, such as 7 giving "7s", falls back to "0s".
		if (!setInitialValue(value)) {
			value = "0" + unit;
		}
		setInitialValue(value);
	}

	@Override
	public void onAccept() {
		String s = getValue();
		int i = 0;
		if (!s.equals(strDisable)) {
			try {
				// Drops the unit suffix and parses the rest, so "10s" becomes 10; a parse failure
				// keeps 0, which means disabled.
				i = Integer.valueOf(s.substring(0, s.length() - myUnit.length()));
			} catch (NumberFormatException ex) {
			}
		}
		ReaderConstants.AutoPageOption.setValue(i);
	}
}
