/*
 * Holds the shared state and logic for phone, call log and SMS data behind one process-wide
 * instance, leaving contact lookup, number normalization, tone playback and intent building to
 * subclasses. getInstance picks the subclass by platform version, checks contact support and loads
 * the eight speed-dial slots from preferences. initialize then attaches the listener, creates the
 * call log and SMS observers and starts a background load. resetCache clears the cached
 * type-filter clauses and the per-contact call details cache and makes the observers reload;
 * updateSmsMode clears the details cache and reloads.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class PhoneDataHelper {

	/**
	 * Base URI of the SMS provider, queried by fillCallDetails for the newest message per address.
	 */
	protected static final Uri smsUri = Uri.parse("content://sms");

	static final String[] callColumns = {
		"_id",
		"name",
		"numberlabel",
		"numbertype",
		"date",
		"duration",
		"number",
		"type"
	};

	protected static final String[] smsColumns = {
		"_id",
		"body",
		"date",
		"type",
		"read",
		"status",
		"address",
		"person",
		"thread_id",
		"subject",
		"reply_path_present"
	};

	/**
	 * Projection for the call log lookup in fillCallDetails: index 0 is _id, 1 is type and 2 is
	 * date.
	 */
	private static final String[] callLogProjection = {
		"_id",
		"type",
		"date"
	};

	/**
	 * Same order as the call projection so both cursors are read by the same indexes. Index 0 here
	 * is the thread id, so an SMS result stores a thread id in lastLogId.
	 */
	private static final String[] smsThreadProjection = {
		"thread_id",
		"type",
		"date"
	};

	/**
	 * Matches plain MMI-style codes: a star, digits, optionally a second star with digits, and a
	 * closing hash. "*100#" and "*21*5#" match; "#21#" and "*#21#" do not.
	 */
	private static final Pattern mmiPattern = Pattern.compile("^[*]\\d+([*]\\d+)?[#]$");

	/**
	 * Labels indexed by phone type; getDisplayLabel guards the index range.
	 */
	protected CharSequence[] displayLabels;

	private ContentValues markReadValues;

	/**
	 * Process-wide singleton, assigned only inside getInstance.
	 */
	private static PhoneDataHelper instance;

	ListBaseAdapter listener;

	CursorObserver callLogObserver;

	CursorObserver smsObserver;

	/**
	 * SQL fragments built lazily by getCallTypeFilter and getSmsTypeFilter. A null value means
	 * rebuild, which resetCache forces.
	 */
	String callTypeFilter;

	String smsTypeFilter;

	protected boolean loaded = false;

	private static boolean appResolved = false;

	private static Intent resolvedIntent = null;

	protected Activity activity;

	private Map groupNames = null;

	/**
	 * Speed-dial numbers for keys 2 through 9, stored at index key minus 2 and persisted under the
	 * preference keys "sd2" to "sd9".
	 */
	protected String[] speedDials = new String[8];

	/**
	 * Maps a key from getContactKey to a Contact holding the latest call or SMS id, type and date.
	 * It is replaced with a new map by resetCache and by SMS mode changes.
	 */
	Map callDetailsCache = new HashMap();

	public boolean smsEnabled = true;

	public int pageMode = 1;

	/**
	 * Cleared once the platform contacts dialer activity fails to start, so later dial attempts
	 * skip straight to the plain dial intent.
	 */
	private boolean useDialtacts = true;

	/**
	 * Setting index i excludes call type i from the query clause; the builder starts at index 1,
	 * so index 0 is never read.
	 */
	public boolean[] callTypeFilters = new boolean[4];

	public boolean[] smsTypeFilters = new boolean[3];

	PhoneDataHelper() {
	}

	/**
	 * While appResolved is false, the lookup runs on each call: it tries the first package name,
	 * then the second, and stores the result in resolvedIntent. The caller gets a filter clone, so
	 * changes to it don't reach the stored intent.
	 */
	public static Intent getCorporateIntent(Context context) {
		if (!appResolved) {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent().setClassName("eir.corporate", "eir.corporate.Corporate");
			List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() == 0) {
				intent = new Intent().setClassName("eir.corporate.free", "eir.corporate.free.Corporate");
				list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			}
			resolvedIntent = list.size() > 0 ? intent : null;
		}
		return resolvedIntent != null ? resolvedIntent.cloneFilter() : null;
	}

	/**
	 * Synchronized so concurrent first calls build one instance. The activity passed on later
	 * calls is ignored, and it must be set before checkContactsSupport and the preference reads,
	 * which use it.
	 */
	public static synchronized PhoneDataHelper getInstance(Activity activity) {
		if (instance == null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				instance = new ContactsDataSource();
			} else {
				instance = new ContactDataHelper();
			}
			instance.activity = activity;
			instance.checkContactsSupport();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance.activity);
			// Slots with no stored preference load as null, which the speed-dial methods treat
			// like empty ones.
			for (int i = 2; i <= 9; i++) {
				instance.speedDials[i - 2] = prefs.getString("sd" + i, null);
			}
		}
		return instance;
	}

	/**
	 * Same two-package lookup as getCorporateIntent, but repeated on every call and without
	 * cloning. Returns null when neither package resolves the activity.
	 */
	public static Intent getShareContactAsTextIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent().setClassName("eir.corporate", "eir.corporate.ShareContactAsTextActivity");
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
			intent = new Intent().setClassName("eir.corporate.free", "eir.corporate.free.ShareContactAsTextActivity");
			list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		return list.size() > 0 ? intent : null;
	}

	/**
	 * Sets no data URI, only the MMS/SMS directory type, and passes the number in the "address"
	 * extra.
	 */
	public static Intent createSmsViewIntent(CharSequence number) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", number);
		intent.setType("vnd.android-dir/mms-sms");
		return intent;
	}

	/**
	 * Same two-package lookup pattern, for the group-editing activity.
	 */
	public static Intent getEditGroupsIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent().setClassName("eir.corporate", "eir.corporate.EditGroupsForContactActivity");
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
			intent = new Intent().setClassName("eir.corporate.free", "eir.corporate.free.EditGroupsForContactActivity");
			list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		return list.size() > 0 ? intent : null;
	}

	public abstract Intent getCallDetailIntent(long id);

	/**
	 * Same two-package lookup pattern, for the dialog-editing activity.
	 */
	public static Intent getEditDialogIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent().setClassName("eir.corporate", "eir.corporate.EditDialogActivity");
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
			intent = new Intent().setClassName("eir.corporate.free", "eir.corporate.free.EditDialogActivity");
			list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		return list.size() > 0 ? intent : null;
	}

	abstract Intent getContactIntent(PhoneNumber info);

	public abstract Intent getAddContactIntent(CharSequence number);

	abstract ContactNumber findContact(String number);

	abstract List loadContacts(Boolean... filters);

	abstract void checkContactsSupport();

	/**
	 * Opens the messaging thread for threadId through the combined MMS/SMS conversations URI.
	 */
	public static Intent getConversationIntent(long threadId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("content://mms-sms/conversations/" + threadId));
		return intent;
	}

	// Builds and caches the clause excluding the call types flagged in callTypeFilters
	static String getCallTypeFilter(PhoneDataHelper helper) {
		// For callTypeFilters {false, true, false, true} the loop yields "type NOT IN (1,3)". With
		// no flag set the cached value is the empty string, which also prevents rebuilding until
		// resetCache nulls it.
		if (helper.callTypeFilter == null) {
			helper.callTypeFilter = "";
			boolean first = true;
			for (int i = 1; i < helper.callTypeFilters.length; i++) {
				if (helper.callTypeFilters[i]) {
					if (first) {
						helper.callTypeFilter += "type NOT IN (";
						first = false;
					} else {
						helper.callTypeFilter += ",";
					}
					helper.callTypeFilter += i;
				}
			}
			if (!first) {
				helper.callTypeFilter += ")";
			}
		}
		return helper.callTypeFilter;
	}

	// Builds and caches the clause excluding the message types flagged in smsTypeFilters
	static String getSmsTypeFilter(PhoneDataHelper helper) {
		// Unlike the call clause, this one starts with " AND " so it can be appended to an
		// existing selection; smsTypeFilters {false, false, true} gives " AND type NOT IN (2)".
		if (helper.smsTypeFilter == null) {
			helper.smsTypeFilter = "";
			boolean first = true;
			for (int i = 1; i < helper.smsTypeFilters.length; i++) {
				if (helper.smsTypeFilters[i]) {
					if (first) {
						helper.smsTypeFilter += " AND type NOT IN (";
						first = false;
					} else {
						helper.smsTypeFilter += ",";
					}
					helper.smsTypeFilter += i;
				}
			}
			if (!first) {
				helper.smsTypeFilter += ")";
			}
		}
		return helper.smsTypeFilter;
	}

	public abstract void playTone(int toneType, int duration);

	public final void setSpeedDial(int position, String number) {
		// Position runs from 2 to 9. Null clears the slot to an empty string; otherwise the
		// normalized number is stored, and commit writes the preference synchronously.
		if (number == null) {
			speedDials[position - 2] = "";
		} else {
			speedDials[position - 2] = normalizeNumber(number);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("sd" + position, speedDials[position - 2]);
		editor.commit();
	}

	final void initialize(ListBaseAdapter listener, boolean smsEnabled, int pageMode) {
		// Must run before resetCache, which dereferences callLogObserver. A failure while creating
		// the SMS observer is swallowed and leaves smsObserver as it was.
		this.listener = listener;
		this.smsEnabled = smsEnabled;
		this.pageMode = pageMode;
		this.callLogObserver = new CallLogCursor(this);
		if (smsEnabled) {
			try {
				this.smsObserver = new AddressCallCursor(this);
			} catch (Exception ex) {}
		}
		loadInBackground();
	}

	public final void updateSmsMode(boolean smsEnabled, int pageMode) {
		// Does nothing when neither setting changed. Otherwise it swaps the SMS observer, drops
		// the call details cache because SMS results feed it, and reloads.
		if (this.smsEnabled != smsEnabled || this.pageMode != pageMode) {
			if (smsEnabled) {
				try {
					smsObserver = new AddressCallCursorCopy(this);
				} catch (Exception ex) {}
			} else {
				smsObserver = null;
			}
			this.smsEnabled = smsEnabled;
			this.pageMode = pageMode;
			callDetailsCache = new HashMap();
			loadInBackground();
		}
	}

	public boolean callSpeedDial(int position) {
		// An empty slot returns false. A stored number whose contact lookup yields no number
		// clears the slot and also returns false. True means a dial was started.
		String number = speedDials[position - 2];
		if (!TextUtils.isEmpty(number)) {
			ContactNumber info = findContact(number);
			if (info != null && !TextUtils.isEmpty(info.number)) {
				dialNumber(info.number);
				return true;
			} else {
				setSpeedDial(position, null);
			}
		}
		return false;
	}

	public final CharSequence getDisplayLabel(int position) {
		// Out-of-range types, negatives included, give "unknown" instead of throwing.
		return position >= 0 && position < displayLabels.length ? displayLabels[position] : "unknown";
	}

	abstract String normalizeNumber(String value);

	public abstract void refresh();

	abstract void deleteCallLog(long id);

	public abstract void loadNumbers(PhoneNumber number);

	public abstract PhoneNumber getContactByNumber(String number);

	public final String getGroupName(long id) {
		if (groupNames == null) {
			TextItem[] names = loadGroups();
			// Checked again after loadGroups, so a cache set during that call is kept. Unknown
			// ids return null.
			if (groupNames == null) {
				groupNames = new HashMap();
				for (int i = 0; i < names.length; i++) {
					groupNames.put(names[i].id, names[i].text);
				}
			}
		}
		return (String)groupNames.get(id);
	}

	abstract String getContactKey(PhoneNumber entry);

	public abstract void createToneGenerator();

	public abstract ContactFilterSets loadContactDetails(String number);

	public abstract void releaseToneGenerator();

	public final void openCallDetail(long id) {
		activity.startActivity(getCallDetailIntent(id));
	}

	public final void openContact(PhoneNumber entry) {
		activity.startActivity(getContactIntent(entry));
	}

	public abstract String getLastOutgoingNumber();

	public final void openConversation(long id) {
		activity.startActivity(getConversationIntent(id));
	}

	/**
	 * Results are cached per contact key, each as a Contact holding the row _id, type and date.
	 */
	public final void fillCallDetails(PhoneNumber number) {
		// A cache hit copies the stored values into number and skips both queries.
		Contact callInfo = (Contact)callDetailsCache.get(getContactKey(number));
		if (callInfo != null) {
			number.lastLogId = callInfo.id;
			number.type = callInfo.type;
			number.date = callInfo.date;
		} else {
			Cursor cursor = null;
			try {
				// Matches the call log by the primary normalized number or by cached name, newest
				// first, and reads only the first row. A failing query leaves the cursor null and
				// the fields unchanged.
				cursor = activity.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, callLogProjection, Calls.NUMBER + " = ? OR " + Calls.CACHED_NAME + " = ?", new String[]{number.getPrimary().normalized, number.displayName}, Calls.DATE + " DESC");
			} catch (Exception ex) {}
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						number.lastLogId = cursor.getLong(0);
						number.type = cursor.getInt(1);
						number.date = cursor.getLong(2);
					}
				} catch (Exception ex) {
				} finally {
					cursor.close();
				}
			}
			if (smsEnabled) {
				try {
					cursor = activity.getContentResolver().query(smsUri, smsThreadProjection, "address" + " = ?", new String[]{number.getPrimary().normalized}, "date" + " DESC");
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								long date = cursor.getLong(2);
								// The newest SMS replaces the call result only when strictly
								// newer. Its type is shifted by 10 so message types stay apart
								// from call types, so SMS type 2 is stored as 12.
								if (number.date < date) {
									number.lastLogId = cursor.getLong(0);
									number.type = cursor.getInt(1) + 10;
									number.date = date;
								}
							}
						} catch (Exception ex) {
						} finally {
							cursor.close();
						}
					}
				} catch (Exception ex) {}
			}
			// The entry is cached even when no row matched, so the values number already held are
			// reused until the cache is cleared.
			callInfo = new Contact();
			callInfo.id = number.lastLogId;
			callInfo.type = number.type;
			callInfo.date = number.date;
			callDetailsCache.put(getContactKey(number), callInfo);
		}
	}

	public final void dialNumber(String number) {
		if (!TextUtils.isEmpty(number)) {
			number = number.trim();
			// Emergency numbers and codes with * or # that are not plain MMI codes go through the dialer
			boolean callable = !PhoneNumberUtils.isEmergencyNumber(number) && ((number.indexOf('#') < 0 && number.indexOf('*') < 0) || mmiPattern.matcher(number).matches());
			// Encoding runs after the check so * and # are tested in raw form; Uri.encode turns #
			// into %23 for the tel URI.
			number = Uri.encode(number);
			boolean autoCall = false;
			// ACTION_CALL places the call directly. If starting it throws, control falls through
			// to the dial intents.
			if (callable) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel://" + number));
				try {
					activity.startActivity(intent);
					autoCall = true;
				} catch (Exception ex) {}
			}
			if (!autoCall) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel://" + number));
				// Targets the platform contacts dialer by class name. If that start fails,
				// useDialtacts is cleared for this call and later ones.
				if (useDialtacts) {
					intent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
				}
				try {
					activity.startActivity(intent);
					autoCall = true;
				} catch (Exception ex) {
					useDialtacts = false;
				}
			}
			if (!autoCall) {
				// Final step, taken only when both earlier attempts failed: a plain dial intent
				// with no target class, and any exception here reaches the caller.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel://" + number));
				activity.startActivity(intent);
			}
		}
	}

	public final void openAddContact(String number) {
		activity.startActivity(getAddContactIntent(number));
	}

	public abstract AccountInfo[] getAccounts();

	public abstract void resetAccountFilter();

	abstract TextItem[] loadGroups();

	public final ContactNumber[] getSpeedDialContacts() {
		// Returns eight slots for keys 2 to 9. A slot is null when it is empty, and findContact
		// may also return null for a stored number.
		ContactNumber[] list = new ContactNumber[8];
		for (int i = 2; i <= 9; i++) {
			String number = speedDials[i - 2];
			if (!TextUtils.isEmpty(number)) {
				list[i - 2] = findContact(number);
			}
		}
		return list;
	}

	final void loadInBackground() {
		// Starts a CallLogLoadTask for this helper with no arguments.
		new CallLogLoadTask(this).execute((Object[])null);
	}

	public final void markCallsAsRead() {
		// The ContentValues are built once and reused. The update clears the new flag only on
		// missed calls still marked new.
		if (markReadValues == null) {
			markReadValues = new ContentValues(1);
			markReadValues.put(Calls.NEW, "0");
		}
		activity.getContentResolver().update(android.provider.CallLog.Calls.CONTENT_URI, markReadValues, Calls.TYPE + "=" + Calls.MISSED_TYPE + " AND " + Calls.NEW + "=1", null);
	}

	final void resetCache() {
		callTypeFilter = null;
		smsTypeFilter = null;
		callDetailsCache = new HashMap();
		// Dropping each observer's cursor and calling onChange makes it reload with the rebuilt
		// filters. The SMS observer is skipped when it is null, that is when SMS is off or its
		// creation failed.
		callLogObserver.cursor = null;
		callLogObserver.onChange(true);
		if (smsObserver != null) {
			smsObserver.cursor = null;
			smsObserver.onChange(true);
		}
	}
}
