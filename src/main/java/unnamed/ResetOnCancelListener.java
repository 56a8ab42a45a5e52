/*
 * Cancel handler that resets the database cache whenever its dialog is cancelled, including by an
 * explicit cancel() call.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.FastDialer;

public final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final FastDialer dialer;

    public ResetOnCancelListener(FastDialer dialer)
    {
        this.dialer = dialer;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialer.getDatabase().resetCache();
    }
}
