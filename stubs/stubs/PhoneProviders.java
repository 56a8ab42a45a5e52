/*
 * Stand-in for the phone's own contacts, call-log and SMS providers (authorities
 * com.android.contacts, call_log and sms), which Robolectric does not have. It keeps only what
 * FastDialer reads and writes: one SQLite database whose tables carry the columns of the app's
 * projections, selections and sort orders, and which it hands on to SQLite as they come.
 * Not part of the app; it is on the test class path only.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

public final class PhoneProviders extends ContentProvider {

    private static final String PHONE = "vnd.android.cursor.item/phone_v2";

    private static final String[] SCHEMA = {
        // contacts: one row a data item, with the contact's own columns beside it
        "CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
            + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT, data7 TEXT, data15 BLOB,"
            + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, display_name TEXT,"
            + " display_name_alt TEXT, lookup TEXT, last_time_contacted INTEGER DEFAULT 0,"
            + " times_contacted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, account_name TEXT,"
            + " account_type TEXT, photo_id INTEGER DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY, title TEXT, notes TEXT,"
            + " account_name TEXT, account_type TEXT)",
        "CREATE TABLE IF NOT EXISTS calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
            + " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 0, name TEXT,"
            + " numberlabel TEXT, numbertype INTEGER DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,"
            + " person TEXT, date INTEGER, read INTEGER DEFAULT 1, status INTEGER DEFAULT -1,"
            + " type INTEGER, reply_path_present INTEGER DEFAULT 0, subject TEXT, body TEXT)"
    };

    /** The number with only its dialable characters, as a phone's lookup compares them. */
    private static final String DIALABLE = "replace(replace(replace(replace(replace(replace(data1,"
        + " ' ', ''), '-', ''), '(', ''), ')', ''), '.', ''), '/', '')";

    /** The phone numbers, under the column names of ContactsContract.PhoneLookup. */
    private static final String PHONE_LOOKUP = "(SELECT contact_id AS _id, lookup, display_name,"
        + " data2 AS type, data3 AS label, data1 AS number, starred, photo_id FROM data"
        + " WHERE mimetype = '" + PHONE + "' AND " + DIALABLE + " = ?)";

    private SQLiteDatabase db;

    /** Registers the three authorities and fills them anew from the SQL statements (';' at line ends). */
    public static void install(String sql) {
        PhoneProviders contacts = Robolectric.setupContentProvider(PhoneProviders.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneProviders.class, "call_log");
        Robolectric.setupContentProvider(PhoneProviders.class, "sms");
        for (String table : new String[] {"data", "groups", "calls", "sms"}) {
            contacts.db.delete(table, null, null);
        }
        for (String statement : sql.split(";\\s*\n")) {
            if (!statement.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                contacts.db.execSQL(statement);
            }
        }
    }

    @Override
    public boolean onCreate() {
        db = getContext().openOrCreateDatabase("phone-providers.db", Context.MODE_PRIVATE, null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    /** The table a URI names, and the selection that its path adds. */
    private static String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        switch (uri.getAuthority() + "/" + first) {
            case "com.android.contacts/data":
                return new String[] {"data", path.size() > 1 && "phones".equals(path.get(1)) ? "mimetype = '" + PHONE + "'" : null};
            case "com.android.contacts/phone_lookup":
                return new String[] {PHONE_LOOKUP, null};
            case "com.android.contacts/groups":
                return new String[] {"groups", null};
            case "call_log/calls":
                return new String[] {"calls", path.size() > 1 ? "_id = " + Long.parseLong(path.get(1)) : null};
            case "sms/":
                return new String[] {"sms", null};
            default:
                throw new IllegalArgumentException("not served by the stand-in: " + uri);
        }
    }

    private static String where(String implied, String selection) {
        if (implied == null) return selection;
        return selection == null || selection.isEmpty() ? implied : implied + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] target = target(uri);
        if (target[0] == PHONE_LOOKUP) {
            // The number in the path comes first among the arguments, ahead of the caller's.
            String number = uri.getLastPathSegment().replaceAll("[^0-9+*#,;]", "");
            String[] all = new String[(args == null ? 0 : args.length) + 1];
            all[0] = number;
            if (args != null) System.arraycopy(args, 0, all, 1, args.length);
            args = all;
        }
        Cursor cursor = db.query(target[0], projection, where(target[1], selection), args, null, null,
            sortOrder, uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] target = target(uri);
        int count = db.update(target[0], values, where(target[1], selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] target = target(uri);
        int count = db.delete(target[0], where(target[1], selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("FastDialer inserts nothing");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
