/*
 * Keeps another preference enabled only while the watched preference's new value is anything other
 * than the string NONE.
 */
package unnamed;

import android.preference.Preference;

import eir.dialer.Preferences;

public final class PreferenceEnabler implements Preference.OnPreferenceChangeListener {

    final Preferences preferences;
	private final Preference preference;
	
	public PreferenceEnabler(Preferences preferences, Preference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}
	
	public final boolean onPreferenceChange(Preference pref, Object newValue) {
		preference.setEnabled(!"NONE".equals(newValue));
		// Returning true lets the new value be stored.
		return true;
	}
}
