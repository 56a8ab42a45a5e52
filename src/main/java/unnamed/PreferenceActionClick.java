/*
 * Opens the account filter through Preferences when the preference is clicked.
 */
package unnamed;

import android.preference.Preference;

import eir.dialer.Preferences;

public final class PreferenceActionClick implements Preference.OnPreferenceClickListener {

    final Preferences preferences;

	public PreferenceActionClick(Preferences preferences) {
		this.preferences = preferences;
	}

	public final boolean onPreferenceClick(Preference pref) {
	    Preferences.showAccountFilter(preferences);	
		// Returning false leaves the click unhandled, so the preference's default click handling
		// still runs.
		return false;
	}
}
