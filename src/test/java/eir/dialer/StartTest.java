/*
 * Checks the dialer's first screen and its service binding. By default the digits field, keypad,
 * dial button and call log show and the contacts list is hidden. A stored preference makes the
 * contacts list the opening view instead. The service's onBind hands back one DialerBinder for
 * every call. Each activity test seeds data through the fixture's start helper and reads
 * visibility through shown.
 */
package eir.dialer;

import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import unnamed.DialerBinder;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class StartTest {

    /**
     * The call's number has no dash, but the phone lookup compares numbers with separators
     * stripped, so the log row can still show the contact's name (asserted below).
     */
    private static final String DATA = contact(1, "John Smith", "555-0234", 2, 0) + call("5550234", 10 * MINUTE, 1);

    @Test
    public void startShowsDigitsKeypadAndTheLoadedCallLog() {
        FastDialer dialer = start(DATA);
        assertTrue(shown(dialer, R.id.digitsText) && shown(dialer, R.id.keypad) && shown(dialer, R.id.dialButton));
        assertTrue(shown(dialer, R.id.loglist));
        assertFalse(shown(dialer, R.id.contactlist));
        assertNotNull("service bound", dialer.getDatabase());
        // The contact adapter is filled at start even though its list is hidden, so it already
        // holds the one contact.
        assertEquals(1, dialer.getContactAdapter().getCount());
        ExpandableListView log = dialer.findViewById(R.id.loglist);
        // getChildCount counts only the rows that have been laid out, so the screen qualifiers on
        // the class must leave room for this row.
        assertEquals(1, log.getChildCount());
        assertEquals("John Smith", ((TextView) log.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void startContactListSettingOpensOnTheContacts() {
        // commit() writes synchronously, so the flag is stored before start() builds the activity
        // that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("start_contact_list", true).commit();
        FastDialer dialer = start(DATA);
        assertTrue(shown(dialer, R.id.contactlist));
        assertFalse(shown(dialer, R.id.loglist));
    }

    @Test
    public void serviceHandsOutOneDialerBinder() {
        FastDialerService service = Robolectric.setupService(FastDialerService.class);
        assertTrue(service.onBind(null) instanceof DialerBinder);
        // Repeated binds must return the same instance, not a new binder for each call.
        assertSame(service.onBind(null), service.onBind(null));
    }
}
