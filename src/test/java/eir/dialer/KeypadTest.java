/*
 * Robolectric tests of the dial pad on a 360x780dp screen. They cover letter search over contact
 * names, the wildcard and number modes, the dial button's two roles, fling and scroll handling of
 * the keypad, long-press specials, and key tones with vibration. Keys are pressed through
 * Fixture.type, click and longClick. Results are read from the digits field, the contact list's
 * names, visibility and started intents.
 */
package eir.dialer;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;

import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class KeypadTest {

    /**
     * The third contact's surname holds o followed by w, which keys 6 and 9 reach. Only the second
     * contact's number has a call, outgoing, 5 minutes ago.
     */
    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0)
        + contact(2, "Mary Jones", "555-0678", 2, 0) + contact(3, "Peter Brown", "555-0890", 1, 0)
        + call("5550678", 5 * MINUTE, 2);

    private static List<String> names(FastDialer dialer) {
        return rows(dialer.findViewById(R.id.contactlist), R.id.name);
    }

    private static String digits(FastDialer dialer) {
        return ((EditText) dialer.findViewById(R.id.digitsText)).getText().toString();
    }

    @Test
    public void keysSearchTheContactsByLetters() {
        FastDialer dialer = start(DATA);
        // Key 5 covers J, K, L and key 6 covers M, N, O, so 56 matches any word starting Jo: one
        // contact's first name and another's surname.
        type(dialer, "56");
        assertTrue(shown(dialer, R.id.contactlist));
        assertEquals(List.of("John Smith", "Mary Jones"), names(dialer));
        // Adding 4 (G, H, I) leaves only Joh; Jones would need a 6 as its third letter.
        type(dialer, "4");
        assertEquals("564", digits(dialer));
        assertEquals(List.of("John Smith"), names(dialer));
        Spanned name = (Spanned) ((TextView) ((ListView) dialer.findViewById(R.id.contactlist)).getChildAt(0).findViewById(R.id.name)).getText();
        // A single highlight span covers the three matched letters, offsets 0 to 3.
        BackgroundColorSpan[] marks = name.getSpans(0, name.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0, name.getSpanStart(marks[0]));
        assertEquals(3, name.getSpanEnd(marks[0]));
        // Delete drops the last digit, which brings back the two-name search for 56.
        click(dialer, R.id.deleteButton);
        assertEquals(List.of("John Smith", "Mary Jones"), names(dialer));
        // A long press on delete empties the digits and returns to the log.
        longClick(dialer, R.id.deleteButton);
        assertEquals("", digits(dialer));
        assertTrue(shown(dialer, R.id.loglist));
        longClick(dialer, R.id.deleteButton);
        assertFalse("long-press delete on no digits hides the keypad", shown(dialer, R.id.keypad));
    }

    @Test
    public void wildcardAndNumberModes() {
        FastDialer dialer = start(DATA);
        // A long press on * switches to matching anywhere inside names, so 69 finds o, w in the
        // middle of a surname.
        longClick(dialer, R.id.buttonstar);
        type(dialer, "69");
        assertEquals("'ow' inside Brown", List.of("Peter Brown"), names(dialer));
        longClick(dialer, R.id.deleteButton);
        // A long press on # switches to searching numbers, and 023 occurs only in 555-0234.
        longClick(dialer, R.id.buttonpound);
        type(dialer, "023");
        assertEquals(List.of("John Smith"), names(dialer));
    }

    @Test
    public void dialButtonCallsTheDigitsAndElseSwapsTheLists() {
        FastDialer dialer = start(DATA);
        ImageButton dial = dialer.findViewById(R.id.dialButton);
        // With no digits the dial button shows the contact-list icon, switches between the two
        // lists and changes its icon each time.
        assertEquals(R.drawable.ic_contactslist, shadowOf(dial.getDrawable()).getCreatedFromResId());
        click(dialer, R.id.dialButton);
        assertTrue(shown(dialer, R.id.contactlist));
        assertEquals(R.drawable.ic_calllog, shadowOf(dial.getDrawable()).getCreatedFromResId());
        click(dialer, R.id.dialButton);
        assertTrue(shown(dialer, R.id.loglist));
        // With digits present, the dial button, a click on the digits field and the CALL key each
        // call them.
        type(dialer, "2580");
        click(dialer, R.id.dialButton);
        Intent call = started(dialer);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://2580", call.getDataString());
        click(dialer, R.id.digitsText);
        assertEquals("tel://2580", started(dialer).getDataString());
        dialer.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        assertEquals("tel://2580", started(dialer).getDataString());
        longClick(dialer, R.id.deleteButton);
        dialer.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
        assertEquals("CALL with no digits calls the last outgoing number", "tel://5550678", started(dialer).getDataString());
    }

    @Test
    public void flingsAndScrollShowAndHideTheKeypad() {
        set("hide_dialpad_on_scroll", true);
        FastDialer dialer = start(DATA);
        // A fling from y=400 to 40 moves up and leaves the keypad showing.
        fling(dialer.findViewById(R.id.digitsText), 400, 40);
        assertTrue(shown(dialer, R.id.keypad));
        fling(dialer.findViewById(R.id.digitsText), 40, 400);
        assertFalse("a fling down hides the keypad", shown(dialer, R.id.keypad));
        fling(dialer.findViewById(R.id.digitsText), 400, 40);
        assertTrue("a fling up shows it", shown(dialer, R.id.keypad));
        // Scroll state 1 is SCROLL_STATE_TOUCH_SCROLL, a finger dragging the list.
        dialer.onScrollStateChanged(dialer.findViewById(R.id.loglist), 1);
        assertFalse("scrolling a list hides it", shown(dialer, R.id.keypad));
    }

    private static void fling(View view, float fromY, float toY) {
        // Down, move and up come 10 ms apart, so the gesture covers the whole distance in 20 ms;
        // the tests show it is read as a fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
        Phone.settle();
    }

    @Test
    public void startHiddenDialpadSetting() {
        set("start_hidden_dialpad", true);
        assertFalse(shown(start(DATA), R.id.keypad));
    }

    @Test
    public void longPressesGiveVoicemailPauseWaitAndPlus() {
        FastDialer dialer = start(DATA);
        // With no digits a long press on 1 calls voicemail; once digits exist, the same press
        // types a character.
        longClick(dialer, R.id.button1);
        Intent voicemail = started(dialer);
        assertEquals(Intent.ACTION_CALL, voicemail.getAction());
        assertEquals("voicemail:", voicemail.getDataString());
        // Long presses give + on 0, ; on 1 and , on 2, so the sequence builds +5;,.
        longClick(dialer, R.id.button0);
        type(dialer, "5");
        longClick(dialer, R.id.button1);
        longClick(dialer, R.id.button2);
        assertEquals("+5;,", digits(dialer));
    }

    @Test
    public void keysPlayTonesAndVibrate() {
        set("enable_vibration", true);
        FastDialer dialer = start(DATA);
        // a key without haptic feedback falls back on the vibrator
        dialer.findViewById(R.id.button5).setHapticFeedbackEnabled(false);
        type(dialer, "5");
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // The last tone has type 5, the DTMF tone of key 5, and plays for 100 ms.
        assertEquals(5, tones.get(tones.size() - 1).type());
        assertEquals(100, tones.get(tones.size() - 1).duration().toMillis());
        Vibrator vibrator = (Vibrator) dialer.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator ran for 1 ms.
        assertEquals(1, shadowOf(vibrator).getMilliseconds());
    }
}
