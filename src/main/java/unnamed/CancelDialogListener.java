/*
 * Dialog button handler that cancels the clicked dialog whatever the button index, so any cancel
 * listener registered on that dialog also runs.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.FastDialer;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    final FastDialer dialer;

    public CancelDialogListener(FastDialer dialer)
    {
        this.dialer = dialer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
