/*
 * Handles a dialer's reads and writes against the Android contacts and call log providers, and
 * plays key tones. Contact lists, number lookups, per-contact numbers, contact details and groups
 * are each read with a ContentResolver query whose cursor is closed in a finally block, and most
 * readers keep or return what they read before an exception. refresh() builds the accounts array
 * from AccountManager and the hidden-account list in shared preferences. buildAccountFilter()
 * turns the hidden accounts into a cached SQL suffix that loadContacts and loadGroups append to
 * their selections, so refresh() must run before them and resetAccountFilter() after visibility
 * changes. checkContactsSupport() fills displayLabels, which supplies the fallback label when a
 * row's label is empty, and picks which call-log intent to build, while a lazily created
 * ToneGenerator guarded by toneLock serves playTone until releaseToneGenerator frees it.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import eir.dialer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Uses activity, displayLabels, speedDials and dialNumber from PhoneDataHelper.
 */
@SuppressWarnings("deprecation")
class ContactsDataSource extends PhoneDataHelper {

	/**
	 * Created by createToneGenerator and cleared by releaseToneGenerator; while it is null,
	 * playTone stays silent.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Monitor held for every creation, use and release of toneGenerator; the unlocked null check
	 * in playTone only decides whether to try creating one.
	 */
	private Object toneLock = new Object();
	/**
	 * One entry per device account, rebuilt by refresh(); it is null until refresh() first runs,
	 * and buildAccountFilter() reads it.
	 */
	protected AccountInfo[] accounts;
	/**
	 * Column order for the Phone table query in loadContacts; the trailing index comments are the
	 * positions read there, so inserting a column shifts every read after it.
	 */
	private static final String[] PHONE_PROJECTION = new String[] {
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID,                      //0
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,                    //1
		ContactsContract.CommonDataKinds.Phone.TYPE,                            //2
		ContactsContract.CommonDataKinds.Phone.NUMBER,                          //3
		ContactsContract.CommonDataKinds.Phone.LABEL,                           //4
		ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,                      //5
		ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,                      //6
		ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED,             //7
		ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED,                 //8
		ContactsContract.CommonDataKinds.Phone.STARRED,                         //9
		ContactsContract.RawContacts.ACCOUNT_NAME,                              //10
		ContactsContract.RawContacts.ACCOUNT_TYPE,                              //11
		ContactsContract.CommonDataKinds.Phone.PHOTO_ID};                       //12
	/**
	 * Like PHONE_PROJECTION but with MIMETYPE at 5 and Organization.TITLE at 13, so IS_PRIMARY
	 * through ACCOUNT_TYPE sit one higher and PHOTO_ID moves from 12 to 14; the organization path
	 * of loadContacts and loadNumbers read by these positions.
	 */
	private static final String[] DATA_PROJECTION = new String[] {
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID,                      //0
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,                    //1
		ContactsContract.CommonDataKinds.Phone.TYPE,                            //2
		ContactsContract.CommonDataKinds.Phone.NUMBER,                          //3
		ContactsContract.CommonDataKinds.Phone.LABEL,                           //4
		ContactsContract.CommonDataKinds.Phone.MIMETYPE,                        //5
		ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,                      //6
		ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,                      //7
		ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED,             //8
		ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED,                 //9
		ContactsContract.CommonDataKinds.Phone.STARRED,                         //10
		ContactsContract.RawContacts.ACCOUNT_NAME,                              //11
		ContactsContract.RawContacts.ACCOUNT_TYPE,                              //12
		ContactsContract.CommonDataKinds.Organization.TITLE,                    //13
		ContactsContract.CommonDataKinds.Phone.PHOTO_ID};                       //14
	/**
	 * Read by loadContactDetails: DATA4 at 3 is taken as the organization title, COMPANY at 4,
	 * GROUP_ROW_ID at 5 and CITY at 6, each only for rows of its own MIME type.
	 */
	private static final String[] LOOKUP_PROJECTION = new String[] {
		ContactsContract.Data.LOOKUP_KEY,                                       //0
		ContactsContract.Data.DISPLAY_NAME,                                     //1
		ContactsContract.Data.MIMETYPE,                                         //2
		ContactsContract.Data.DATA4,                                            //3
		ContactsContract.CommonDataKinds.Organization.COMPANY,                  //4
		ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,          //5
		ContactsContract.CommonDataKinds.StructuredPostal.CITY};                //6
	/**
	 * Single column read by getLastOutgoingNumber.
	 */
	private static final String[] NUMBER_PROJECTION = new String[] {
		CallLog.Calls.NUMBER,                                                   //0
	};
	/**
	 * findContact reads name, type and label from the first PhoneLookup match.
	 */
	private static final String[] LABEL_PROJECTION = new String[] {
		ContactsContract.PhoneLookup.DISPLAY_NAME,                              //0
		ContactsContract.PhoneLookup.TYPE,                                      //1
		ContactsContract.PhoneLookup.LABEL};                                    //2
	/**
	 * getContactByNumber reads all six columns from the first PhoneLookup match.
	 */
	private static final String[] PHONE_LOOKUP_PROJECTION = new String[] {
		ContactsContract.PhoneLookup.LOOKUP_KEY,                                //0
		ContactsContract.PhoneLookup.DISPLAY_NAME,                              //1
		ContactsContract.PhoneLookup.TYPE,                                      //2
		ContactsContract.PhoneLookup.LABEL,                                     //3
		ContactsContract.PhoneLookup.NUMBER,                                    //4
		ContactsContract.PhoneLookup.STARRED,                                   //5
    };
    /**
     * Cached result of buildAccountFilter(); null means rebuild on next use, while "" means no
     * account is hidden.
     */
    private String accountFilter;
    /**
     * Appended after DISPLAY_NAME in each sort order so names are compared with the provider's
     * UNICODE collator instead of SQLite's default binary order.
     */
    private static final String COLLATION_KEY = " COLLATE UNICODE";
    // sort rank of each phone type, used as "(CASE data2 ...) ASC"
    private static final String SORT_ORDER_ASC =
            " WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END";

    
    //returns Intent to show call log. this intent may depend on phone model
    private Intent callLogIntent() {
        // ACTION_VIEW with the call-log MIME type by default; the RECENT_CALLS action is used only
        // after checkContactsSupport set useRecentCallsAction.
        Intent intent;
        if(useRecentCallsAction) {
            intent = new Intent("com.android.phone.action.RECENT_CALLS");
        } else {
            intent = new Intent(Intent.ACTION_VIEW, null);
            intent.setType(CallLog.Calls.CONTENT_TYPE);
        }
        return intent;
    }

