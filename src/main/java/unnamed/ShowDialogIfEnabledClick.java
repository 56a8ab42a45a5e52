/*
 * Shows a dialog built beforehand on a preference click, but only while the enabler preference is
 * enabled, for example one toggled by PreferenceEnabler.
 */
package unnamed;

import android.app.Dialog;
import android.preference.Preference;

import eir.dialer.Preferences;

public final class ShowDialogIfEnabledClick implements Preference.OnPreferenceClickListener {

    final Preferences preferences;
	private final Dialog dialog;
	private final Preference enabler;
	
	public ShowDialogIfEnabledClick(Preferences preferences, Preference enabler, Dialog dialog) {
		this.preferences = preferences;
		this.enabler = enabler;
		this.dialog = dialog;
	}
	

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		if (enabler.isEnabled()) {
			dialog.show();
		}
	// The click counts as handled even when the dialog stays hidden.
	return true;	
	}
}
