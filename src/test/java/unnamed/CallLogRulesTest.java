/*
 * Checks how the call log merges call-log and SMS rows. Entries are ordered by date and cut off by
 * the chosen period. Neighbouring entries fold together unless a type filter is on. The type
 * filters are turned into SQL selections. The log helper flattens each adapter group into number,
 * count label and type, so whole logs compare as short string lists. Changes to the data helper
 * only show after resetCache or updateSmsMode and a settle, because the reload finishes off the
 * calling thread.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eir.dialer.FastDialer;
import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CallLogRulesTest {

    /** The log's entries, each as its number, its count label and its kind (1-3 calls, 11+ messages). */
    private static List<String> log(FastDialer dialer) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < dialer.getLogAdapter().getGroupCount(); i++) {
            Contact entry = (Contact) dialer.getLogAdapter().getItem(i);
            entries.add(entry.phone.number + entry.getCountLabel() + "/" + entry.type);
        }
        return entries;
    }

    /**
     * Inserts a call row with a cached name, dated in SQLite as now in milliseconds minus ago. The
     * values are spliced in unescaped, so number and name must hold no single quote.
     */
    private static String named(String number, String name, long ago) {
        return "INSERT INTO calls (number, date, duration, type, name) VALUES ('" + number
            + "', strftime('%s','now') * 1000 - " + ago + ", 10, 1, '" + name + "');\n";
    }

    @Test
    public void callsAndMessagesInterleaveByDate() {
        FastDialer dialer = start(call("5550234", 10 * MINUTE, 1) + sms("5550678", 20 * MINUTE, 1)
            + call("5550890", 30 * MINUTE, 2) + sms("5550456", 40 * MINUTE, 2));
        // Newest first, whatever the source; message types read as 10 plus the SMS type, so type 1
        // becomes 11 and type 2 becomes 12.
        assertEquals(List.of("5550234/1", "5550678/11", "5550890/2", "5550456/12"), log(dialer));
        FastDialer messagesOnly = start(sms("5550678", 20 * MINUTE, 1) + sms("5550456", 40 * MINUTE, 2));
        assertEquals("with no calls the newest message still shows", List.of("5550678/11", "5550456/12"), log(messagesOnly));
    }

    @Test
    public void eachPeriodCutsTheLogOff() {
        FastDialer dialer = start(call("5550234", 6 * DAY, 1) + call("5550678", 27 * DAY, 1)
            + call("5550890", 55 * DAY, 1) + call("5550456", 60 * DAY, 1));
        // Period 0 keeps all four calls. Periods 1, 2 and 3 keep 1, 2 and 3, so their cutoffs fall
        // between 6 and 27, 27 and 55, and 55 and 60 days.
        int[] expected = {4, 1, 2, 3};
        for (int period = 0; period < 4; period++) {
            dialer.getDatabase().updateSmsMode(false, period);
            // Without settling, the count would be read before the reload that updateSmsMode
            // starts has finished.
            Phone.settle();
            assertEquals("period " + period, expected[period], dialer.getLogAdapter().getGroupCount());
        }
    }

    @Test
    public void neighboursFoldByNumberOrCachedNameButNotUnderATypeFilter() {
        FastDialer dialer = start(named("5550234", "John Smith", 10 * MINUTE) + named("5550234", "John Smith", 20 * MINUTE)
            + named("5550987", "John Smith", 30 * MINUTE) + call("5550678", 40 * MINUTE, 1) + sms("5550678", 50 * MINUTE, 1));
        // The two calls from one number and the third from another number fold into one entry,
        // because all three share a cached name. The entry shows the newest number and (3). The
        // call and message from one number fold into (2) and take the newer row's type 1.
        assertEquals(List.of("5550234 (3)/1", "5550678 (2)/1"), log(dialer));
        PhoneDataHelper data = dialer.getDatabase();
        data.callTypeFilters[3] = true;
        // resetCache makes the helper rebuild its filters and reload, so the flag set above takes
        // effect.
        data.resetCache();
        Phone.settle();
        assertEquals("type NOT IN (3)", PhoneDataHelper.getCallTypeFilter(data));
        assertEquals("calls stay apart under a filter",
            List.of("5550234/1", "5550234/1", "5550987/1", "5550678 (2)/1"), log(dialer));
        data.callTypeFilters[1] = true;
        data.smsTypeFilters[2] = true;
        data.resetCache();
        // Set flags are listed in ascending index order. The SMS filter begins with AND so it can
        // be appended to a selection; the call filter stands on its own.
        assertEquals("type NOT IN (1,3)", PhoneDataHelper.getCallTypeFilter(data));
        assertEquals(" AND type NOT IN (2)", PhoneDataHelper.getSmsTypeFilter(data));
        data.callTypeFilters[1] = data.callTypeFilters[3] = data.smsTypeFilters[2] = false;
        data.resetCache();
        assertEquals("", PhoneDataHelper.getCallTypeFilter(data));
        assertEquals("", PhoneDataHelper.getSmsTypeFilter(data));
    }
}
