/*
 * Behaves like ShowDialogPreferenceClick: each preference click shows the one Dialog passed in and
 * reports the click as handled.
 */
package unnamed;

import android.app.Dialog;
import android.preference.Preference;

import eir.dialer.Preferences;

public final class ShowDialogPreferenceClickAlt implements Preference.OnPreferenceClickListener {

    final Preferences preferences;
	private final Dialog dialog;

	public ShowDialogPreferenceClickAlt(Preferences preferences, Dialog dialog) {
		this.preferences = preferences;
		this.dialog = dialog;
	}
	
	public final boolean onPreferenceClick(Preference pref) {
					dialog.show();
					return true;
	}
}
