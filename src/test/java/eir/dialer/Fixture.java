/*
 * Shared helpers for the dialer tests. SQL builders seed the contacts data, calls and sms tables
 * that Phone.start receives, and start() stores a registration code before launching. Wrappers
 * click views, open context menus, read dialog and list titles, and write default shared
 * preferences. Each interaction helper ends with Phone.settle, so callers can assert straight
 * after it. The tests call set() before start() for settings the dialer needs at launch.
 */
package eir.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubs.Phone;

import static org.robolectric.Shadows.shadowOf;

/** Starts FastDialer on the stand-in phone with the tests' own data. */
public final class Fixture {

    /** Rows given to the stand-in providers: contacts, calls and a message (times in ms ago). */
    public static String contact(long id, String name, String number, int type, int starred) {
        // One phone_v2 data row per number, always primary. The lookup key is "lk" plus the id, so
        // contact 1 is opened as lookup/lk1/1.
        return "INSERT INTO data (contact_id, mimetype, data1, data2, is_primary, display_name, display_name_alt,"
            + " lookup, starred, photo_id) VALUES (" + id + ", 'vnd.android.cursor.item/phone_v2', '" + number + "', "
            + type + ", 1, '" + name + "', '" + name + "', 'lk" + id + "', " + starred + ", 0);\n";
    }

    public static String call(String number, long ago, int type) {
        // date is the current epoch in milliseconds minus ago; for example 5 * MINUTE puts the
        // call 300000 ms before now. Every call lasts 75 s, and only missed calls (type 3) are
        // marked new.
        return "INSERT INTO calls (number, date, duration, type, new, numbertype) VALUES ('" + number
            + "', strftime('%s','now') * 1000 - " + ago + ", 75, " + type + ", " + (type == 3 ? 1 : 0) + ", 2);\n";
    }

    public static String sms(String number, long ago, int type) {
        // Every message goes into thread 7 with the body hi.
        return "INSERT INTO sms (thread_id, address, date, type, body) VALUES (7, '" + number
            + "', strftime('%s','now') * 1000 - " + ago + ", " + type + ", 'hi');\n";
    }

    /**
     * Millisecond units for the ago arguments of call and sms.
     */
    public static final long MINUTE = 60000L, DAY = 86400000L;

    /** Starts the dialer with a stored wrong registration code, so the trial is on and no dialog opens. */
    public static FastDialer start(String sql) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the code is stored before the activity starts and
        // reads it.
        app.getSharedPreferences("FastDialer", Context.MODE_PRIVATE).edit().putString("reg", "0").commit();
        return Phone.start(sql).get();
    }

    public static void click(FastDialer dialer, int id) {
        dialer.findViewById(id).performClick();
        Phone.settle();
    }

    public static void longClick(FastDialer dialer, int id) {
        dialer.findViewById(id).performLongClick();
        Phone.settle();
    }

    public static void type(FastDialer dialer, String keys) {
        for (char c : keys.toCharArray()) {
            // '*' and '#' map to their keys and a digit c to index c - '0'; any other character
            // indexes outside the array and throws.
            click(dialer, c == '*' ? R.id.buttonstar : c == '#' ? R.id.buttonpound
                : new int[] {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                    R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9}[c - '0']);
        }
    }

    public static Intent started(FastDialer dialer) {
        // Takes the next started intent off the queue, so each call consumes one and returns null
        // once none is left.
        return shadowOf(dialer).getNextStartedActivity();
    }

    public static boolean shown(FastDialer dialer, int id) {
        return dialer.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Long-presses a list row as a user does; Android shows the context menu as a dialog. */
    public static AlertDialog contextMenu(AbsListView list, int row) {
        list.showContextMenuForChild(list.getChildAt(row));
        Phone.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static List<String> titles(AlertDialog menu) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's items instead of views, so entries that are not on screen are
        // included as well.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            titles.add(String.valueOf(menu.getListView().getItemAtPosition(i)));
        }
        return titles;
    }

    public static void choose(AlertDialog menu, String title) {
        // Fails with the full list of titles when the entry is missing.
        int item = titles(menu).indexOf(title);
        if (item < 0) throw new AssertionError(title + " not in " + titles(menu));
        shadowOf(menu).clickOnItem(item);
        Phone.settle();
    }

    /** The texts of the rows that a list shows, from the view named by the id in each row. */
    public static List<String> rows(AbsListView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // A row without the view adds null, so positions stay aligned with the list's
            // children.
            rows.add(text == null ? null : text.getText().toString());
        }
        return rows;
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Booleans go through putBoolean; every other value is cast to String, so other types
        // throw ClassCastException.
        if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value); else edit.putString(key, (String) value);
        edit.commit();
    }

    private Fixture() {
    }
}
