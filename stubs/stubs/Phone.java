/*
 * Stand-in for the phone that hosts FastDialer: what a handset gives an app that Robolectric does
 * not, namely the contacts, call-log and SMS providers (PhoneProviders), the telephony values
 * (device id, voicemail number), the granted permissions, and the binding of the app's own
 * FastDialerService. It starts the activity as Android does and waits for its loads.
 * Not part of the app; it is on the test class path only.
 */
package stubs;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import eir.dialer.FastDialer;
import eir.dialer.FastDialerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCallLogCalls;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {

    public static final String DEVICE_ID = "490154203237518";
    public static final String VOICEMAIL = "*86";

    private Phone() {
    }

    /** Seeds the providers with the SQL, sets the phone up and starts FastDialer. */
    public static ActivityController<FastDialer> start(String sql) {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        PhoneProviders.install(sql);
        // Robolectric answers CallLog.Calls.getLastOutgoingCall itself; a phone reads its call log.
        try (Cursor last = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] {"number"},
                "type = " + CallLog.Calls.OUTGOING_TYPE, null, "date DESC")) {
            ShadowCallLogCalls.setLastOutgoingCall(last.moveToFirst() ? last.getString(0) : null);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS, Manifest.permission.GET_ACCOUNTS);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(DEVICE_ID);
        shadowOf(telephony).setVoiceMailNumber(VOICEMAIL);
        Intent bind = new Intent(app, FastDialerService.class);
        IBinder binder = Robolectric.buildService(FastDialerService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FastDialerService.class), binder);
        ActivityController<FastDialer> controller = Robolectric.buildActivity(FastDialer.class).setup();
        settle();
        return controller;
    }

    /** A new app process: the data helper that the dialer keeps for the process starts empty. */
    private static void newProcess() {
        try {
            java.lang.reflect.Field instance = Class.forName("unnamed.PhoneDataHelper").getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background loads, filters and the main looper's messages finish. */
    public static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
