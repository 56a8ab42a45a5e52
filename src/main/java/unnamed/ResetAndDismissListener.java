/*
 * Dialog button handler that resets the database cache and then dismisses the dialog, whichever
 * button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.FastDialer;

public final class ResetAndDismissListener implements DialogInterface.OnClickListener {
    final FastDialer dialer;

    public ResetAndDismissListener(FastDialer dialer)
    {
        this.dialer = dialer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialer.getDatabase().resetCache();
        dialog.dismiss();
    }
}
