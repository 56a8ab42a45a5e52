/*
 * Copies each checkbox change in a multi-choice dialog into the visible flag of the matching
 * AccountInfo.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.Preferences;

public final class ItemCheckListener implements DialogInterface.OnMultiChoiceClickListener {

    final Preferences preferences;
	private final AccountInfo[] items;

	public ItemCheckListener(Preferences preferences, AccountInfo[] items) {
		this.preferences = preferences;
		this.items = items;
	}

	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the list position, so the array must be in the same order as the dialog's
		// items.
		items[which].visible = isChecked; 
	}
}
