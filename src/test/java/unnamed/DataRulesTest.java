package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eir.dialer.FastDialer;
import eir.dialer.Preferences;
import stubs.Phone;

import static eir.dialer.Fixture.*;
import static org.junit.Assert.*;

/**
 * Checks rules held in the data layer. These are the hidden-accounts setting, both as stored text
 * and as an SQL clause that removes those accounts' contacts, and the choice dialNumber makes
 * between calling directly and opening the system dialer. They also cover clearing a speed-dial
 * slot, how a contact's number array grows and keeps its primary entry, and the duplicate count
 * label of a log entry. Every test reaches the data helper through a started dialer.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Gives every data row of one contact an account. Single quotes in the name are doubled so
     * that a name like O'Brien stays one SQL literal.
     */
    private static String account(long contact, String name) {
        return "UPDATE data SET account_name = '" + name.replace("'", "''") + "', account_type = 'com.x' WHERE contact_id = " + contact + ";\n";
    }

    @Test
    public void hiddenAccountsAreSavedReadBackAndQuotedInTheFilter() {
        for (String name : new String[] {"a@x", "O'Brien", "c@x"}) {
            // The shadow AccountManager must know the accounts for getAccounts to list them. The
            // order matters because the hidden ones are picked by index below.
            org.robolectric.Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.x"));
        }
        FastDialer dialer = start(contact(1, "John Smith", "555-0234", 2, 0) + contact(2, "Mary Jones", "555-0678", 2, 0)
            + contact(3, "Bob Stone", "555-0890", 2, 0) + account(1, "a@x") + account(2, "O'Brien") + account(3, "c@x"));
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        AccountInfo[] accounts = dialer.getDatabase().getAccounts();
        accounts[0].visible = false;
        accounts[1].visible = false;
        // Only hidden accounts are stored, each as name;type, joined by a colon.
        Preferences.saveAccountFilter(settings);
        assertEquals("a@x;com.x:O'Brien;com.x", PreferenceManager.getDefaultSharedPreferences(dialer).getString("acc", null));
        ContactsDataSource data = (ContactsDataSource) dialer.getDatabase();
        // refresh rereads the stored setting, so the visible flags checked next come from storage
        // and not from the objects changed above.
        data.refresh();
        assertFalse(data.getAccounts()[0].visible);
        assertFalse(data.getAccounts()[1].visible);
        assertTrue(data.getAccounts()[2].visible);
        // Each hidden account becomes a name-and-type clause; the clauses are ORed and negated,
        // and quotes are doubled again for SQL.
        assertEquals(" AND NOT ((account_name='a@x' AND account_type='com.x') OR (account_name='O''Brien' AND account_type='com.x'))",
            data.buildAccountFilter());
        dialer.refreshContacts();
        Phone.settle();
        // Only the third contact's account stays visible, so one contact is left after the
        // refresh.
        assertEquals(1, dialer.getContactAdapter().getCount());
        assertEquals("Bob Stone", ((PhoneNumber) dialer.getContactAdapter().getItem(0)).displayName);
    }

    @Test
    public void dialingCallsPlainNumbersAndMmiCodesAndDialsOtherCodes() {
        FastDialer dialer = start("");
        PhoneDataHelper data = dialer.getDatabase();
        data.dialNumber(" 5550234 ");
        Intent call = started(dialer);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://5550234", call.getDataString());
        data.dialNumber("*21*5#");
        assertEquals("an MMI code is called", Intent.ACTION_CALL, started(dialer).getAction());
        // This code is not called but handed to the system dialer activity with ACTION_DIAL, and
        // so is the emergency number below. An empty number launches nothing.
        data.dialNumber("*#06#");
        Intent dial = started(dialer);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("com.android.contacts.DialtactsActivity", dial.getComponent().getClassName());
        data.dialNumber("112");
        assertEquals("an emergency number goes to the dialer", Intent.ACTION_DIAL, started(dialer).getAction());
        data.dialNumber("");
        assertNull(started(dialer));
    }

    @Test
    public void aClearedSpeedDialSlotIsEmptyAndCallsNothing() {
        FastDialer dialer = start("");
        PhoneDataHelper data = dialer.getDatabase();
        data.setSpeedDial(6, "555-0234");
        // Clearing a slot stores an empty string under sd6. callSpeedDial then returns false, as
        // it does for slot 7, which was never set, and nothing is launched.
        data.setSpeedDial(6, null);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(dialer).getString("sd6", null));
        assertFalse(data.callSpeedDial(6));
        assertFalse(data.callSpeedDial(7));
        assertNull(started(dialer));
    }

    @Test
    public void numbersGrowByTwoAndKeepTheirPrimary() {
        PhoneNumber number = new PhoneNumber();
        // The entries array starts at one slot and grows by two when full: the second entry makes
        // it 3, the fourth makes it 5 and lands at index 3.
        number.addEntry("555-0234", 2, "Mob", false);
        assertEquals(1, number.entries.length);
        number.addEntry("555-0987", 1, "Home", true);
        assertEquals(3, number.entries.length);
        // The entry added with true as its last argument becomes the primary. Entries added later
        // with false leave it alone; only preferredIndex overrides it.
        assertEquals("555-0987", number.getPrimary().number);
        number.addEntry("555-0456", 3, "Work", false);
        number.addEntry("555-0678", 3, "Work", false);
        assertEquals(5, number.entries.length);
        assertEquals("555-0678", number.entries[3].number);
        assertEquals("555-0987", number.getPrimary().number);
        number.preferredIndex = 0;
        assertEquals("a preferred entry wins", "555-0234", number.getPrimary().number);

        Contact call = new Contact();
        call.phone.number = "5550234";
        // A single entry has no label; each accepted duplicate adds one, so two duplicates give "
        // (3)".
        assertEquals("", call.getCountLabel());
        for (int i = 0; i < 2; i++) {
            Contact again = new Contact();
            again.phone.number = "5550234";
            assertTrue(call.addDuplicate(again));
        }
        assertEquals(" (3)", call.getCountLabel());
    }
}
