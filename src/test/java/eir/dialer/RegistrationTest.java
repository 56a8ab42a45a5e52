/*
 * Tests of the registration flow. A first start with no stored code shows the Registration dialog.
 * A wrong code, whether typed or already stored, leaves the trial on. assertTrial checks the trial
 * through the Call entry of the digits field's context menu: a number containing a 1 is refused
 * and one without is called.
 */
package eir.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0);

    @Test
    public void firstStartAsksForACodeAndAWrongOneKeepsTheTrial() {
        // Phone.start instead of Fixture.start leaves no code stored, so the dialog opens at
        // launch.
        FastDialer dialer = Phone.start(DATA).get();
        AlertDialog registration = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration", String.valueOf(shadowOf(registration).getTitle()));
        // The dialog's view shows the device id in child 0 and takes the code in the EditText at
        // child 1.
        ViewGroup form = (ViewGroup) shadowOf(registration).getView();
        assertEquals("ID: " + Phone.DEVICE_ID, ((TextView) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("4242");
        registration.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // The typed code is stored under reg even though it is invalid, and the dialog then opens
        // again as a new instance.
        assertEquals("4242", dialer.getSharedPreferences("FastDialer", Context.MODE_PRIVATE).getString("reg", null));
        assertEquals("Invalid registration code", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(registration, again);
        assertTrue(again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        assertFalse(again.isShowing());
        assertTrial(dialer);
    }

    @Test
    public void aStoredCodeThatDoesNotMatchTheDeviceKeepsTheTrialWithoutAsking() {
        FastDialer dialer = start(DATA);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrial(dialer);
        // Options-menu item 7 is the register entry.
        shadowOf(dialer).clickMenuItem(7);
        assertEquals("the menu's register item asks again", "Registration",
            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    /** The digits' "Call" refuses a number with a "1" and calls one without. */
    private static void assertTrial(FastDialer dialer) {
        type(dialer, "15");
        dialer.findViewById(R.id.digitsText).showContextMenu();
        Phone.settle();
        choose((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), "Call");
        assertEquals("The trial version does not call numbers with a 1", ShadowToast.getTextOfLatestToast());
        assertNull(started(dialer));
        // A long press on delete clears 15 before the second number is typed.
        longClick(dialer, R.id.deleteButton);
        type(dialer, "25");
        dialer.findViewById(R.id.digitsText).showContextMenu();
        Phone.settle();
        choose((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), "Call");
        assertEquals("tel://25", started(dialer).getDataString());
    }
}
