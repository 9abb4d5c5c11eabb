/*
 * Contract for preferences that apply their value when onAccept is called.
 */
package com.gardanex.hpad.reader.preferences;

interface ZLPreference {
  public void onAccept();
}