    /**
     * Set only by checkContactsSupport(); while it is false, callLogIntent() builds the
     * ACTION_VIEW form.
     */
    private boolean useRecentCallsAction = false;
    
    @Override
    public final Intent getCallDetailIntent(long id) {
        Intent intent = callLogIntent();
        // Intent.setData clears any MIME type set earlier, so in the ACTION_VIEW case the returned
        // intent carries only the call URI, e.g. CallLog.Calls.CONTENT_URI with "/42" appended for
        // id 42.
        intent.setData(ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id));
        return intent;
    }

    @Override
    final Intent getContactIntent(PhoneNumber item) {
        Uri uri;
        // When id > 0 the URI is built from the contact id plus the lookup key. Otherwise only
        // the lookup key is used.
        if (item.id > 0) {
            // getLookupUri puts both the lookup key and the id into the URI, so the contacts app
            // can find the contact by either one.
            uri = ContactsContract.Contacts.getLookupUri(item.id, item.lookupKey);
          } else {
            uri = Uri.withAppendedPath(
                  ContactsContract.Contacts.CONTENT_LOOKUP_URI, item.lookupKey);
          }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public final Intent getAddContactIntent(CharSequence number) {
        // Opens the system insert-or-edit flow for a contact, with the number prefilled as its
        // phone.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        return intent;
    }

    @Override
    final ContactNumber findContact(String number) {
        ContactNumber result = null;
        // Uri.encode escapes characters such as '+' or '#' so the number stays one path segment of
        // the PhoneLookup filter URI.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor phonesCursor = activity.getContentResolver().query(contactUri, LABEL_PROJECTION, null, null, null);
        if(phonesCursor != null) {
            try {
                // Only the first match is used; with no match or a null cursor the method returns
                // null.
                if(phonesCursor.moveToFirst()) {
                    result = new ContactNumber();
                    result.name = phonesCursor.getString(0);
                    // number is the caller's string as given, not the stored form of the matched
                    // number.
                    result.number = number;
                    result.type = phonesCursor.getInt(1);
                    result.label = phonesCursor.getString(2);
                    // Fallback label from displayLabels, which checkContactsSupport fills for
                    // types 0 to 19; a type of 20 or more keeps the empty label.
                    if(TextUtils.isEmpty(result.label) && result.type < displayLabels.length) {
                        result.label = displayLabels[result.type].toString();
                    }
                }
            } catch (Exception e) {
                // return what was read so far
            } finally {
                phonesCursor.close();
            }
        }
        return result;
    }
    
    /**
     * Returns one PhoneNumber per contact, ordered by where the chosen sort puts each contact's
     * first listed row.
     */
    @Override
    @SuppressWarnings("unchecked")
    List loadContacts(Boolean... flags) {
        // flags must hold at least five non-null values in this order; fewer throws
        // ArrayIndexOutOfBoundsException, and a null throws on unboxing.
        boolean useLimit = flags[0];
        boolean includeOrgs = flags[1];
        boolean sortByName = flags[2];
        boolean sortStarred = flags[3];
        boolean populate = flags[4];
        Cursor phonesCursor;
        ContentResolver resolver = activity.getContentResolver();
        String sortOrder;
        // Every sort ends with the same tie-breakers: super-primary first, then primary, then the
        // type rank from SORT_ORDER_ASC. Type 12 maps to rank 0 and type 2 to rank 1, so a type-12
        // number precedes a type-2 one. A type outside 1 to 20 gives NULL, which SQLite sorts
        // before every rank.
        if(sortByName) {
            sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + COLLATION_KEY + ", " +
                    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC, " +
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC, " +
                    "(CASE " + ContactsContract.Data.DATA2 + SORT_ORDER_ASC + ")" + " ASC";
        } else if(sortStarred) {
            // Starred contacts first, then the most often contacted.
            sortOrder = ContactsContract.CommonDataKinds.Phone.STARRED + " DESC, " +
                    ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED + " DESC, " +
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + COLLATION_KEY + ", " +
                    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC, " +
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC, " +
                    "(CASE " + ContactsContract.Data.DATA2 + SORT_ORDER_ASC + ")" + " ASC";
        } else {
            // Default order: most recently contacted first.
            sortOrder = ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED + " DESC, " +
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + COLLATION_KEY + ", " +
                    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC, " +
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC, " +
                    "(CASE " + ContactsContract.Data.DATA2 + SORT_ORDER_ASC + ")" + " ASC";
        }
        // list is sized to the row count, but a contact with several rows takes one slot, so it
        // usually holds fewer items.
        List list;
        int i;
        // With orgs, the Data table is read for both phone and organization rows so the company
        // can be folded into the contact's name.
        if(includeOrgs) {
            phonesCursor = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION,
                "(" + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + " OR " +
                ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'" + ")" +
                buildAccountFilter(), null, sortOrder);
            if(phonesCursor != null) {
                i = phonesCursor.getCount();
                list = new ArrayList(i);
                // i now counts listed contacts, and it only grows when useLimit is set, so without
                // it every row is read.
                i = 0;
                Map map = new HashMap();
                try {
                    long id;
                    PhoneNumber item;
                    do {
                        // The loop stops at the end of the cursor or once five contacts are
                        // listed. The check runs before a row is read, so nothing after the fifth
                        // contact's first phone row is read, including that contact's other
                        // numbers.
                        if(!phonesCursor.moveToNext() || i >= 5)
                            break;
                        // Rows are keyed by contact id in map, so every row of one contact updates
                        // the same PhoneNumber.
                        id = phonesCursor.getLong(0);
                        int primary = phonesCursor.getInt(6);
                        if(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(phonesCursor.getString(5))) {
                            // organization rows carry the company (data1) and the job title (data4)
                            String company = phonesCursor.getString(3);
                            // Company and title are joined, so "Acme" and "CEO" give "Acme, CEO";
                            // either one alone is used as is, and when both are empty company
                            // keeps its read value.
                            String jobTitle = phonesCursor.getString(13);
                            if(TextUtils.isEmpty(company)) {
                                if(!TextUtils.isEmpty(jobTitle))
                                    company = jobTitle;
                            } else
                            if(!TextUtils.isEmpty(jobTitle))
                                company = company + ", " + jobTitle;
                            // An organization row never adds a contact to the list by itself; it
                            // only creates or renames the map entry. The contact is listed when
                            // its first phone row arrives and finds displayName still null.
                            item = (PhoneNumber)map.get(id);
                            // If the organization row comes first, the item takes the company as
                            // its name and waits in map with displayName null. If a phone row came
                            // first, a later organization row rebuilds the name as "displayName
                            // (company)" when the name is still null or the row is primary.
                            if(item == null) {
                                item = new PhoneNumber();
                                item.id = id;
                                item.lookupKey = phonesCursor.getString(7);
                                item.date = phonesCursor.getLong(8);
                                item.starred = phonesCursor.getInt(10);
                                item.name = company;
                                item.photoId = phonesCursor.getLong(14);
                                map.put(Long.valueOf(id), item);
                            } else
                            if(item.name == null)
                                item.name = item.displayName + " (" + company + ")";
                            else
                            if(primary > 0)
                                item.name = item.displayName + " (" + company + ")";
                        } else {
                            // Traced case: an organization row "Acme" arrives, then a phone row
                            // "Bob". The item is found with displayName null, so name becomes "Bob
                            // (Acme)", newRecord is set and the contact is listed now.
                            item = (PhoneNumber)map.get(id);
                            String name = phonesCursor.getString(1);
                            boolean newRecord = false;
                            // A phone row is the contact's first row: a new item with a null name
                            // is created and listed below.
                            if(item == null) {
                                item = new PhoneNumber();
                                item.id = id;
                                // date holds the last-contact time.
                                item.lookupKey = phonesCursor.getString(7);
                                item.date = phonesCursor.getLong(8);
                                item.starred = phonesCursor.getInt(10);
                                item.photoId = phonesCursor.getLong(14);
                                map.put(Long.valueOf(id), item);
                                newRecord = true;
                            } else
                            if(item.displayName == null) {
                                item.name = name + " (" + item.name + ")";
                                newRecord = true;
                            }
                            // Every phone row of the contact overwrites displayName.
                            item.displayName = name;
                            // Without populate, only the row that lists the contact or a primary
                            // row reaches setEntry, so a later primary row calls setEntry again
                            // with its own number.
                            if(newRecord || populate || primary > 0) {
                                int type = phonesCursor.getInt(2);
                                String label = phonesCursor.getString(4);
                                if(TextUtils.isEmpty(label) && type < displayLabels.length)
                                    label = displayLabels[type].toString();
                                // With populate, every phone row goes to addEntry with its primary
                                // flag.
                                if(populate)
                                    item.addEntry(phonesCursor.getString(3), type, label, primary > 0);
                                else
                                    item.setEntry(phonesCursor.getString(3), type, label);
                            }
                            // A contact with only organization rows is never listed, since only a
                            // phone row can set newRecord.
                            if(newRecord) {
                                list.add(item);
                                if(useLimit)
                                    i++;
                            }
                        }
                    } while(true);
                } catch (Exception e) {
                    // return what was read so far
                } finally {
                    phonesCursor.close();
                }
            } else {
                // A null cursor gives an empty list rather than null.
                list = new ArrayList(0);
            }
        } else {
            // Without orgs, only the Phone table is read, using the PHONE_PROJECTION positions.
            phonesCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION,
                ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" +
                buildAccountFilter(), null, sortOrder);
            if(phonesCursor != null) {
                i = phonesCursor.getCount();
                list = new ArrayList(i);
                i = 0;
                Map map = new HashMap();
                try {
                    do {
                        // Same five-contact limit and early stop as the organization path.
                        if(!phonesCursor.moveToNext() || i >= 5)
                            break;
                        long id = phonesCursor.getLong(0);
                        // A contact is listed at its first row, so the list follows each contact's
                        // first row in the sort.
                        PhoneNumber item = (PhoneNumber)map.get(id);
                        if(item == null) {
                            item = new PhoneNumber();
                            item.id = id;
                            map.put(Long.valueOf(id), item);
                            list.add(item);
                            if(useLimit)
                                i++;
                        }
                        // Contact-level columns are rewritten from each row of the contact.
                        item.displayName = phonesCursor.getString(1);
                        item.lookupKey = phonesCursor.getString(6);
                        int primary = phonesCursor.getInt(5);
                        item.date = phonesCursor.getLong(7);
                        item.starred = phonesCursor.getInt(9);
                        item.photoId = phonesCursor.getLong(12);
                        // Without populate, setEntry gets the first row (no entries yet) and any
                        // primary row; with populate, every row goes to addEntry.
                        if(populate || !item.hasEntries() || primary > 0) {
                            int type = phonesCursor.getInt(2);
                            String label = phonesCursor.getString(4);
                            if(TextUtils.isEmpty(label) && type < displayLabels.length)
                                label = displayLabels[type].toString();
                            if(populate)
                                item.addEntry(phonesCursor.getString(3), type, label, primary > 0);
                            else
                                item.setEntry(phonesCursor.getString(3), type, label);
                        }
                    } while(true);
                } catch (Exception e) {
                    // return what was read so far
                } finally {
                    phonesCursor.close();
                }
            } else {
                list = new ArrayList(0);
            }
        }
        return list;
    }

    /**
     * Must run before any label fallback, because displayLabels is filled only here. It ends with
     * refresh(), which builds the accounts that the account filter reads.
     */
    @Override
    void checkContactsSupport() {
        boolean useRecent;
        try {
            // Labels for types 0 to 19 come from the platform; for the custom type 0, getTypeLabel
            // returns the passed empty label.
            displayLabels = new CharSequence[20];
            for (int i = 0; i < displayLabels.length; i++) {
                displayLabels[i] = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), i, "");
            }
        } catch (Exception e) {
            // On failure the user gets a message and the activity is finished, but the method
            // still goes on to choose the call-log intent and refresh.
            Toast.makeText(activity.getApplicationContext(), R.string.environment_problem, Toast.LENGTH_LONG).show();
            activity.finish();
        }
        // One device model is always switched to the RECENT_CALLS action.
        useRecent = "GT-I5700".equals(Build.MODEL); 
        if(!useRecent) {
            // Otherwise RECENT_CALLS is chosen only when no activity resolves the intent
            // callLogIntent() currently builds, which on the first call is the ACTION_VIEW
            // call-log intent.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(callLogIntent(), PackageManager.MATCH_DEFAULT_ONLY);
            useRecent = list == null || list.isEmpty();
        }
        useRecentCallsAction = useRecent;
        refresh();
    }
    
    @Override
    public final void playTone(int toneType, int duration) {
        int ringerMode = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Tones are skipped in silent and vibrate modes.
        if (ringerMode != AudioManager.RINGER_MODE_SILENT && ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
            // createToneGenerator() can fail and leave the generator null, and
            // releaseToneGenerator() can null it between these checks. The second check under the
            // lock covers both.
            if (toneGenerator == null) {
                // createToneGenerator takes toneLock itself, so it is called before this method
                // enters the synchronized block.
                createToneGenerator();
            }
            synchronized (toneLock) {
                if (toneGenerator != null) {
                    toneGenerator.startTone(toneType, duration);
                }
            }
        }
    }

    @Override
    public final boolean callSpeedDial(int button) {
        boolean done = false;
        // button maps two places down in speedDials, so button 2 reads speedDials[0] and button 9
        // reads speedDials[7]; button must be at least 2 and inside the array, or the index
        // throws.
        if (!TextUtils.isEmpty(speedDials[button - 2])) {
            dialNumber(speedDials[button - 2]);
            done = true;
        }
        return done;
    }
    
    @Override
    final String normalizeNumber(String number) {
        // Numbers pass through unchanged.
        return number;
    }

    /**
     * Reads AccountManager and the "acc" preference. Call it before buildAccountFilter or
     * getAccounts, and call resetAccountFilter afterwards if the hidden set changed.
     */
    @Override
    public final void refresh() {
        Account[] accountList;
        AccountManager accountManager = AccountManager.get(activity);
        accountList = accountManager.getAccounts();
        // The array is rebuilt on every call. buildAccountFilter keeps its cached string until
        // resetAccountFilter().
        accounts = new AccountInfo[accountList.length];
        int i, j, k;
        AuthenticatorDescription[] accountTypes = accountManager.getAuthenticatorTypes();
        PackageManager packageManager = activity.getPackageManager();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // "acc" holds hidden accounts as "name;type" pairs joined by ':', so "work;t1:home;t2"
        // hides two accounts; an empty preference splits to one empty string, which is skipped.
        String[] accStr = pref.getString("acc", "").split(":");
        for(i = 0; i < accountList.length; i++) {
            accounts[i] = new AccountInfo(accountList[i]);
            loop_inner:
            for (j = 0; j < accountTypes.length; j++) {
                // The first authenticator with a matching type supplies the label and icon; with
                // no match, displayName and iconRes keep what the AccountInfo constructor set.
                if (accountTypes[j].type.equals(accounts[i].accountType)) {
                    // labelId 0 means no label resource, so the name is set to "" instead of
                    // calling getText.
                    if (accountTypes[j].labelId != 0) {
                        accounts[i].displayName = packageManager.getText(
                                accountTypes[j].packageName, accountTypes[j].labelId, null);
                    } else {
                        accounts[i].displayName = "";
                    }
                    accounts[i].iconRes = accountTypes[j].iconId;
                    break loop_inner;
                }
            }
            for (k = 0; k < accStr.length; k++) {
                String[] parseStr = accStr[k].split(";");
                // Pieces without exactly one ';' are ignored, and a match only ever clears
                // visible.
                if (parseStr != null && parseStr.length == 2) {
                    if ((TextUtils.equals(parseStr[0], accounts[i].accountName)) &&
                            (TextUtils.equals(parseStr[1], accounts[i].accountType))) {
                        accounts[i].visible = false;
                    }
                }
            }
        }
    }
    
    @Override
    final void deleteCallLog(long id) {
        // The id is bound as a selection argument, and no matching row means nothing is deleted.
        activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ? ",
             new String[] {String.valueOf(id)});
    }

    @Override
    public final void loadNumbers(PhoneNumber item) {
        String sortOrder;
        Cursor phonesCursor;
        String[] projection = DATA_PROJECTION;
        // Preferred number first: super-primary, then primary, then type rank.
        sortOrder = ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC, " + 
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC, " +
                "(CASE " + ContactsContract.Data.DATA2 + SORT_ORDER_ASC + ")" + " ASC";
        // Filtered to this contact's id and read with the DATA_PROJECTION positions; entries are
        // added to whatever the item already holds.
        phonesCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] {String.valueOf(item.id)}, sortOrder);
        if (phonesCursor != null) {
            try {
                while (phonesCursor.moveToNext()) {
                    // An organization row, if one appears, renames the item as "displayName
                    // (column 3)" when it has no name yet or the row is primary.
                    int primary = phonesCursor.getInt(6);
                    if(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(phonesCursor.getString(5))) {
                        if(item.name == null || primary > 0) {
                            String title = phonesCursor.getString(3);
                            item.name = item.displayName + " (" + title + ")";
                        }
                    } else {
                        int type = phonesCursor.getInt(2);
                        String label = phonesCursor.getString(4);
                        if(TextUtils.isEmpty(label) && type < displayLabels.length)
                            label = displayLabels[type].toString();
                        // Every phone row is added with its primary flag; after an exception, the
                        // entries added so far stay.
                        item.addEntry(phonesCursor.getString(3), type, label, primary > 0);
                    }
                }
            } catch (Exception e) {
                // keep the entries read so far
            } finally {
              phonesCursor.close();
            }
        }
    }

    @Override
    public final PhoneNumber getContactByNumber(String number) {
        PhoneNumber result = null;
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor phonesCursor = activity.getContentResolver().query(contactUri, PHONE_LOOKUP_PROJECTION, null, null, null);
        if(phonesCursor != null) {
            try {
                // Only the first PhoneLookup match is used, and null is returned when there is
                // none; the id is not read, only the lookup key.
                if(phonesCursor.moveToFirst()) {
                    result = new PhoneNumber();
                    result.lookupKey = phonesCursor.getString(0);
                    result.displayName = phonesCursor.getString(1);
                    int type = phonesCursor.getInt(2);
                    String label = phonesCursor.getString(3);
                    if(TextUtils.isEmpty(label) && type < displayLabels.length) {
                        label = displayLabels[type].toString();
                    }
                    // The entry holds the number as stored in the contact (column 4), not the
                    // argument.
                    result.setEntry(phonesCursor.getString(4), type, label);
                    result.starred = phonesCursor.getInt(5);
                }
            } catch (Exception e) {
                // return what was read so far
            } finally {
                phonesCursor.close();
            }
        }
        return result;
    }

    @Override
    final String getContactKey(PhoneNumber item) {
        // The contact key is the lookup key itself.
        return item.lookupKey;
    }

    @Override
    public final void createToneGenerator() {
        synchronized(toneLock) {
            if(toneGenerator == null) {
                try {
                    // Volume 80 on ToneGenerator's 0 to 100 scale, on the system stream. The
                    // constructor throws RuntimeException when it cannot be created, and the catch
                    // leaves the field null.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
                    // The volume keys then adjust the system stream that the tones play on.
                    activity.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
                } catch(RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }
    }

    @Override
    public final ContactFilterSets loadContactDetails(String lookupKey) {
        Cursor groupCursor;
        String[] projection;
        ContactFilterSets details = new ContactFilterSets();
        projection = LOOKUP_PROJECTION;
        // Sorting by MIME type brings each kind's rows in together.
        groupCursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.LOOKUP_KEY + " = ? AND " +
                "(" + ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" + " OR " +
                      ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'" + " OR " +
                      ContactsContract.Data.MIMETYPE + "=" + "'" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'" + ")",
                new String[] {lookupKey}, ContactsContract.Data.MIMETYPE + " ASC "
        );
        if (groupCursor != null) {
            try {
                // Each data kind fills its own set: group row ids go to groups, organization
                // company to organizations, DATA4 (the organization title) to positions and postal
                // city to locations. A set stays null when no row fills it.
                while (groupCursor.moveToNext()) {
                    String mime = groupCursor.getString(2);
                    if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
                        // Group items get only the row id; their text is left unset.
                        TextItem item = new TextItem();
                        item.id = groupCursor.getLong(5);
                        if (details.groups == null) {
                            details.groups = new LinkedHashSet();
                        }
                        details.groups.add(item);
                    } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                        // Each value goes to its set only if non-empty, so a row with only a title
                        // adds a position but no organization; LinkedHashSet keeps first-seen
                        // order and drops repeated strings.
                        String text = groupCursor.getString(4);
                        if (!TextUtils.isEmpty(text)) {
                            if (details.organizations == null) {
                                details.organizations = new LinkedHashSet();
                            }
                            details.organizations.add(text);
                        }
                        text = groupCursor.getString(3);
                        if (!TextUtils.isEmpty(text)) {
                            if (details.positions == null) {
                                details.positions = new LinkedHashSet();
                            }
                            details.positions.add(text);
                        }
                    } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                        String text = groupCursor.getString(6);
                        if (!TextUtils.isEmpty(text)) {
                            if (details.locations == null) {
                                details.locations = new LinkedHashSet();
                            }
                            details.locations.add(text);
                        }
                    }
                }
            } catch (Exception e) {
                // return what was read so far
            } finally {
                groupCursor.close();
            }
        }
        return details;
    }

    @Override
    public final void releaseToneGenerator() {
        synchronized(toneLock) {
            if(toneGenerator != null) {
                // release() frees the native tone resources. Nulling the field lets
                // createToneGenerator() create a new generator.
                toneGenerator.release();
                toneGenerator = null;
            }
        }
    }

    @Override
    public String getLastOutgoingNumber() {
        String result = null;
        // "LIMIT 1" rides on the sort order string, so only the newest outgoing call is returned;
        // the result is null when there is none or the cursor is null.
        Cursor outCallsCursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, NUMBER_PROJECTION,
                CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE, null,
                CallLog.Calls.DATE + " DESC LIMIT 1");
        if(outCallsCursor != null) {
            try {
                if(outCallsCursor.moveToFirst()) {
                    result = outCallsCursor.getString(0);
                }
            } catch (Exception e) {
                // return what was read so far
            } finally {
                outCallsCursor.close();
            }
        }
        return result;
    }

    @Override
    public final AccountInfo[] getAccounts() {
        // Returns the array from the last refresh() itself, not a copy; it is null before
        // refresh() runs.
        return accounts;
    }

    // selection suffix excluding the accounts the user has hidden; cached until resetAccountFilter()
    protected final String buildAccountFilter() {
        // This reads accounts, so refresh() must run first. After visibility changes, resetAccountFilter()
        // must clear the cache. Two hidden accounts give " AND NOT ((account_name='a' AND
        // account_type='t') OR (account_name='b' AND account_type='u'))".
        if (accountFilter == null) {
            // The builder starts with the opening for the first hidden account; each later one
            // adds " OR (" before its pair.
            StringBuilder builder = new StringBuilder(" AND NOT ((");
            boolean first = true;
            for (int i = 0; i < accounts.length; i++) {
                if (!accounts[i].visible) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(" OR (");
                    }
                    // Single quotes are doubled, so a name like O'Neil becomes 'O''Neil' inside
                    // the literal, and String.valueOf turns a null name into "null".
                    builder.append(ContactsContract.RawContacts.ACCOUNT_NAME).append("='")
                            .append(String.valueOf(accounts[i].accountName).replace("'", "''")).append("' AND ")
                            .append(ContactsContract.RawContacts.ACCOUNT_TYPE).append("='")
                            .append(String.valueOf(accounts[i].accountType).replace("'", "''")).append("')");
                }
            }
            // With no hidden account, first stays true and the cache becomes "", so callers'
            // selections are unchanged.
            accountFilter = first ? "" : builder.append(")").toString();
        }
        return accountFilter;
    }

    @Override
    public final void resetAccountFilter() {
        // The next buildAccountFilter() rebuilds the string from accounts.
        accountFilter = null;
    }

    @Override
    final TextItem[] loadGroups() {
        String selection;
        Cursor groupCursor;
        // Stays null when the query returns no cursor.
        TextItem[] groups = null;
        // The account filter starts with " AND", so it follows a base condition; with nothing
        // hidden, the selection is just " (2) ".
        selection = " (2) " + buildAccountFilter();
        String[] projection = new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.NOTES};
        groupCursor = activity.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, selection,
                null, ContactsContract.Groups.TITLE + " ASC");
        if(groupCursor != null) { 
            try {
                // Sized to the row count and filled in ascending title order.
                groups = new TextItem[groupCursor.getCount()];
                int i = 0;
                while(groupCursor.moveToNext()) {
                    TextItem item = new TextItem();
                    item.id = groupCursor.getLong(0);
                    item.text = groupCursor.getString(1);
                    groups[i++] = item;
                }
            } catch (Exception e) {
                // return what was read so far
            } finally {
                groupCursor.close();
            }
        }
        return groups;
    }
}
