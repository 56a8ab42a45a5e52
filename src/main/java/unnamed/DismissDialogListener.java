/*
 * View click handler that dismisses the dialog captured at construction, whichever view was
 * clicked.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import eir.dialer.FastDialer;

public final class DismissDialogListener implements View.OnClickListener {
    final FastDialer dialer;

    private final Dialog dialog;

    public DismissDialogListener(FastDialer dialer, Dialog dialog)
    {
        this.dialer = dialer;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
