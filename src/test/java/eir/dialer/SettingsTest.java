/*
 * Tests of the options menu and the Preferences activity it opens. settings() builds Preferences
 * from the intent the dialer started. Tests then change values through the preference list or
 * Fixture.set. back() delivers RESULT_OK to the dialer as the return from settings, after which
 * the dialer shows the new values. Cases cover key labels, tones and photos, the colour dialogs on
 * large and small screens, theme restarts, hidden accounts and the about dialog.
 */
package eir.dialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {

    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0)
        + contact(2, "Mary Jones", "555-0678", 2, 0) + call("5550234", 5 * MINUTE, 1);

    /**
     * onPrepareOptionsMenu runs first so visibility matches the current digits, and only visible
     * titles are kept.
     */
    private static List<String> menu(FastDialer dialer) {
        Menu menu = shadowOf(dialer).getOptionsMenu();
        dialer.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) titles.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        return titles;
    }

    @Test
    public void optionsMenuOffersContactsSettingsSpeedDialFilterAndRegister() {
        FastDialer dialer = start(DATA);
        // With no digits the first entry is New contact and Log filter shows. Typed digits turn
        // the first entry into Add to contacts and hide the filter.
        assertEquals(List.of("New contact", "Settings", "Speed dial", "Log filter", "Register"), menu(dialer));
        type(dialer, "25");
        assertEquals(List.of("Add to contacts", "Settings", "Speed dial", "Register"), menu(dialer));
        // Item 1 with digits passes them in the phone extra of an insert-or-edit intent.
        shadowOf(dialer).clickMenuItem(1);
        Intent add = started(dialer);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("25", add.getStringExtra("phone"));
    }

    /** Opens the settings from the dialer's menu, as the dialer starts them. */
    private static Preferences settings(FastDialer dialer) {
        shadowOf(dialer).clickMenuItem(2);
        Intent intent = started(dialer);
        // The intent must name Preferences, and building the activity from it gives the settings
        // the extras the dialer sent.
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    private static void click(Preferences settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks the row whose Preference key matches by its position and stops there; an
            // unknown key fails the test with that key.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
                Phone.settle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static void back(FastDialer dialer) {
        // Reports RESULT_OK for the Preferences request, as when the user leaves the settings.
        shadowOf(dialer).receiveResult(new Intent(dialer, Preferences.class), Activity.RESULT_OK, null);
        Phone.settle();
    }

    @Test
    public void settingsChangeKeyLabelsPhotosAndTones() {
        FastDialer dialer = start(DATA);
        // By default key 2 shows a second alphabet's letters above the Latin ones.
        assertEquals("АБВГ\nABC", ((Button) dialer.findViewById(R.id.button2)).getText().toString());
        Preferences settings = settings(dialer);
        // Every listed key must exist in the preference screen.
        for (String key : new String[] {"enable_vibration", "highlight_color", "extend_latin", "second_language",
                "gesture_sensitivity", "tone_length", "display_mode", "color_starred_contacts", "starred_color",
                "second_row_color", "abbr_label", "clear_after_call", "contacts_sort", "display_company_name", "alt_name",
                "call_on_tap", "hide_dialpad_on_scroll", "digits_as_dial_button", "search_numbers", "load_sms",
                "log_data_limit", "fd_theme", "log_time_absolute", "start_hidden_dialpad", "start_contact_list",
                "show_contact_photos", "about", "accounts"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        assertTrue(settings.findPreference("second_row_color").isEnabled());
        click(settings, "second_language");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Phone.settle();
        assertEquals("NONE", PreferenceManager.getDefaultSharedPreferences(dialer).getString("second_language", null));
        assertFalse("no second row without a second language", settings.findPreference("second_row_color").isEnabled());
        set("show_contact_photos", false);
        set("tone_length", "0");
        // After the return from settings, key 2 loses its second row, tone_length 0 stops tones
        // and the photo views are GONE.
        back(dialer);
        assertEquals("ABC", ((Button) dialer.findViewById(R.id.button2)).getText().toString());
        int tones = ShadowToneGenerator.getPlayedTones().size();
        type(dialer, "5");
        assertEquals("tones off", tones, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(View.GONE, ((ListView) dialer.findViewById(R.id.contactlist)).getChildAt(0)
            .findViewById(R.id.profile_pic).getVisibility());
    }

    /** Opens the colour dialog of a setting and returns its colour view. */
    private static View colourView(FastDialer dialer, String key) {
        click(settings(dialer), key);
        // The colour view is the first child of the dialog's content frame.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void colourPickerSavesTheChosenColour() {
        FastDialer dialer = start(DATA);
        View view = colourView(dialer, "highlight_color");
        // The first two presses pick a hue on the strip and a point in the square; after the
        // third, the colour is stored and the dialog is closed.
        touch(view, 260, 20);
        touch(view, 265, 51);
        touch(view, 70, 330);
        int colour = PreferenceManager.getDefaultSharedPreferences(dialer).getInt("highlight_color", 0);
        assertEquals("the strip's orange near its right end, one row into the square", Color.rgb(254, 44, 0), colour);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp")
    public void smallScreensPickTheColourOnAWheel() {
        FastDialer dialer = start(DATA);
        View view = colourView(dialer, "starred_color");
        // Two presses and then a release at the second point store a colour that is neither 0 nor
        // the default.
        touch(view, 180, 100);
        touch(view, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        int colour = PreferenceManager.getDefaultSharedPreferences(dialer).getInt("starred_color", 0);
        assertNotEquals(0, colour);
        assertNotEquals("not the default", -14592, colour);
    }

    private static void touch(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        Phone.settle();
    }

    @Test
    public void aNewThemeRestartsTheDialer() {
        FastDialer dialer = start(DATA);
        settings(dialer);
        set("fd_theme", "2");
        back(dialer);
        assertTrue(dialer.isFinishing());
        assertEquals(FastDialer.class.getName(), started(dialer).getComponent().getClassName());
    }

    @Test
    public void hiddenAccountsLeaveTheContactList() {
        // AccountManager knows only the first contact's account; the second contact's account is
        // not registered.
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
            .addAccount(new Account("john@example.com", "com.example"));
        set("start_contact_list", true);
        ActivityController<FastDialer> controller = Phone.start(DATA
            + "UPDATE data SET account_name = 'john@example.com', account_type = 'com.example' WHERE contact_id = 1;\n"
            + "UPDATE data SET account_name = 'mary@example.com', account_type = 'com.example' WHERE contact_id = 2;\n");
        FastDialer dialer = controller.get();
        Preferences settings = settings(dialer);
        // The dialer is paused while the settings are in front, and it resumes after back().
        controller.pause();
        click(settings, "accounts");
        AlertDialog accounts = (AlertDialog) ShadowDialog.getLatestDialog();
        // The accounts dialog lists the one account AccountManager holds.
        assertEquals(List.of("john@example.com"), titles(accounts));
        // Checking the account and pressing OK stores its name and type, joined by ';', under acc.
        accounts.getListView().performItemClick(null, 0, 0);
        accounts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals("john@example.com;com.example", PreferenceManager.getDefaultSharedPreferences(dialer).getString("acc", null));
        back(dialer);
        controller.resume();
        Phone.settle();
        // After resume, contacts on the chosen account are left out, so only the second contact
        // remains.
        assertEquals(List.of("Mary Jones"), rows(dialer.findViewById(R.id.contactlist), R.id.name));
    }

    @Test
    public void aboutLinksToTheWebsite() {
        FastDialer dialer = start(DATA);
        Preferences settings = settings(dialer);
        click(settings, "about");
        Dialog about = ShadowDialog.getLatestDialog();
        // Clicking the about dialog's text view makes the settings activity open the website
        // address.
        about.findViewById(R.id.TextView01).performClick();
        assertEquals("http://homepage.example", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
