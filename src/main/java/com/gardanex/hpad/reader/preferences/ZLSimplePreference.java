/*
 * Base preference that listens to its own clicks and forwards each one to onClick; subclasses
 * supply onClick and onAccept.
 */
package com.gardanex.hpad.reader.preferences;

import android.content.Context;
import android.preference.Preference;

abstract class ZLSimplePreference extends Preference implements ZLPreference, Preference.OnPreferenceClickListener {
	ZLSimplePreference(Context context) {
		super(context);
		setOnPreferenceClickListener(this);
	}

	public abstract void onClick();
	public abstract void onAccept();

	public boolean onPreferenceClick(Preference preference) {
		onClick();
		// True marks the click as handled.
		return true;
	}
}
