/*
 * Service connection that, once the bound service connects, installs the dialer's database object,
 * configures it from stored preferences and reloads contacts; on disconnect it sets the dialer's
 * database reference to null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import eir.dialer.FastDialer;

public final class DialerServiceConnection implements ServiceConnection {
    final FastDialer dialer;

    public DialerServiceConnection(FastDialer dialer)
    {
        this.dialer = dialer;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        dialer.setDatabase(DialerBinder.fromActivity(dialer));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(dialer);
        // Stored preferences take priority; the database's current values serve only as defaults
        // when a key is absent.
        boolean loadSms = preferences.getBoolean("load_sms", dialer.getDatabase().smsEnabled);
        // The limit is stored as text, so the default is turned into a string and parsed back; a
        // non-numeric stored value makes parseInt throw NumberFormatException.
        int logDataLimit = Integer.parseInt(preferences.getString("log_data_limit", "" + dialer.getDatabase().pageMode));
        // This runs after the preferences are read, so initialization receives the user's saved
        // settings together with the log adapter.
        dialer.getDatabase().initialize(dialer.getLogAdapter(), loadSms, logDataLimit);
        dialer.refreshContacts();
        // The tone generator is created only when the tone length is positive.
        if (dialer.getToneLength() > 0) {
            dialer.getDatabase().createToneGenerator();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        dialer.setDatabase(null);
    }
}
