/*
 * Saves the account filter when a dialog is cancelled, so backing out keeps the choices, as
 * ConfirmAndDismissClick does.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.Preferences;

public final class CancelListener implements DialogInterface.OnCancelListener {

    final Preferences preferences;
	
	public CancelListener(Preferences preferences) {
		this.preferences = preferences;
	}

	public final void onCancel(DialogInterface d) {
		Preferences.saveAccountFilter(preferences);
	}
}
