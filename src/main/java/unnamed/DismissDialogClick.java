/*
 * Hides the about dialog when its button is tapped, using hide() on the Dialog rather than
 * dismiss().
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClick implements android.view.View.OnClickListener {

	final AboutDialogClick owner;
	private final Dialog dialog;

	DismissDialogClick(AboutDialogClick owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
    public final void onClick(View v) {
        dialog.hide();
    }
}
