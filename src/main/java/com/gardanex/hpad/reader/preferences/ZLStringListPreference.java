package com.gardanex.hpad.reader.preferences;

import android.content.Context;
import android.preference.ListPreference;

import com.gardanex.hpad.zlibrary.core.resources.ZLResource;

/**
 * A choice among strings, titled by its resource; onAccept takes the value chosen.
 */
abstract class ZLStringListPreference extends ListPreference implements ZLPreference {
	ZLStringListPreference(Context context, ZLResource rootResource, String resourceKey) {
		super(context);
		setPersistent(false);
		setTitle(rootResource.getResource(resourceKey).getValue());
	}

	protected final void setLists(String[] values, String[] texts) {
		setEntryValues(values);
		setEntries(texts);
	}

	/**
	 * Selects value when the list holds it; false when it does not.
	 */
	protected final boolean setInitialValue(String value) {
		final int index = findIndexOfValue(value);
		if (index < 0) {
			return false;
		}
		setValueIndex(index);
		setSummary(getEntry());
		return true;
	}

	@Override
	protected void onDialogClosed(boolean result) {
		super.onDialogClosed(result);
		if (result) {
			setSummary(getEntry());
			onAccept();
		}
	}
}
