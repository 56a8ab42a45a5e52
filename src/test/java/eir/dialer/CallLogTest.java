/*
 * Robolectric tests of the dialer's call log list. Each test seeds calls and a message through
 * Fixture's SQL builders and starts FastDialer with start() or Phone.start. It then drives the
 * list with item clicks, context menus and options-menu items. Finally it reads back rows, started
 * intents, dialogs or the calls provider. Each interaction ends with Phone.settle before its
 * result is asserted, and any setting is written with Fixture.set before start().
 */
package eir.dialer;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets the log lay out every row as a child view, and rows() and getChildAt only
 * read children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CallLogTest {

    /**
     * Contact 1's number gets an incoming call 10 minutes ago and an outgoing one 30 minutes ago,
     * so the two fold into one group counted 2. The message, the missed call and the three
     * negative numbers follow newest first. The ten-day-old call is not shown unless the log
     * period setting allows it.
     */
    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0)
        + call("5550234", 10 * MINUTE, 1) + call("5550234", 30 * MINUTE, 2) + sms("5550678", 60 * MINUTE, 1)
        + call("5552222", 90 * MINUTE, 3) + call("-2", 120 * MINUTE, 1) + call("-1", 150 * MINUTE, 1)
        + call("-3", 180 * MINUTE, 1) + call("5559999", 10 * DAY, 1);

    private static ExpandableListView log(FastDialer dialer) {
        return dialer.findViewById(R.id.loglist);
    }

    /**
     * Clicks as the list itself would, passing the row's view, position and adapter id, so the
     * dialer's item-click handler runs.
     */
    private static void tap(FastDialer dialer, int row) {
        ExpandableListView log = log(dialer);
        log.performItemClick(log.getChildAt(row), row, log.getItemIdAtPosition(row));
        Phone.settle();
    }

    @Test
    public void logMergesCallsAndMessagesNewestFirstAndFoldsNeighbours() {
        // Six rows at 10 to 180 minutes ago: -2 at 120 minutes shows as Private number, -1 at 150
        // as Unknown, and -3 at 180 as Pay phone.
        FastDialer dialer = start(DATA);
        assertEquals(List.of("John Smith (2)", "555-0678", "555-2222", "Private number", "Unknown", "Pay phone"),
            rows(log(dialer), R.id.name));
        // Clicking the first row's data view expands the group. Its two children then sit at rows
        // 1 and 2, and each shows the 75-second duration from Fixture.call as 01:15.
        log(dialer).getChildAt(0).findViewById(R.id.data).performClick();
        Phone.settle();
        assertEquals("the group opens on its two calls", List.of("01:15", "01:15"), rows(log(dialer), R.id.duration).subList(1, 3));
    }

    @Test
    public void periodAndMessageSettings() {
        set("log_data_limit", "0");
        set("load_sms", false);
        // With log_data_limit at "0" the ten-day-old call appears, and with load_sms off the
        // received message row is gone.
        List<String> names = rows(log(start(DATA)), R.id.name);
        assertTrue(names.contains("555-9999"));
        assertFalse(names.contains("555-0678"));
    }

    @Test
    public void tapsOpenTheContactTheCallOrTheConversation() {
        FastDialer dialer = start(DATA);
        // Row 0 is the contact's group and opens the contact by its lookup key lk1. Row 1 is the
        // message and opens thread 7, the thread Fixture.sms always uses. Row 2 is a number with
        // no contact and opens its call entry.
        tap(dialer, 0);
        assertEquals("content://com.android.contacts/contacts/lookup/lk1/1", started(dialer).getDataString());
        tap(dialer, 1);
        assertEquals("content://mms-sms/conversations/7", started(dialer).getDataString());
        tap(dialer, 2);
        assertTrue(started(dialer).getDataString().startsWith("content://call_log/calls/"));
        // After the first group is expanded, row 2 is that group's second child instead of a
        // top-level row.
        log(dialer).getChildAt(0).findViewById(R.id.data).performClick();
        Phone.settle();
        tap(dialer, 2);
        assertTrue("a child opens its call", started(dialer).getDataString().startsWith("content://call_log/calls/"));
    }

    @Test
    public void callOnTapCallsFromTheLog() {
        set("call_on_tap", true);
        FastDialer dialer = start(DATA);
        // With call_on_tap the group row dials the number as stored in the log, 5550234, not the
        // contact's 555-0234.
        tap(dialer, 0);
        Intent call = started(dialer);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://5550234", call.getDataString());
    }

    @Test
    public void contextMenuOfAnUnknownNumberSendsSmsCallsAndDeletes() {
        FastDialer dialer = start(DATA);
        // Row 2 is the missed call from a number with no contact, so the menu starts with Add to
        // contacts and has no contact entries.
        AlertDialog menu = contextMenu(log(dialer), 2);
        assertEquals(List.of("Add to contacts", "Call 5552222", "Send SMS to 5552222", "Call details", "Delete from call log"),
            titles(menu));
        choose(menu, "Send SMS to 5552222");
        Intent sms = started(dialer);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("5552222", sms.getStringExtra("address"));
        choose(contextMenu(log(dialer), 2), "Call 5552222");
        assertEquals("tel://5552222", started(dialer).getDataString());
        // Deleting removes the number's row from the list once the dialer has settled.
        choose(contextMenu(log(dialer), 2), "Delete from call log");
        assertFalse(rows(log(dialer), R.id.name).contains("555-2222"));
    }

    @Test
    public void contextMenuOfAContactOffersItsActions() {
        FastDialer dialer = start(DATA);
        // The contact's menu carries its name as title and labels the call entry with the phone
        // type of the number.
        AlertDialog menu = contextMenu(log(dialer), 0);
        assertEquals("John Smith", String.valueOf(shadowOf(menu).getTitle()));
        assertEquals(List.of("Open contact", "Call Mobile (5550234)", "Send SMS to 5550234", "Speed dial",
            "Call details", "Delete from call log", "Share contact"), titles(menu));
        choose(menu, "Share contact");
        assertEquals("text/x-vcard", started(dialer).getType());
    }

    @Test
    public void filterLeavesOutUncheckedTypes() {
        FastDialer dialer = start(DATA);
        // Options-menu item 4 opens the log filter dialog.
        shadowOf(dialer).clickMenuItem(4);
        Phone.settle();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("Incoming calls", "Outgoing calls", "Missed calls", "Received messages", "Sent messages"), titles(filter));
        // Clicking items 0 and 3 unchecks incoming calls and received messages. The contact's
        // group keeps only its outgoing call and loses its count. The message row and the three
        // incoming calls from hidden numbers go, and the missed call stays.
        filter.getListView().performItemClick(null, 0, 0);
        filter.getListView().performItemClick(null, 3, 3);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(List.of("John Smith", "555-2222"), rows(log(dialer), R.id.name));
    }

    @Test
    public void missedCallsAreMarkedReadWhenTheLogShowsOnResume() {
        // A single missed call, which Fixture.call stores with new = 1.
        String data = contact(1, "John Smith", "555-0234", 2, 0) + call("5552222", 5 * MINUTE, 3);
        ActivityController<FastDialer> controller = Phone.start(data);
        // Pausing and resuming runs onResume while the log shows; the query afterwards reads the
        // call's new column back as 0.
        controller.pause().resume();
        Phone.settle();
        try (Cursor calls = controller.get().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {"new"}, null, null, null)) {
            assertTrue(calls.moveToFirst());
            assertEquals(0, calls.getInt(0));
        }
    }
}
