package unnamed;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Pattern;

import eir.dialer.FastDialer;
import eir.dialer.R;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;

/**
 * Checks the keypad name search and its highlights. It covers which letters a key stands for under
 * the Latin-extension and second-language settings, and that matches start only at word starts. It
 * also covers how 0 and a short or long * act, and where the name and number highlights fall. The
 * keys helper clears the typed input, types the new keys and compiles SearchQuery.buildPattern
 * from the digit state, so each pattern depends only on those keys. Changed settings take effect
 * in a dialer started after them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SearchRulesTest {

    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0);

    /** The name pattern that the keys build, typed from a cleared field. */
    private static Pattern keys(FastDialer dialer, String keys) {
        // A long delete clears every typed word, but only when something has been typed.
        if (dialer.getDigitState().wordCount > 0) longClick(dialer, R.id.deleteButton);
        type(dialer, keys);
        return Pattern.compile(SearchQuery.buildPattern(dialer.getDigitState()));
    }

    private static boolean matches(Pattern pattern, String name) {
        return pattern.matcher(name).matches();
    }

    @Test
    public void keysTakeEnglishAccentedLatinAndSecondLanguageLetters() {
        FastDialer dialer = start(DATA);
        assertTrue(matches(keys(dialer, "56"), "john"));
        // With the Latin extension on by default, the accented ö counts as a letter of key 6.
        assertTrue(matches(keys(dialer, "56"), "Jörg"));
        assertFalse(matches(keys(dialer, "56"), "Kate"));
        assertTrue("Russian is the second language by default", matches(keys(dialer, "2"), "Анна"));
        set("extend_latin", false);
        set("second_language", "NONE");
        FastDialer plain = start(DATA);
        // This dialer was started after both settings were turned off, so neither the accented
        // letter nor the Cyrillic one matches.
        assertFalse(matches(keys(plain, "56"), "Jörg"));
        assertFalse(matches(keys(plain, "2"), "Анна"));
        set("second_language", "GR");
        assertTrue("GR stands for the Greek letters", matches(keys(start(DATA), "2"), "Άλφα"));
    }

    @Test
    public void matchesStartWordsAfterSeparatorsAndZeroTypesASeparator() {
        FastDialer dialer = start(DATA);
        assertFalse("a capital does not start a word", matches(keys(dialer, "6"), "John Smith"));
        assertFalse("letters inside a word do not count", matches(keys(dialer, "2"), "Mary Jones"));
        assertTrue(matches(keys(dialer, "2"), "Mary-Ann"));
        // 6 starts the first word, 0 types a separator, and the second 6 starts the word after it.
        assertTrue(matches(keys(dialer, "606"), "Mary O'Neil"));
        assertFalse("a short * is the character itself", matches(keys(dialer, "*"), "Bob"));
        longClick(dialer, R.id.deleteButton);
        // The input is cleared first, so the long * stands alone in the pattern.
        longClick(dialer, R.id.buttonstar);
        assertTrue("a long * matches anywhere", Pattern.compile(SearchQuery.buildPattern(dialer.getDigitState())).matcher("Bob").matches());
    }

    @Test
    public void highlightsMarkTheNameMatchAndTheNumberMatch() {
        set("search_numbers", true);
        FastDialer dialer = start(DATA);
        keys(dialer, "76");
        PhoneNumber john = (PhoneNumber) dialer.getContactAdapter().getItem(0);
        // "76" matches the first two letters of the surname. "John " is five characters, so the
        // match runs from 5 up to the exclusive end 7.
        assertEquals(5, john.matchStart);
        assertEquals(7, john.matchEnd);
        keys(dialer, "023");
        // With search_numbers on, the digits 023 also match inside the contact's number.
        assertEquals("the number holds 023", 1, dialer.getContactAdapter().getCount());
        TextView data = ((ListView) dialer.findViewById(R.id.contactlist)).getChildAt(0).findViewById(R.id.data);
        Spanned text = (Spanned) data.getText();
        BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        // The background span covers just the matched digits of the displayed number.
        assertEquals("023", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());

        PhoneNumberEntry entry = new PhoneNumberEntry(john, "(55) 123", 2, "Mob");
        // Digit positions are mapped onto the formatted text, skipping punctuation. Three digits
        // from digit index 1 are the 5 at 2, the 1 at 5 and the 2 at 6, so the match runs from 2
        // to the exclusive end 7.
        entry.highlight(1, 3);
        assertEquals(2, entry.matchStart);
        assertEquals(7, entry.matchEnd);
        // A negative start clears both ends to -1.
        entry.highlight(-1, 3);
        assertEquals(-1, entry.matchStart);
        assertEquals(-1, entry.matchEnd);
    }
}
