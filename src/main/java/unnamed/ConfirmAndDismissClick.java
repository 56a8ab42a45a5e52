/*
 * Handles a dialog button by saving the account filter through Preferences and then dismissing the
 * dialog, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.Preferences;

public final class ConfirmAndDismissClick implements DialogInterface.OnClickListener {

    final Preferences preferences;

	public ConfirmAndDismissClick(Preferences preferences) {
		this.preferences = preferences;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Preferences.saveAccountFilter(preferences);
		dialog.dismiss();
	}
}
