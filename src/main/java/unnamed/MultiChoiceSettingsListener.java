/*
 * Multi-choice dialog handler that maps checkbox positions 0 to 4 onto the database's call-type
 * and SMS-type filter arrays.
 */
package unnamed;

import android.content.DialogInterface;

import eir.dialer.FastDialer;

public final class MultiChoiceSettingsListener implements DialogInterface.OnMultiChoiceClickListener {
    final FastDialer dialer;

    public MultiChoiceSettingsListener(FastDialer dialer)
    {
        this.dialer = dialer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean active) {
        // Each filter entry stores the inverse of the checkbox state
        switch (which) {
            // Positions 0 to 2 write call filter indices 1 to 3, and positions 3 and 4 write SMS
            // indices 1 and 2; index 0 is never written and other positions are ignored, so
            // checking position 3 sets smsTypeFilters[1] to false.
            case 0:
                dialer.getDatabase().callTypeFilters[1] = !active;
                break;
            case 1:
                dialer.getDatabase().callTypeFilters[2] = !active;
                break;
            case 2:
                dialer.getDatabase().callTypeFilters[3] = !active;
                break;
            case 3:
                dialer.getDatabase().smsTypeFilters[1] = !active;
                break;
            case 4:
                dialer.getDatabase().smsTypeFilters[2] = !active;
                break;
        }
    }
}
