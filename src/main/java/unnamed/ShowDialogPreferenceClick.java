/*
 * Shows the same Dialog instance, built beforehand, each time the preference is clicked, and
 * returns true to mark the click as handled.
 */
package unnamed;

import android.app.Dialog;
import android.preference.Preference;

import eir.dialer.Preferences;

public final class ShowDialogPreferenceClick implements Preference.OnPreferenceClickListener {	

    final Preferences preferences;
	private final Dialog dialog;
	
	public ShowDialogPreferenceClick(Preferences preferences,  Dialog dialog) {
		this.preferences = preferences;
		this.dialog = dialog;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference pref) {
		dialog.show();
		return true;
	}
}
