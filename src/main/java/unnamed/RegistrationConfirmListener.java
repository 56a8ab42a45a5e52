/*
 * Confirm handler for the registration dialog: it saves whatever code was typed, then compares it
 * with the expected code. A match disables the trial and thanks the user; a mismatch shows an
 * invalid-code message and reopens registration with the fallback value.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import eir.dialer.FastDialer;
import eir.dialer.R;

public final class RegistrationConfirmListener implements DialogInterface.OnClickListener {
    final FastDialer dialer;

    private final EditText input;
    private final SharedPreferences preferences;
    private final String expected;
    private final Context context;
    private final String fallback;

    public RegistrationConfirmListener(FastDialer dialer, EditText input, SharedPreferences preferences, String expected, Context context, String fallback)
    {
        this.dialer = dialer;
        this.input = input;
        this.preferences = preferences;
        this.expected = expected;
        this.context = context;
        this.fallback = fallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String id = input.getText().toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("reg", id);
        // commit() writes synchronously, so the entered code is stored even when it turns out not
        // to match.
        editor.commit();
        // TextUtils.equals is case-sensitive and treats two nulls as equal, so a code differing
        // only in letter case is rejected.
        if (TextUtils.equals(expected, id)) {
            dialer.disableTrial();
            Toast.makeText(context, R.string.registration_thanks, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.registration_invalid, Toast.LENGTH_LONG).show();
            // Passing the fallback back in reopens the prompt on every mismatch, letting the user
            // retry.
            dialer.showRegistration(fallback);
        }
    }
}
