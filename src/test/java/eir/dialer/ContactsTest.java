/*
 * Robolectric tests of the contact list that the dialer opens first when start_contact_list is
 * set. They cover row taps, the call button, the context menu, corporate entries, speed dial
 * assignment, background photo loading and keeping the list position across pause and resume. The
 * contacts() helper writes that setting and then calls Fixture.start, so those tests run with the
 * trial on. The last test calls Phone.start directly. Rows are read from the list's laid-out
 * children through Fixture.rows and getChildAt.
 */
package eir.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1000dp tall screen keeps all three contacts laid out as children of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsTest {

    /**
     * Only the second contact is starred, and every number has type 2, which the menus label
     * Mobile.
     */
    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0)
        + contact(2, "Mary Jones", "555-0678", 2, 1) + contact(3, "Bob Stone", "555-0111", 2, 0);

    private static FastDialer contacts(String sql) {
        set("start_contact_list", true);
        return start(sql);
    }

    private static ListView list(FastDialer dialer) {
        return dialer.findViewById(R.id.contactlist);
    }

    /**
     * Passes the row as both position and id, so the item-click handler receives the same value
     * twice.
     */
    private static void tap(FastDialer dialer, int row) {
        list(dialer).performItemClick(list(dialer).getChildAt(row), row, row);
        Phone.settle();
    }

    @Test
    public void rowOpensTheContactAndItsButtonCalls() {
        // The extra outgoing call to contact 1's number, 5 minutes ago, gives its row a last-call
        // text and the outgoing icon.
        FastDialer dialer = contacts(DATA + call("5550234", 5 * MINUTE, 2));
        assertEquals("starred first, then by times called and name", List.of("Mary Jones", "Bob Stone", "John Smith"), rows(list(dialer), R.id.name));
        // Row 2 holds contact 1, last in the sorted order.
        TextView lastCall = list(dialer).getChildAt(2).findViewById(R.id.last_call);
        assertEquals("5 min. ago", lastCall.getText().toString());
        // Index 2 of getCompoundDrawables is the drawable on the right of the text.
        assertEquals(R.drawable.ic_call_log_list_outgoing_call, shadowOf(lastCall.getCompoundDrawables()[2]).getCreatedFromResId());
        tap(dialer, 2);
        assertEquals("content://com.android.contacts/contacts/lookup/lk1/1", started(dialer).getDataString());
        // The row's call button dials the contact's number as stored, dash included.
        list(dialer).getChildAt(2).findViewById(R.id.call_button).performClick();
        Intent call = started(dialer);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://555-0234", call.getDataString());
    }

    @Test
    public void trialRefusesNumbersWithAOne() {
        FastDialer dialer = contacts(DATA);
        // Row 1 is the contact whose number 555-0111 contains a 1. With the trial on, neither the
        // row tap nor the call button starts an activity; the tap shows the toast instead.
        tap(dialer, 1);
        assertNull(started(dialer));
        assertEquals("The trial version does not call numbers with a 1", ShadowToast.getTextOfLatestToast());
        list(dialer).getChildAt(1).findViewById(R.id.call_button).performClick();
        assertNull(started(dialer));
    }

    @Test
    public void callOnTapCallsFromTheRowAndTheButtonOpens() {
        set("call_on_tap", true);
        FastDialer dialer = contacts(DATA);
        // call_on_tap swaps the two roles: the row calls and the call button opens the contact.
        tap(dialer, 2);
        assertEquals("tel://555-0234", started(dialer).getDataString());
        list(dialer).getChildAt(2).findViewById(R.id.call_button).performClick();
        assertEquals("content://com.android.contacts/contacts/lookup/lk1/1", started(dialer).getDataString());
    }

    @Test
    public void contextMenuCallsSendsSmsAndSharesTheContact() {
        FastDialer dialer = contacts(DATA);
        // Unlike the log's menu, this menu has no delete entry and also labels the SMS entry with
        // the phone type.
        AlertDialog menu = contextMenu(list(dialer), 2);
        assertEquals(List.of("Open contact", "Call Mobile (555-0234)", "Send SMS to Mobile (555-0234)", "Speed dial",
            "Share contact"), titles(menu));
        choose(menu, "Call Mobile (555-0234)");
        assertEquals("tel://555-0234", started(dialer).getDataString());
        choose(contextMenu(list(dialer), 2), "Send SMS to Mobile (555-0234)");
        assertEquals("555-0234", started(dialer).getStringExtra("address"));
        choose(contextMenu(list(dialer), 2), "Open contact");
        assertEquals("content://com.android.contacts/contacts/lookup/lk1/1", started(dialer).getDataString());
    }

    @Test
    public void corporateEntriesOnlyWithTheCorporateApp() {
        // Each of the three corporate activities is registered with the package manager, so
        // intents naming them resolve and the corporate entries appear.
        for (String activity : new String[] {"Corporate", "EditGroupsForContactActivity", "EditDialogActivity"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "eir.corporate";
            info.activityInfo.name = "eir.corporate." + activity;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent().setClassName("eir.corporate", "eir.corporate." + activity), info);
        }
        // The organization row gives contact 1 a company in data1 and a position in data4, which
        // the menu entries then name.
        FastDialer dialer = contacts(DATA + "INSERT INTO data (contact_id, mimetype, data1, data4, lookup)"
            + " VALUES (1, 'vnd.android.cursor.item/organization', 'Acme', 'Engineer', 'lk1');\n");
        // Options-menu item 6 carries the corporate groups title once the corporate activities
        // resolve.
        assertEquals("Corporate groups", String.valueOf(shadowOf(dialer).getOptionsMenu().findItem(6).getTitle()));
        List<String> items = titles(contextMenu(list(dialer), 2));
        assertTrue(items.toString(), items.containsAll(List.of("Open organization Acme", "Open position Engineer",
            "Add to group", "Add organization", "Add location")));
        choose(contextMenu(list(dialer), 2), "Open organization Acme");
        Intent open = started(dialer);
        // Opening the organization starts the corporate activity with the company name in the gid
        // extra.
        assertEquals("eir.corporate.Corporate", open.getComponent().getClassName());
        assertEquals("Acme", open.getStringExtra("eir.corporate.gid"));
    }

    @Test
    public void speedDialKeysCallAssignAndClear() {
        set("sd3", "5550234");
        // A phone's lookup keys start with digits; only the first number is primary.
        FastDialer dialer = contacts(DATA + contact(1, "John Smith", "555-0987", 1, 0)
            + "UPDATE data SET lookup = '3285i1', is_primary = (data1 = '555-0234') WHERE contact_id = 1;\n");
        // Slot sd3 holds the number without dashes, and the long press on key 3 calls it as
        // stored.
        longClick(dialer, R.id.button3);
        assertEquals("tel://5550234", started(dialer).getDataString());
        // Key 4 has no sd4 setting, so only the toast appears.
        longClick(dialer, R.id.button4);
        assertEquals("Speed dial is not set for key 4", ShadowToast.getTextOfLatestToast());
        longClick(dialer, R.id.deleteButton);

        // The assign dialog names the contact and lists both of its numbers in the spinner.
        choose(contextMenu(list(dialer), 2), "Speed dial");
        Dialog assign = ShadowDialog.getLatestDialog();
        Phone.settle();
        assertEquals("John Smith", ((TextView) assign.findViewById(R.id.sd_contactName)).getText().toString());
        Spinner numbers = assign.findViewById(R.id.sd_phones);
        assertEquals(2, numbers.getCount());
        // Selection 1 is the second number, 555-0987, which is not primary.
        numbers.setSelection(1);
        ListView keys = assign.findViewById(R.id.sd_list);
        // Key rows start at 2, so child 3 shows key 5; the slot list opened from the options menu
        // uses the same layout, with key 3 at child 1.
        assertEquals("5", ((TextView) keys.getChildAt(3).findViewById(R.id.sd_key)).getText().toString());
        // Assigning stores the selected number under sd5 and announces the key and name in a
        // toast.
        keys.getChildAt(3).findViewById(R.id.sd_button).performClick();
        assertEquals("555-0987", PreferenceManager.getDefaultSharedPreferences(dialer).getString("sd5", null));
        assertEquals("Speed dial set for key 5: John Smith", ShadowToast.getTextOfLatestToast());
        AlertDialog menu = contextMenu(list(dialer), 2);
        assertTrue("the primary number stays the one called", titles(menu).contains("Call Mobile (555-0234)"));
        menu.dismiss();

        // Options-menu item 3 opens the speed-dial list. Its child 1 is key 3, the slot written
        // before start, and it now shows the contact's name.
        shadowOf(dialer).clickMenuItem(3);
        Phone.settle();
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.sd_list);
        assertEquals("John Smith", ((TextView) slots.getChildAt(1).findViewById(R.id.sd_name)).getText().toString());
        // Clearing a slot stores an empty string under its key; the key is not removed.
        slots.getChildAt(1).findViewById(R.id.sd_button).performClick();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(dialer).getString("sd3", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosLoadInTheBackground() throws Exception {
        // A 100x200 picture, red in the top half and blue in the bottom half. It is encoded as PNG
        // and then written out as hex for an SQL blob literal.
        Bitmap photo = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas lower = new Canvas(photo);
        lower.clipRect(0, 100, 100, 200);
        lower.drawColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        StringBuilder hex = new StringBuilder();
        for (byte b : png.toByteArray()) hex.append(String.format("%02X", b));
        // photo_id points each contact's rows at a photo row by _id: contact 1 gets the PNG and
        // contact 2 two bytes that do not decode.
        FastDialer dialer = contacts(DATA + "UPDATE data SET photo_id = 10 WHERE contact_id = 1;\n"
            + "UPDATE data SET photo_id = 9 WHERE contact_id = 2;\n"
            + "INSERT INTO data (_id, contact_id, mimetype, data15) VALUES (9, 2, 'vnd.android.cursor.item/photo', X'0102');\n"
            + "INSERT INTO data (_id, contact_id, mimetype, data15) VALUES (10, 1, 'vnd.android.cursor.item/photo', X'" + hex + "');\n");
        // Settling again before the views are read gives the background loading time to set the
        // images.
        Phone.settle();
        ImageView john = list(dialer).getChildAt(2).findViewById(R.id.profile_pic);
        Bitmap shown = ((BitmapDrawable) john.getDrawable()).getBitmap();
        // Row 40 of 82 lies in the upper half, so a whole-picture scale would show red at (36,
        // 40). Blue there means only the lower part was kept.
        assertEquals(72, shown.getWidth());
        assertEquals(82, shown.getHeight());
        assertEquals("the cropped lower part fills the thumbnail", Color.BLUE, shown.getPixel(36, 40));
        ImageView mary = list(dialer).getChildAt(0).findViewById(R.id.profile_pic);
        assertEquals("bytes that do not decode show the placeholder", R.drawable.ic_contact_picture_2,
            shadowOf(mary.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theListKeepsItsPlaceWhenTheDialerComesBack() {
        StringBuilder sql = new StringBuilder();
        // Forty contacts, ids 10 to 49, with numbers 555-0210 to 555-0249.
        for (int i = 10; i < 50; i++) sql.append(contact(i, "Name " + i, "555-02" + i, 2, 0));
        set("start_contact_list", true);
        ActivityController<FastDialer> controller = Phone.start(sql.toString());
        list(controller.get()).setSelection(20);
        Phone.settle();
        // Pause and resume must leave the first visible position where setSelection put it.
        controller.pause().resume();
        Phone.settle();
        assertEquals(20, list(controller.get()).getFirstVisiblePosition());
    }
}
