/*
 * Runs a T9-style dialer screen: each keypad press types a character into a non-editable digits
 * field through a synthetic key event and adds a regex fragment for that key to the shared
 * SearchQuery, then re-runs the contact adapter's filter. With nothing typed, the dial button
 * switches between the call/SMS log (an ExpandableListView) and the contact list; with digits
 * typed, it dials them. Settings are copied into fields by loadPreferences in onCreate and again
 * when the settings screen returns with request code 2, after which only the parts that changed
 * are rebuilt. The PhoneDataHelper arrives through setDatabase and can be null until then, so
 * tone, refresh and preference code test it first. Trial mode refuses numbers that contain the
 * digit 1 until a stored registration code equals hashId of the device id.
 */
package eir.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.CharSequenceMenuListener;
import unnamed.ItemMenuListener;
import unnamed.ContactMenuListener;
import unnamed.CallLogAdapter;
import unnamed.SearchQuery;
import unnamed.DialerListAdapter;
import unnamed.ContactLoadTask;
import unnamed.ItemUpdateTask;
import unnamed.SpeedDialAdapter;
import unnamed.TextItem;
import unnamed.Contact;
import unnamed.ContactPhotoLoader;
import unnamed.PhoneDataHelper;
import unnamed.ContactFilterSets;
import unnamed.PhoneNumber;
import unnamed.PhoneNumberEntry;
import unnamed.FlingListener;
import unnamed.ToggleFavoriteListener;
import unnamed.RemoveCallListener;
import unnamed.BlockNumberListener;
import unnamed.MessageNumberListener;
import unnamed.DialerMenuItemListener;
import unnamed.MenuItemActionListener;
import unnamed.DismissDialogListener;
import unnamed.ResetAndDismissListener;
import unnamed.MultiChoiceSettingsListener;
import unnamed.ResetOnCancelListener;
import unnamed.GestureTouchListener;
import unnamed.DialerServiceConnection;
import unnamed.OpenWebsiteListener;
import unnamed.RegistrationConfirmListener;
import unnamed.CancelDialogListener;

/**
 * The activity registers itself as the click, long-click, scroll, item, group and child listener
 * for the keypad and both lists, so every callback dispatches on the view id or on which list is
 * visible.
 */
public class FastDialer extends Activity implements KeyEvent.Callback, View.OnClickListener,
     View.OnLongClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
    /**
     * Both flags are set in onCreate from the default display and only choose sizes in
     * computeTextSize. A screen is large when either side is at least 800 pixels and small when
     * either side is at most 240, so 240x320 counts as small and 480x800 as large.
     */
    private boolean largeScreen, smallScreen;

    /**
     * Key text size read from the first button in updateKeyButton's initial pass, so it holds the
     * last key read (key 9). It is the fallback for display mode 0 or unknown modes and is
     * restored on keys that show two rows.
     */
    private float textSize;

    /**
     * The app's vibration switch, plus the cached haptic method: 0 means not yet probed, and
     * giveFeedback settles it to 1, 2 or 3 on the first vibration and reuses that value on later
     * presses.
     */
    private boolean vibrate = false;
    private int hapticMode = 0;

    /**
     * When true, the "EN-ext" characters are added to every 2–9 pattern in pressDigit, so letters
     * outside plain A–Z also match those keys.
     */
    private boolean extendLatin = true;
    /**
     * A letterMap key such as "RU", or null when the preference is "NONE"; it selects the second
     * row of key labels and the extra letters in search patterns.
     */
    private String secondLanguage;
    /**
     * refreshContacts tests only "NAME" and "POP"; any other stored value sends false for both
     * sort flags.
     */
    private String contactsSort = "POP";
    private boolean displayCompany = false;

    /**
     * Replaced by loadPreferences with the highlight_color preference; onActivityResult compares
     * the old and new colour to decide whether the contact list must be redrawn.
     */
    private BackgroundColorSpan highlightSpan = new BackgroundColorSpan(0xFFA3C148);

    /**
     * Colours the second-language row on keys 2–9; a change of its colour makes onActivityResult
     * relabel all eight keys.
     */
    private ForegroundColorSpan secondRowSpan = new ForegroundColorSpan(0xFFFFC700);
    private boolean colorStarred = true;
    private int starredColor = 0xFFFFC700;
    private boolean abbrLabel = true;
    /**
     * gestureSensitivity is only handed out through its getter; toneLength is passed to playTone,
     * and 0 turns tones and the tone generator off; displayMode 0–3 picks how key labels are laid
     * out.
     */
    private int gestureSensitivity = 1000;
    private int toneLength = 100;
    private int displayMode = 1;
    private boolean altName = false;
    /**
     * When true, a tap in either list dials at once instead of opening the contact, the call
     * detail or the conversation.
     */
    private boolean callOnTap = false;
    private boolean hideDialpadOnScroll = false;
    private boolean clearAfterCall = false;
    private boolean digitsAsDial = true;
    private boolean searchNumbers = false;
    private boolean logTimeAbsolute = false;
    /**
     * startHidden hides the keypad at the end of onCreate; startContactList chooses whether the
     * contact list or the log is shown first.
     */
    private boolean startHidden = false;
    private boolean startContactList = false;
    private boolean showPhotos = true;

    /**
     * Set in onCreate from the configuration. In landscape the keypad cannot be hidden and key
     * icons sit above the text instead of to its left.
     */
    private boolean landscape = false;

    /**
     * Which list is shown while nothing is typed. The dial button then shows the other list's
     * icon, because pressing it with an empty field switches to that list.
     */
    private boolean showingLog;

    private ImageButton dialButton;
    private ImageButton deleteButton;
    private MenuItem newContactItem;
    private MenuItem filterItem;
    private ListView contactList;
    private ExpandableListView logList;
    private CallLogAdapter logAdapter;
    private DialerListAdapter contactAdapter;
    private Drawable callIcon;
    private Drawable contactsIcon;
    private Drawable logIcon;
    /**
     * One icon per key 2–9 at index key minus '2' (key '5' is index 3). The icons are taken from
     * the layout before any relabelling, so a key can get its icon back after a mode that removed
     * it.
     */
    private Drawable[] secondIcons = new Drawable[8];

    /**
     * Set whenever a call or speed dial is started; onResume resets it and applies the
     * clear-after-call setting.
     */
    private boolean needsRefresh = false;

    /**
     * Default second language, chosen once in the static initializer from the device locale and
     * used by loadPreferences when nothing is stored.
     */
    private static String language;
    /**
     * Maps a language key to eight strings for keys 2 to 9 in order. A key with the "-ext" suffix
     * holds extra characters that pressDigit appends after the base entry.
     */
    static final Map letterMap = new HashMap();

    /**
     * Indexed by digitMode: 0 normal entry, 1 wildcard after a long press on star, 2 number mode
     * after a long press on pound.
     */
    private Drawable[] digitsBackgrounds = new Drawable[3];
    /**
     * Pattern state shared with the filter. chars and words keep one entry per typed key,
     * wordCount says how many are in use, and enabled says whether a search pattern is active.
     */
    private SearchQuery digitState = new SearchQuery(this);

    private EditText digitsView;
    /**
     * Original background of the digits field, put back when the field is empty and not in number
     * mode.
     */
    private Drawable digitsBackground;

    private String voiceMailNumber;
    /**
     * trialAllowed stays true until a stored registration code matches in onCreate or disableTrial
     * is called; registrationChecked limits that check to once per activity instance.
     */
    private boolean trialAllowed = true;
    private boolean registrationChecked = false;

    /**
     * Reflection handles cached by onWindowFocusChanged, so the class lookups are repeated only
     * until they first succeed.
     */
    private Method getServiceMethod;
    private Method asInterfaceMethod;

    /**
     * Maps a phone number string to its PhoneNumber. It is replaced as a whole through
     * setContactMap, and log handling writes the latest log id, date and type into the cached
     * objects.
     */
    private Map contactMap = new HashMap();
    private PhoneDataHelper database;

    /**
     * 0 normal, 1 wildcard (star becomes ".*" in patterns), 2 number mode. The delete key resets
     * it to 0 when the pattern empties, and a long press on delete always resets it.
     */
    private int digitMode = 0;
    private GestureDetector.SimpleOnGestureListener gestureListener = new FlingListener(this);
    /**
     * Attached to every key and to the digits field. Both listeners receive the activity, so their
     * handlers can reach its state.
     */
    private View.OnTouchListener touchListener = new GestureTouchListener(this);

    private static final CharSequence defaultLabel = "r";

    /**
     * True only when bindService reported success, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean serviceBound = false;

    private ContactPhotoLoader photoLoader;

    private static final StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
    /**
     * One-pixel spans placed on the spaces between spread-out letters in setTwoLineText. Four
     * spans cover entries of up to five letters.
     */
    private static final AbsoluteSizeSpan[] spacerSpans = new AbsoluteSizeSpan[] {
        new AbsoluteSizeSpan(1),new AbsoluteSizeSpan(1),new AbsoluteSizeSpan(1),new AbsoluteSizeSpan(1)
    };
    /**
     * Per-letter size spans for setTwoLineText. Five entries match the five-letter limit of the
     * spacer array.
     */
    private static final AbsoluteSizeSpan[] sizeSpans = new AbsoluteSizeSpan[] {
        new AbsoluteSizeSpan(13),new AbsoluteSizeSpan(13),new AbsoluteSizeSpan(13),
        new AbsoluteSizeSpan(13),new AbsoluteSizeSpan(13)
    };

    /**
     * Static so that the static theme tests used by computeTextSize can read it. 10 is the default
     * and the one value for which onCreate applies no style.
     */
    private static int theme = 10;

    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable missedIcon;
    private Drawable sentIcon;
    private Drawable inboxIcon;
    private Drawable failedIcon;
    private Drawable draftsIcon;
    private Drawable smsIcon;

    private Drawable mobileIcon;
    private Drawable homeIcon;
    private Drawable companyIcon;
    private Drawable mainIcon;
    private Drawable carIcon;
    private Drawable faxIcon;
    private Drawable customIcon;

    private ServiceConnection serviceConnection = new DialerServiceConnection(this);

    public ContactPhotoLoader getPhotoLoader() {return photoLoader;}
    public Drawable getMissedIcon() {return missedIcon;}
    public Drawable getInboxIcon() {return inboxIcon;}
    public Drawable getSentIcon() {return sentIcon;}
    public Drawable getFailedIcon() {return failedIcon;}
    public Drawable getDraftsIcon() {return draftsIcon;}
    public Drawable getSmsIcon() {return smsIcon;}

    public Drawable getMobileIcon() {return mobileIcon;}
    public Drawable getCompanyIcon() {return companyIcon;}
    public Drawable getHomeIcon() {return homeIcon;}
    public Drawable getFaxIcon() {return faxIcon;}
    public Drawable getCarIcon() {return carIcon;}
    public Drawable getMainIcon() {return mainIcon;}
    public Drawable getCustomIcon() {return customIcon;}

    public Drawable getIncomingIcon() {return incomingIcon;}
    public Drawable getOutgoingIcon() {return outgoingIcon;}

    public void disableTrial() {trialAllowed = false;}
    public boolean isShowPhotos() {return showPhotos;}

    public static StyleSpan getBoldSpan() {return boldSpan;}
    public static CharSequence getDefaultLabel() {return defaultLabel;}

    public GestureDetector.SimpleOnGestureListener getGestureListener() {return gestureListener;}
    public boolean isColorStarred() {return colorStarred;}
    public int getStarredColor() {return starredColor;}
    public boolean isLogTimeAbsolute() {return logTimeAbsolute;}
    /**
     * Lets other classes report that a call was started, so onResume applies the clear-after-call
     * rule.
     */
    public void markNeedsRefresh() {needsRefresh = true;}
    public Map getContactMap() {return contactMap;}
    public void setContactMap(Map map) {contactMap = map;}
    public String getVoiceMailNumber() {return voiceMailNumber;}

    /**
     * Loads the contact's numbers, fills a spinner with "label: number" lines and shows the
     * speed-dial list, so one of these numbers can be put into a slot.
     */
    public void showSpeedDialDialog(PhoneNumber pn)
    {
        // A fresh one-slot array is set before loading, so no numbers from an earlier load appear
        // in the spinner.
        pn.entries = new PhoneNumberEntry[1];
        database.loadNumbers(pn);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.speed_dial_dialog);
        dialog.setTitle(R.string.speed_dial_title);
        TextView tv = (TextView)dialog.findViewById(R.id.sd_contactName);
        tv.setText(pn.displayName);
        Spinner s = (Spinner)dialog.findViewById(R.id.sd_phones);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The loop stops at the end of the array or at the first null slot, so loaded entries must
        // be packed from index 0.
        for (int i = 0; i < pn.entries.length && pn.entries[i] != null; i++) {
            adapter.add(pn.entries[i].label + ": " + pn.entries[i].number);
        }
        s.setAdapter(adapter);
        ListView speedDialList = (ListView)dialog.findViewById(R.id.sd_list);
        // The spinner and the contact are passed so the adapter can read which number was chosen;
        // the options-menu variant passes null for both.
        speedDialList.setAdapter(new SpeedDialAdapter(this, this, dialog, database.getSpeedDialContacts(), s, pn));
        dialog.show();
    }

    /**
     * Public entry point so other classes can reopen the registration dialog for a device id.
     */
    public void showRegistration(String deviceId)
    {
        showRegistrationDialog(deviceId);
    }

    /**
     * Builds a modal dialog with the device id, a numeric code field and a linked registration
     * address. The confirm listener receives both the raw id and its expected code, so it can
     * compare what was typed and store the result in the same preferences file.
     */
    private void showRegistrationDialog(final String deviceId)
    {
        // This is the same private preferences file that onCreate reads under "reg" to decide
        // whether the trial ends.
        final SharedPreferences sharedPrefs = getSharedPreferences("FastDialer",
            Context.MODE_PRIVATE);
        // The expected code is worked out once here and handed to the listener, instead of being
        // recomputed when the button is pressed.
        final String deviceIdHash = hashId(deviceId);
        final Context ctx = getApplicationContext();

        final EditText regField = new EditText(this);
        regField.setSingleLine();
        // Numeric input fits the codes, which are the decimal digit strings produced by hashId.
        regField.setInputType(InputType.TYPE_CLASS_NUMBER);

        TextView regWeb = new TextView(this);
        regWeb.setText(R.string.registration_link);
        Linkify.addLinks(regWeb, Linkify.WEB_URLS);
        regWeb.setTextSize(16);
        // OpenWebsiteListener handles taps on the whole text view, in addition to the links that
        // Linkify adds.
        regWeb.setOnClickListener(new OpenWebsiteListener(this));

        TextView regId = new TextView(ctx);
        regId.setText("ID: " + deviceId);
        regId.setTextSize(18);

        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(8, 2, 8, 0);
        ll.addView(regId);
        ll.addView(regField);
        ll.addView(regWeb);

        // setCancelable(false) stops the Back key from closing the dialog, so one of the two
        // buttons has to be pressed.
        new AlertDialog.Builder(this)
        .setTitle(R.string.title_registration_dialog)
        .setIcon(R.drawable.icon)
        .setView(ll)
        .setCancelable(false)
        .setPositiveButton(R.string.registration_button_ok,
            new RegistrationConfirmListener(this, regField, sharedPrefs, deviceIdHash, ctx, deviceId))
        .setNegativeButton(R.string.registration_button_cancel,
            new CancelDialogListener(this))
        .create()
        .show();
    }

    // Registration code expected for the given device id
    private static String hashId(String id)
    {
        // Wraps the id in fixed text on both sides, takes String.hashCode and its absolute value,
        // and returns that in decimal. The same id gives the same code on every run, which lets a
        // stored code be checked at start. A null id is joined in as the text "null".
        String s = "SALT_PREFIX " + id + " SALT_SUFFIX";
        int hash = Math.abs(s.hashCode());
        return String.valueOf(hash);
    }

    /**
     * Passes the list to ItemUpdateTask as its only parameter.
     */
    public void updateLog(List list) {new ItemUpdateTask(this).execute(new List[]{list});}
    /**
     * Does nothing until database is set. The six flags are, in order: false, displayCompany,
     * whether contactsSort is "NAME", whether it is "POP", true, and altName. With the default
     * "POP", the third flag is false and the fourth is true.
     */
    public void refreshContacts() {
        if (database != null)
            new ContactLoadTask(this).execute(new Boolean[]{false, displayCompany, "NAME".equals(contactsSort), "POP".equals(contactsSort), true, altName});
    }

    /**
     * Plays a tone and, if enabled, a vibration for a key press. The tone needs toneLength above
     * 0, a database and a non-negative code. Callers pass ToneGenerator constants, so a negative
     * code lets a caller skip the tone and still vibrate.
     */
    public void giveFeedback(int code, View view) {
        if (toneLength > 0 && database != null && code >= 0)
            database.playTone(code, toneLength);
        if (vibrate) {
            switch (hapticMode) {
                case 1:
                    // FLAG_IGNORE_GLOBAL_SETTING makes the view vibrate even when system-wide
                    // haptic feedback is off, so only the app's own vibrate setting controls it.
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    break;
                case 2:
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    break;
                case 3:
                    // Exceptions from the vibrator are swallowed, so a failed pulse does not break
                    // key handling.
                    try {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    // First use probes in order: VIRTUAL_KEY, then LONG_PRESS, then a 1 ms
                    // Vibrator pulse. performHapticFeedback returns false when the view did not
                    // perform it, which moves the probe to the next method. The first one that
                    // works is cached in hapticMode.
                    if (view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING))
                        hapticMode = 1;
                    else if (view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING))
                        hapticMode = 2;
                    else {
                        hapticMode = 3;
                        try {
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }
    }

    public PhoneDataHelper getDatabase()
    {
        return database;
    }

    public void setDatabase(PhoneDataHelper helper)
    {
        database = helper;
    }

    public boolean isCallOnTap()
    {
        return callOnTap;
    }

    public boolean isSearchNumbers()
    {
        return searchNumbers;
    }

    public int getToneLength()
    {
        return toneLength;
    }

    public int getGestureSensitivity()
    {
        return gestureSensitivity;
    }

    public int getDigitMode()
    {
        return digitMode;
    }

    public SearchQuery getDigitState()
    {
        return digitState;
    }

    public BackgroundColorSpan getHighlightSpan()
    {
        return highlightSpan;
    }

    public DialerListAdapter getContactAdapter()
    {
        return contactAdapter;
    }

    public CallLogAdapter getLogAdapter()
    {
        return logAdapter;
    }

    public boolean isAbbrLabel() {return abbrLabel;}

    public ExpandableListView getLogList()
    {
        return logList;
    }

    /**
     * Updates the search pattern for one key. 'd' removes the last word; any other character
     * appends one regex fragment, up to 29 words, and presses beyond that leave the pattern
     * unchanged. In both cases the contact filter runs again.
     */
    private void pressDigit(char dtmf)
    {
        // A delete marks the pattern as not enabled even if words remain, and wordCount never goes
        // below zero.
        if (dtmf == 'd') {
            if (digitState.wordCount > 0) {
                digitState.wordCount--;
            }
            digitState.enabled = false;
            digitState.dialer.updateViews();
        } else {
            // The 29-word limit keeps wordCount between 0 and 29. The digit was already typed into
            // the field by sendKeyEvent, so the field can grow past the pattern.
            if (digitState.wordCount < 29) {
                digitState.chars[digitState.wordCount] = dtmf;
                CharSequence[] words = digitState.words;
                int wc = digitState.wordCount;
                StringBuilder sb = new StringBuilder();
                // Keys 2–9 become a character class: the digit, its "EN" letters in upper and
                // lower case, then the optional extras. For '2', with extendLatin off and
                // secondLanguage "RU", the result is "[2ABCabc" followed by RU entry 0, RU-ext
                // entry 0 and "]". The index is the key minus '2', so '9' reads entry 7.
                if ((dtmf >= '2') && (dtmf <= '9')) {
                    String[] local = (String[]) letterMap.get("EN");
                    sb.append('[').append(dtmf).append(local[(dtmf - '2')]).append(local[(dtmf - '2')].toLowerCase());
                    if (digitState.dialer.extendLatin)
                        sb.append(((String[]) letterMap.get("EN-ext"))[(dtmf - '2')]);
                    if (digitState.dialer.secondLanguage != null) {
                        sb.append(((String[]) letterMap.get(digitState.dialer.secondLanguage))[(dtmf - '2')]);
                        // "-ext" lists are optional; a language without one adds only its base
                        // entry.
                        String[] local2 = (String[]) letterMap.get(digitState.dialer.secondLanguage + "-ext");
                        if (local2 != null)
                            sb.append(local2[(dtmf - '2')]);
                    }
                    sb.append(']');
                } else if ((dtmf == '1') || (dtmf == '#') || (dtmf == ',') || (dtmf == ';'))
                    sb.append(dtmf);
                else if (dtmf == '*') {
                    // In wildcard mode star becomes ".*" and matches any run of characters;
                    // otherwise the class matches a literal star.
                    if (digitState.dialer.digitMode == 1)
                        sb.append(".*");
                    else
                        sb.append("[*]");
                } else if (dtmf == '+')
                    sb.append("[+]");
                else if (dtmf == '0')
                    sb.append("[0.',\u2019\u2018 ]");
                words[wc] = sb.toString();
                digitState.enabled = true;
                digitState.wordCount += 1;
                digitState.dialer.updateViews();
            }
        }
        // Sits after both branches, so a delete refilters too; the filter is handed a null
        // constraint.
        contactAdapter.getFilter().filter(null);
    }

    /**
     * Fills letterMap once, when the class loads, and then picks the default second language.
     */
    static
    {
        // "EN" is the base of every 2–9 pattern and the English row of key labels. The other keys
        // are read only when chosen as secondLanguage, or through its "-ext" suffix.
        letterMap.put("EN",
        new String[] {
            "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"
        });
        letterMap.put("EN-ext",
        new String[] {
            "\u00c6\u00e6\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u0100\u0101\u0102\u0103\u0104\u0105\u01cd\u01ce\u01de\u01df\u01e0\u01e1\u01fa\u01fb\u0200\u0201\u0202\u0203\u0226\u0227\u1e00\u1e01\u1ea0\u1ea1\u1ea2\u1ea3\u1ea4\u1ea5\u1ea6\u1ea7\u1ea8\u1ea9\u1eaa\u1eab\u1eac\u1ead\u1eae\u1eaf\u1eb0\u1eb1\u1eb2\u1eb3\u1eb4\u1eb5\u1eb6\u1eb7\u212b\u1e02\u1e03\u1e04\u1e05\u1e06\u1e07\u00c7\u00e7\u0106\u0107\u0108\u0109\u010a\u010b\u010c\u010d\u1e08\u1e09",
            "\u00d0\u00f0\u0111\u010e\u010f\u1e0a\u1e0b\u1e0c\u1e0d\u1e0e\u1e0f\u1e10\u1e11\u1e12\u1e13\u00c8\u00c9\u00ca\u00cb\u00e8\u00e9\u00ea\u00eb\u0112\u0113\u0114\u0115\u0116\u0117\u0118\u0119\u011a\u011b\u0204\u0205\u0206\u0207\u0228\u0229\u1e14\u1e15\u1e16\u1e17\u1e18\u1e19\u1e1a\u1e1b\u1e1c\u1e1d\u1eb8\u1eb9\u1eba\u1ebb\u1ebc\u1ebd\u1ebe\u1ebf\u1ec0\u1ec1\u1ec2\u1ec3\u1ec4\u1ec5\u1ec6\u1ec7\u1e1e\u1e1f",
            "\u0126\u0127\u0131\u011c\u011d\u011e\u011f\u0120\u0121\u0122\u0123\u01e6\u01e7\u01f4\u01f5\u1e20\u1e21\u0124\u0125\u021e\u021f\u1e22\u1e23\u1e24\u1e25\u1e26\u1e27\u1e28\u1e29\u1e2a\u1e2b\u1e96\u00cc\u00cd\u00ce\u00cf\u00ec\u00ed\u00ee\u00ef\u0128\u0129\u012a\u012b\u012c\u012d\u012e\u012f\u0130\u01cf\u01d0\u0208\u0209\u020a\u020b\u1e2c\u1e2d\u1e2e\u1e2f\u1ec8\u1ec9\u1eca\u1ecb",
            "\u0134\u0135\u01f0\u0136\u0137\u01e8\u01e9\u1e30\u1e31\u1e32\u1e33\u1e34\u1e35\u212a\u0139\u013a\u013b\u013c\u013d\u013e\u1e36\u1e37\u1e38\u1e39\u1e3a\u1e3b\u1e3c\u1e3d\u0141\u0142",
            "\u0152\u0153\u1e3e\u1e3f\u1e40\u1e41\u1e42\u1e43\u00d1\u00f1\u0143\u0144\u0145\u0146\u0147\u0148\u01f8\u01f9\u1e44\u1e45\u1e46\u1e47\u1e48\u1e49\u1e4a\u1e4b\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8\u00f2\u00f3\u00f4\u00f5\u00f6\u00f8\u014c\u014d\u014e\u014f\u0150\u0151\u01a0\u01a1\u01d1\u01d2\u01ea\u01eb\u01ec\u01ed\u020c\u020d\u020e\u020f\u022a\u022b\u022c\u022d\u022e\u022f\u0230\u0231\u1e4c\u1e4d\u1e4e\u1e4f\u1e50\u1e51\u1e52\u1e53\u1ecc\u1ecd\u1ece\u1ecf\u1ed0\u1ed1\u1ed2\u1ed3\u1ed4\u1ed5\u1ed6\u1ed7\u1ed8\u1ed9\u1eda\u1edb\u1edc\u1edd\u1ede\u1edf\u1ee0\u1ee1\u1ee2\u1ee3",
            "\u1e54\u1e55\u1e56\u1e57\u0154\u0155\u0156\u0157\u0158\u0159\u0210\u0211\u0212\u0213\u1e58\u1e59\u1e5a\u1e5b\u1e5c\u1e5d\u1e5e\u1e5f\u00df\u015a\u015b\u015c\u015d\u015e\u015f\u0160\u0161\u0218\u0219\u1e60\u1e61\u1e62\u1e63\u1e64\u1e65\u1e66\u1e67\u1e68\u1e69",
            "\u0162\u0163\u0164\u0165\u021a\u021b\u1e6a\u1e6b\u1e6c\u1e6d\u1e6e\u1e6f\u1e70\u1e71\u1e97\u00d9\u00da\u00db\u00dc\u00f9\u00fa\u00fb\u00fc\u0168\u0169\u016a\u016b\u016c\u016d\u016e\u016f\u0170\u0171\u0172\u0173\u01af\u01b0\u01d3\u01d4\u01d5\u01d6\u01d7\u01d8\u01d9\u01da\u01db\u01dc\u0214\u0215\u0216\u0217\u1e72\u1e73\u1e74\u1e75\u1e76\u1e77\u1e78\u1e79\u1e7a\u1e7b\u1ee4\u1ee5\u1ee6\u1ee7\u1ee8\u1ee9\u1eea\u1eeb\u1eec\u1eed\u1eee\u1eef\u1ef0\u1ef1\u1e7c\u1e7d\u1e7e\u1e7f",
            "\u00de\u00fe\u0174\u0175\u1e80\u1e81\u1e82\u1e83\u1e84\u1e85\u1e86\u1e87\u1e88\u1e89\u1e98\u1e8a\u1e8b\u1e8c\u1e8d\u00dd\u00fd\u00ff\u0176\u0177\u0178\u0232\u0233\u1e8e\u1e8f\u1e99\u1ef2\u1ef3\u1ef4\u1ef5\u1ef6\u1ef7\u1ef8\u1ef9\u0179\u017a\u017b\u017c\u017d\u017e\u1e90\u1e91\u1e92\u1e93\u1e94\u1e95"
        });
        letterMap.put("RU",
            new String[] {
            "\u0410\u0411\u0412\u0413", "\u0414\u0415\u0401\u0416\u0417", "\u0418\u0419\u041a\u041b", "\u041c\u041d\u041e\u041f", "\u0420\u0421\u0422\u0423", "\u0424\u0425\u0426\u0427", "\u0428\u0429\u042a\u042b", "\u042c\u042d\u042e\u042f"
        });
        letterMap.put("RU-ext",
        new String[] {
            "\u0430\u0431\u0432\u0433", "\u0434\u0435\u0451\u0436\u0437", "\u0438\u0439\u043a\u043b", "\u043c\u043d\u043e\u043f", "\u0440\u0441\u0442\u0443", "\u0444\u0445\u0446\u0447", "\u0448\u0449\u044a\u044b", "\u044c\u044d\u044e\u044f"
        });
        letterMap.put("HE",
        new String[] {
            "\u05d3\u05d4\u05d5", "\u05d0\u05d1\u05d2", "\u05de\u05e0", "\u05d9\u05db\u05dc", "\u05d6\u05d7\u05d8", "\u05e8\u05e9\u05ea", "\u05e6\u05e7", "\u05e1\u05e2\u05e4"
        });
        letterMap.put("HE-ext",
        new String[] {
            "", "\u05d1\u05bc", "\u05dd\u05df", "\u05db\u05bc\u05da", "", "\u05ea\u05bc", "\u05e5", "\u05e3\u05e4\u05bc"
        });
        letterMap.put("EL",
        new String[] {
            "\u0391\u0392\u0393", "\u0394\u0395\u0396", "\u0397\u0398\u0399", "\u039a\u039b\u039c", "\u039d\u039e\u039f", "\u03a0\u03a1\u03a3", "\u03a4\u03a5\u03a6", "\u03a7\u03a8\u03a9"
        });
        letterMap.put("EL-ext",
        new String[] {
            "\u03b1\u03ac\u0386\u03b2\u03b3", "\u03b4\u03b5\u0388\u03ad\u03b6", "\u03b7\u03ae\u03b8\u03b9\u03af\u03ca\u0390", "\u03ba\u03bb\u03bc", "\u03bd\u03be\u03bf\u03cc\u038c", "\u03c0\u03c1\u03c3\u03c2", "\u03c4\u038e\u03c5\u03cd\u03cb\u03b0\u03c6", "\u03c7\u03c8\u03c9\u03ce\u038f"
        });
        letterMap.put("AR",
        new String[] {
            "\u0628\u062a\u0629\u062b", "\u0627\u0621", "\u0633\u0634\u0635\u0636", "\u062f\u0630\u0631\u0632", "\u062c\u062d\u062e", "\u0646\u0647\u0648\u064a", "\u0641\u0642\u0643\u0644\u0645", "\u0637\u0638\u0639\u063a"
        });
        letterMap.put("AR-ext",
            new String[] {
            "\ufe8f\ufe90\ufe92\ufe91\ufe95\ufe96\ufe98\ufe97\ufe93\ufe94\ufe95\ufe96\ufe98\ufe97", "\ufe8d\ufe8e\u0622\u0623\u0625\ufe81\ufe82", "\ufeb1\ufeb2\ufeb4\ufeb3\u0feb5\ufeb6\ufeb8\ufeb7\ufeb9\ufeba\ufebc\ufebb\ufebd\ufebe\ufec0\ucebf", "\ufea9\ufeaa\ufeab\ufeac\ufead\ufeae\ufeaf\ufeb0", "\ufe9d\ufe9e\ufea0\ufe9f\ufea1\ufea2\ufea4\ufea3\ufea5\ufea6\ufea8\ufea7", "\ufee5\ufee6\ufee8\ufee7\ufee9\ufeea\ufeec\ufeeb\ufeed\ufeee\u0624\ufef1\ufef2\ufef4\ufef3\u0626", "\ufed1\ufed2\ufed4\ufed3\ufed5\ufed6\ufed8\ufed7\ufed9\ufeda\ufedc\ufedb\ufedd\ufede\ufee0\ufedf\ufee1\ufee2\ufee4\ufee3", "\ufec1\ufec2\ufec4\ufec3\ufec5\ufec6\ufec8\ufec7\ufec9\ufeca\ufecc\ufecb\ufecd\ufece\ufed0\ufecf"
        });
        letterMap.put("BG",
        new String[]{
            "\u0410\u0411\u0412\u0413", "\u0414\u0415\u0416\u0417", "\u0418\u0419\u041a\u041b", "\u041c\u041d\u041e\u041f", "\u0420\u0421\u0422\u0423", "\u0424\u0425\u0426\u0427", "\u0428\u0429\u042a\u042c", "\u042e\u042f"
        });
        letterMap.put("BG-ext",
        new String[]{
            "\u0430\u0431\u0432\u0433", "\u0434\u0435\u0436\u0437", "\u0438\u0439\u043a\u043b", "\u043c\u043d\u043e\u043f", "\u0440\u0441\u0442\u0443", "\u0444\u0445\u0446\u0447", "\u0448\u0449\u044a\u044c", "\u044e\u044f"
       });
        letterMap.put("RS",
        new String[] {
            "\u0410\u0411\u0412", "\u0413\u0414\u0402\u0415", "\u0416\u0417\u0418", "\u0408\u041a\u041b\u0409", "\u041c\u041d\u040a\u041e", "\u041f\u0420\u0421\u0422", "\u040b\u0423\u0424\u0425", "\u0426\u0427\u040f\u0428"
        });
        letterMap.put("RS-ext",
        new String[] {
            "\u0430\u0431\u0432", "\u0433\u0434\u0452\u0435", "\u0436\u0437\u0455\u0455\u0438", "\u0458\u043a\u043b\u0459", "\u043c\u043d\u045a\u043e", "\u043f\u0440\u0441\u0442", "\u045b\u0443\u0444\u0445", "\u0446\u0447\u045f\u0448"
        });
        letterMap.put("MK",
        new String[] {
            "\u0410\u0411\u0412", "\u0413\u0414\u0403\u0415", "\u0416\u0417\u0405\u0418", "\u0408\u041a\u041b\u0409", "\u041c\u041d\u040a\u041e", "\u041f\u0420\u0421\u0422", "\u040c\u0423\u0424\u0425", "\u0426\u0427\u040f\u0428"
        });
        letterMap.put("MK-ext",
        new String[] {
            "\u0430\u0431\u0432", "\u0433\u0434\u0453\u0435", "\u0436\u0437\u0455\u0438", "\u0458\u043a\u043b\u0459", "\u043c\u043d\u045a\u043e", "\u043f\u0440\u0441\u0442", "\u045c\u0443\u0444\u0445", "\u0446\u0447\u045f\u0448"
        });
        letterMap.put("UA",
        new String[] {
            "\u0410\u0411\u0412\u0413", "\u0414\u0415\u0416\u0417", "\u0406\u0407\u041a\u041b", "\u041c\u041d\u041e\u041f", "\u0420\u0421\u0422\u0423", "\u0424\u0425\u0426\u0427", "\u0428\u0429\u0418\u0419", "\u042c\u0404\u042e\u042f"
        });
        letterMap.put("UA-ext",
        new String[] {
            "\u0430\u0431\u0432\u0433\u0490\u0491", "\u0434\u0435\u0436\u0437", "\u0456\u0457\u043a\u043b", "\u043c\u043d\u043e\u043f", "\u0440\u0441\u0442\u0443", "\u0444\u0445\u0446\u0447", "\u0448\u0449\u0438\u0439", "\u044c\u0454\u044e\u044f"
        });
        letterMap.put("BE",
        new String[] {
            "\u0410\u0411\u0412\u0413", "\u0414\u0415\u0401\u0416\u0417", "\u0406\u0418\u0419\u041a\u041b", "\u041c\u041d\u041e\u041f", "\u0420\u0421\u0422\u0423\u040e", "\u0424\u0425\u0426\u0427", "\u0428\u0429\u042a\u042b", "\u042c\u042d\u042e\u042f"
        });
        letterMap.put("BE-ext",
        new String[] {
            "\u0430\u0431\u0432\u0433", "\u0434\u0435\u0451\u0436\u0437", "\u0456\u0438\u0439\u043a\u043b", "\u043c\u043d\u043e\u043f", "\u0440\u0441\u0442\u0443\u045e", "\u0444\u0445\u0446\u0447", "\u0448\u0449\u044a\u044b", "\u044c\u044d\u044e\u044f"
        });
        // The locale language is upper-cased and looked up as a key. For example "el" gives "EL",
        // which exists, so EL becomes the default; "en", or a code with no entry such as "sr" (the
        // table uses "RS"), falls back to "RU".
        String lang = Locale.getDefault().getLanguage().toUpperCase();
        if (("EN".equals(lang)) || (!letterMap.containsKey(lang)))
            language = "RU";
        else
            language = lang;
    }

    /**
     * -1 until formatNumber is first called; after that, the format type of the default locale is
     * cached for every later call.
     */
    private static int formatType = -1;
    /**
     * A single builder is shared by all calls and cleared at the start of each.
     */
    private static final SpannableStringBuilder numberBuilder = new SpannableStringBuilder();

    /**
     * Returns "" for null or empty input. Otherwise PhoneNumberUtils formats the digits in place
     * inside the shared builder, using the cached format type, and a copy of the result is
     * returned.
     */
    public static String formatNumber(String num)
    {
        if (TextUtils.isEmpty(num))
            num = "";
        else {
            if (formatType == -1)
                formatType = PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault());
            numberBuilder.clear();
            numberBuilder.append(num);
            PhoneNumberUtils.formatNumber(numberBuilder, formatType);
            num = numberBuilder.toString();
        }
        return num;
    }

    /**
     * Sends only a key-down event straight to the digits field, so the field edits its own text
     * without an input method; its input type is TYPE_NULL.
     */
    private void sendKeyEvent(int code)
    {
        KeyEvent evt = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        digitsView.onKeyDown(code, evt);
    }

    /**
     * Links click and touch handling to this activity. Every key except the dial button also gets
     * a long-click handler, because onLongClick has no case for the dial button.
     */
    private void setupButton(int id)
    {
        View b = findViewById(id);
        b.setOnClickListener(this);
        b.setOnTouchListener(touchListener);
        if (id != R.id.dialButton)
            b.setOnLongClickListener(this);
    }

    /**
     * Chooses the key label size for displayMode. Modes 2 and 3 depend on language and theme; mode
     * 1 also depends on screen class and orientation; any other mode returns the captured
     * textSize. Example: mode 1, "RU", portrait, theme 10, normal screen. RU is not a default
     * language, it is in the double-row group, the screen is not landscape, and theme 10 is dark,
     * so the size is 18.
     */
    private float computeTextSize()
    {
        float ts = 29;
        switch (displayMode) {
            case 2:
                // For Arabic, mode 2 gives 19 on dark themes and 15 on all others.
                if (usesDefaultLanguage())
                    ts = largeScreen ? 22 : 24;
                else
                    ts = "AR".equals(secondLanguage) ? (isDarkTheme() ? 19 : 15) : 19;
                break;
            case 3:
                if (usesDefaultLanguage())
                    ts = largeScreen ? 29 : 30;
                else
                    ts = "AR".equals(secondLanguage) ? (isDarkTheme() ? 23 : 17) : 23;
                break;
            case 1:
                if (usesDefaultLanguage()) {
                    if (isLightTheme())
                        ts = largeScreen ? 29 : (smallScreen ? 17 : 19.9f);
                    else if (isDarkTheme())
                        ts = largeScreen ? 34 : (smallScreen ? 17 : 21);
                    else
                        ts = largeScreen ? 29 : (smallScreen ? 17 : 19.9f);
                } else {
                    // These three languages have their own size table, split first by orientation
                    // and then by theme.
                    boolean doubleRow = "RU".equals(secondLanguage) || "UA".equals(secondLanguage) || "BE".equals(secondLanguage);
                    if (doubleRow) {
                        if (landscape) {
                            if (isLightTheme())
                                ts = largeScreen ? 21 : (smallScreen ? 11.9f : 15);
                            else if (isDarkTheme())
                                ts = largeScreen ? 27 : (smallScreen ? 14 : 17);
                            else
                                ts = largeScreen ? 22.9f : (smallScreen ? 11.9f : 15.9f);
                        } else {
                            if (isLightTheme())
                                ts = largeScreen ? 27 : (smallScreen ? 14 : 18);
                            else if (isDarkTheme())
                                ts = largeScreen ? 29 : (smallScreen ? 14 : 18);
                            else
                                ts = largeScreen ? 27 : (smallScreen ? 14 : 18);
                        }
                    } else if (landscape) {
                        if (isLightTheme())
                            ts = largeScreen ? 24 : (smallScreen ? 12.9f : 16);
                        else if (isDarkTheme())
                            ts = largeScreen ? 27 : (smallScreen ? 15 : 18);
                        else
                            ts = largeScreen ? 24 : (smallScreen ? 12.9f : 16);
                    } else {
                        if (isLightTheme())
                            ts = largeScreen ? 27 : (smallScreen ? 15 : 18);
                        else if (isDarkTheme())
                            ts = largeScreen ? 29 : (smallScreen ? 16 : 18);
                        else
                            ts = largeScreen ? 27 : (smallScreen ? 16 : 18);
                    }
                }
                break;
            // Mode 0, or any value outside 1–3, keeps the size taken from the layout.
            default:
                ts = textSize;
                break;
        }
        return ts;
    }

    /**
     * Applies the trial check to the normalized form of the contact's primary number.
     */
    public boolean isEntryAllowed(PhoneNumber pn)
    {
        return checkTrialLimit(pn.getPrimary().normalized);
    }

    /**
     * During the trial, any number that contains the digit 1 is refused with a toast: "5551234" is
     * refused and "5552340" passes. A null number passes, and once trialAllowed is false every
     * number passes.
     */
    public boolean checkTrialLimit(String number)
    {
        boolean allowed = true;
        if (trialAllowed && number != null && number.indexOf('1') >= 0) {
            allowed = false;
            Toast.makeText(getApplicationContext(), R.string.trial_limitation_popup, Toast.LENGTH_LONG).show();
        }
        return allowed;
    }

    /**
     * Puts a space between the letters of secondLang and joins that row with engLang on two lines,
     * returning the start and end of the spaced row. Example, mode 0, "ABC" and four letters: the
     * spaced row has 7 chars, the text is "ABC\n" plus that row, bounds are {4, 11}, spacer spans
     * sit at 5, 7 and 9, and size spans at 4, 6, 8 and 10.
     */
    private int[] setTwoLineText(Button b, String secondLang, String engLang)
    {
        StringBuilder sb;
        int len;

        len = secondLang.length();
        sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0)
                sb.append(" ");
            sb.append(secondLang.charAt(i));
        }

        String res = sb.toString();
        int[] bounds = new int[2];
        int offset = 0;

        // Mode 1 puts the spaced row first, giving bounds {0, 7} in the example. In modes 2 and 3
        // neither case runs, so the null engLang from updateKeyButton is never used, bounds stay
        // {0, 0} and only spacer spans are set.
        switch (displayMode) {
            case 0:
                res = engLang + "\n" + res;
                bounds[0] = (engLang.length() + 1);
                bounds[1] = (res.length());
                offset = bounds[0];
                break;
            case 1:
                bounds[0] = 0;
                bounds[1] = res.length();
                res = res + "\n" + engLang;
                break;
        }

        b.setText(res, TextView.BufferType.SPANNABLE);
        Spannable spn = (Spannable)b.getText();
        // Each spacer covers the space that follows letter i-1; offset moves the spans past the
        // English row when that row comes first.
        for (int i = 1; i < len; i++)
            spn.setSpan(spacerSpans[(i - 1)], i * 2 - 1 + offset, i * 2 + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if ((displayMode == 1) || (displayMode == 0)) {
            for (int i = 0; i < len; i++)
                spn.setSpan(sizeSpans[i], i * 2 + offset, i * 2 + 1 + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return bounds;
    }

    /**
     * Sets the label, size and icon of one key from 2 to 9. With initial true it also records the
     * layout's text size and icon and attaches listeners; later calls reuse those and only
     * invalidate the button.
     */
    private void updateKeyButton(int id, char dg, boolean initial)
    {
        Button b = (Button)findViewById(id);
        int bs = 0;
        int be = 0;
        if (initial) {
            textSize = b.getTextSize();
            // The icon is read from the top slot in landscape and the left slot in portrait, the
            // same slots it is put back into below.
            if (landscape)
                secondIcons[(dg - '2')] = b.getCompoundDrawables()[1];
            else {
                secondIcons[(dg - '2')] = b.getCompoundDrawables()[0];
            }
        }
        String engLang = ((String[])letterMap.get("EN"))[(dg - '2')];
        b.setTextSize(computeTextSize());

        // Three layouts: a second language in modes 0 or 1 gives two rows; modes 2 and 3 show only
        // the second language; no second language shows the English letters.
        if (secondLanguage != null) {
            if ((displayMode != 2) && (displayMode != 3)) {
                // Two-row labels use the size from the layout; in mode 1 the second-language row
                // gets its own computed size further down.
                b.setTextSize(textSize);
                if (landscape)
                    b.setCompoundDrawables(null, secondIcons[(dg - '2')], null, null);
                else {
                    b.setCompoundDrawables(secondIcons[(dg - '2')], null, null, null);
                }
                String secondLang = ((String[])letterMap.get(secondLanguage))[(dg - '2')];
                if ("AR".equals(secondLanguage)) {
                    int[] bounds = setTwoLineText(b, secondLang, engLang);
                    bs = bounds[0];
                    be = bounds[1];
                } else {
                    // Example for key '2' with RU in mode 1: the text is the four RU letters, a
                    // newline, then "ABC", and the coloured span covers 0–4. In mode 0 the English
                    // row comes first, and the span starts at the newline, index 3.
                    if (displayMode == 1) {
                        bs = 0;
                        be = secondLang.length();
                        secondLang = secondLang + "\n" + engLang;
                    } else {
                        bs = engLang.length();
                        secondLang = engLang + "\n" + secondLang;
                        be = secondLang.length();
                    }
                    b.setText(secondLang, TextView.BufferType.SPANNABLE);
                }
                Spannable spn = (Spannable)b.getText();
                spn.setSpan(secondRowSpan, bs, be, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Arabic rows already carry per-letter size spans from setTwoLineText, so the
                // row-wide size span is added only for other languages.
                if ((displayMode == 1) && (!"AR".equals(secondLanguage))) {
                    spn.setSpan(new AbsoluteSizeSpan((int)computeTextSize()), bs, be, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                String secondLang = ((String[])letterMap.get(secondLanguage))[(dg - '2')];
                if ("AR".equals(secondLanguage))
                    setTwoLineText(b, secondLang, null);
                else {
                    b.setText(secondLang, TextView.BufferType.NORMAL);
                }
                // Mode 2 keeps the key icon and mode 3 removes it.
                if (displayMode == 2)
                    if (landscape)
                        b.setCompoundDrawables(null, secondIcons[(dg - '2')], null, null);
                    else
                        b.setCompoundDrawables(secondIcons[(dg - '2')], null, null, null);
                else
                    b.setCompoundDrawables(null, null, null, null);
            }
        } else {
            b.setText(engLang, TextView.BufferType.NORMAL);
            // English-only labels keep the icon in every mode except 3.
            if (displayMode == 3)
                b.setCompoundDrawables(null, null, null, null);
            else if (landscape)
                b.setCompoundDrawables(null, secondIcons[(dg - '2')], null, null);
            else
                b.setCompoundDrawables(secondIcons[(dg - '2')], null, null, null);
        }
        if (initial) {
            b.setOnClickListener(this);
            b.setOnLongClickListener(this);
            b.setOnTouchListener(touchListener);
        } else {
            b.invalidate();
        }
    }

    /**
     * Light themes are 0, 1 and 3. Themes 5 to 9 are neither light nor dark, so computeTextSize
     * uses its third branch for them.
     */
    private static boolean isLightTheme() {
        return (theme == 0) || (theme == 1) || (theme == 3);
    }

    /**
     * Dark themes are 2, 4, 10 and every value from 11 up.
     */
    private static boolean isDarkTheme()
    {
        return (theme == 2) || (theme == 4) || (theme == 10) || (theme >= 11);
    }

    /**
     * These cases use the size tables shared with the no-second-language layout in
     * computeTextSize.
     */
    private boolean usesDefaultLanguage() {
        return (secondLanguage == null) || ("EL".equals(secondLanguage)) || ("HE".equals(secondLanguage));
    }

    /**
     * Copies every setting from the default preferences into fields, with each field's current
     * value as the default. Numeric settings are stored as strings and parsed with
     * Integer.parseInt.
     */
    private void loadPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        vibrate = prefs.getBoolean("enable_vibration", vibrate);
        highlightSpan = new BackgroundColorSpan(prefs.getInt("highlight_color", highlightSpan.getBackgroundColor()));
        extendLatin = prefs.getBoolean("extend_latin", extendLatin);
        secondLanguage = prefs.getString("second_language", null);
        // When nothing is stored, the locale default is saved so the settings screen shows it.
        // "NONE" becomes null, and "GR" and "SR" become the table keys "EL" and "RS".
        if (secondLanguage == null) {
            secondLanguage = language;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("second_language", secondLanguage);
            editor.commit();
        } else if ("NONE".equals(secondLanguage))
            secondLanguage = null;
        else if ("GR".equals(secondLanguage))
            secondLanguage = "EL";
        else if ("SR".equals(secondLanguage))
            secondLanguage = "RS";
        gestureSensitivity = Integer.parseInt(prefs.getString("gesture_sensitivity", String.valueOf(gestureSensitivity)));
        toneLength = Integer.parseInt(prefs.getString("tone_length", String.valueOf(toneLength)));
        displayMode = Integer.parseInt(prefs.getString("display_mode", String.valueOf(displayMode)));
        colorStarred = prefs.getBoolean("color_starred_contacts", colorStarred);
        starredColor = prefs.getInt("starred_color", starredColor);
        secondRowSpan = new ForegroundColorSpan(prefs.getInt("second_row_color", secondRowSpan.getForegroundColor()));
        abbrLabel = prefs.getBoolean("abbr_label", abbrLabel);
        clearAfterCall = prefs.getBoolean("clear_after_call", clearAfterCall);
        contactsSort = prefs.getString("contacts_sort", contactsSort);
        displayCompany = prefs.getBoolean("display_company_name", displayCompany);
        altName = prefs.getBoolean("alt_name", altName);
        callOnTap = prefs.getBoolean("call_on_tap", callOnTap);
        hideDialpadOnScroll = prefs.getBoolean("hide_dialpad_on_scroll", hideDialpadOnScroll);
        digitsAsDial = prefs.getBoolean("digits_as_dial_button", digitsAsDial);
        searchNumbers = prefs.getBoolean("search_numbers", searchNumbers);
        // SMS loading and the log page limit are applied only once a database exists; its current
        // values act as the defaults.
        if (database != null) {
            boolean s = prefs.getBoolean("load_sms", database.smsEnabled);
            int logLimit = Integer.parseInt(prefs.getString("log_data_limit", String.valueOf(database.pageMode)));
            database.updateSmsMode(s, logLimit);
        }
        theme = Integer.parseInt(prefs.getString("fd_theme", String.valueOf(theme)));
        logTimeAbsolute = prefs.getBoolean("log_time_absolute", logTimeAbsolute);
        startHidden = prefs.getBoolean("start_hidden_dialpad", startHidden);
        startContactList = prefs.getBoolean("start_contact_list", startContactList);
        showPhotos = prefs.getBoolean("show_contact_photos", showPhotos);
    }

    /**
     * Empties the field and the pattern, runs the filter again and updates the views; digitMode is
     * not changed here.
     */
    private void clearDigits()
    {
        digitsView.getText().clear();
        digitState.wordCount = 0;
        digitState.enabled = false;
        digitState.dialer.updateViews();
        contactAdapter.getFilter().filter(null);
        updateDigitsView();
    }

    /**
     * A non-empty field, or number mode, shows the mode's background and the call icon. Otherwise
     * the cursor is hidden, the original background returns, and updateViews picks the list and
     * its icon.
     */
    private void updateDigitsView()
    {
        if ((digitsView.length() > 0) || (digitMode == 2)) {
            digitsView.setBackgroundDrawable(digitsBackgrounds[digitMode]);
            dialButton.setImageDrawable(callIcon);
        } else {
            digitsView.setCursorVisible(false);
            digitsView.setBackgroundDrawable(digitsBackground);
            updateViews();
        }
    }

    /**
     * With no words, the list chosen by showingLog is shown and the dial button shows the other
     * list's icon. While typing, the contact list is made visible so matches appear, and
     * showingLog keeps its value.
     */
    private void updateViews()
    {
        if (digitState.wordCount == 0) {
            if (showingLog) {
                logList.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.GONE);
                dialButton.setImageDrawable(contactsIcon);
            } else {
                dialButton.setImageDrawable(logIcon);
                logList.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);
            }
        } else if (logList.getVisibility() == View.VISIBLE) {
            logList.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
        }
    }

    // Dials the speed-dial entry of the key when nothing has been typed yet
    private boolean trySpeedDial(int key)
    {
        boolean dialed;
        // Only an empty field triggers speed dial; with digits present it returns false, so the
        // caller types the digit instead.
        if (digitsView.length() == 0) {
            dialed = database.callSpeedDial(key);
            if (!dialed) {
                Context ctx = getApplicationContext();
                CharSequence msg = ctx.getText(R.string.speed_dial_not_set);
                // The Hebrew text gets the key number in place of its first '#'; other languages
                // get the number appended after a space.
                Toast.makeText(ctx,
                    "HE".equals(secondLanguage) ? msg.toString().replaceFirst("#", "" + key) : msg + " " + key,
                    Toast.LENGTH_SHORT).show();
            } else {
                needsRefresh = true;
            }
        } else {
            dialed = false;
        }
        return dialed;
    }

    /**
     * Reads the settings again after the preferences screen (request code 2, started from menu
     * item 2) and applies only what changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Old values are captured before loadPreferences overwrites the fields, so each
                // one can be compared afterwards.
                String lang = secondLanguage;
                boolean ext = extendLatin;
                int hcolor = highlightSpan.getBackgroundColor();
                int scolor = secondRowSpan.getForegroundColor();
                int dmode = displayMode;
                int oldTheme = theme;
                int tone = toneLength;
                boolean showPhotos = FastDialer.this.showPhotos;
                loadPreferences();
                // Short-circuit evaluation keeps compareTo from receiving null: when only one side
                // is null, one of the first two clauses is already true.
                if (((lang == null) && (secondLanguage != null)) || ((lang != null) && (secondLanguage == null)) || (((lang != null) && (lang.compareTo(secondLanguage) != 0)) || (scolor != secondRowSpan.getForegroundColor()) || (dmode != displayMode))) {
                    updateKeyButton(R.id.button2, '2', false);
                    updateKeyButton(R.id.button3, '3', false);
                    updateKeyButton(R.id.button4, '4', false);
                    updateKeyButton(R.id.button5, '5', false);
                    updateKeyButton(R.id.button6, '6', false);
                    updateKeyButton(R.id.button7, '7', false);
                    updateKeyButton(R.id.button8, '8', false);
                    updateKeyButton(R.id.button9, '9', false);
                }
                // Patterns already typed were built with the old extendLatin setting, so they are
                // discarded.
                if (ext != extendLatin) {
                    clearDigits();
                    updateDigitsView();
                }
                if (hcolor != highlightSpan.getBackgroundColor())
                    findViewById(R.id.contactlist).invalidate();
                // A style takes effect only when set in onCreate before setContentView, so a theme
                // change finishes this instance and starts a new one.
                if (oldTheme != theme) {
                    finish();
                    startActivity(new Intent(FastDialer.this, getClass()));
                }
                // The generator is created or released only on a change to or from 0; a change
                // between two non-zero lengths keeps the existing one.
                if ((tone != toneLength) && (database != null)) {
                    if (toneLength == 0)
                        database.releaseToneGenerator();
                    else if (tone == 0)
                        database.createToneGenerator();
                }
                // Both adapters switch to the same item layout, so rows with and without photos
                // are never mixed.
                if (showPhotos != FastDialer.this.showPhotos) {
                    int layout = FastDialer.this.showPhotos ? R.layout.contact_list_item : R.layout.contact_list_item_no_pic;
                    contactAdapter.setLayoutRes(layout);
                    logAdapter.setChildLayout(layout);
                }
        }
    }

    /**
     * After the trial check, a child row dials when callOnTap is set. Otherwise types below 10
     * open the call detail and other types open the conversation. Returns true, so the click
     * counts as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View childView, int groupPosition, int childPosition, long id)
    {
        Contact log = (Contact)logAdapter.getChild(groupPosition, childPosition);
        if (checkTrialLimit(log.phone.number)) {
            if (callOnTap) {
                database.dialNumber(log.phone.number);
                needsRefresh = true;
            } else if (log.type < 10) {
                database.openCallDetail(log.id);
            } else {
                database.openConversation(log.id);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Each digit key types into the field, extends the pattern and plays its DTMF tone. Every
        // path, including the early break, ends in updateDigitsView.
        switch (v.getId()) {
            case R.id.button0:
                sendKeyEvent(KeyEvent.KEYCODE_0);
                pressDigit('0');
                giveFeedback(ToneGenerator.TONE_DTMF_0, v);
                break;
            case R.id.button1:
                sendKeyEvent(KeyEvent.KEYCODE_1);
                pressDigit('1');
                giveFeedback(ToneGenerator.TONE_DTMF_1, v);
                break;
            case R.id.button2:
                sendKeyEvent(KeyEvent.KEYCODE_2);
                pressDigit('2');
                giveFeedback(ToneGenerator.TONE_DTMF_2, v);
                break;
            case R.id.button3:
                sendKeyEvent(KeyEvent.KEYCODE_3);
                pressDigit('3');
                giveFeedback(ToneGenerator.TONE_DTMF_3, v);
                break;
            case R.id.button4:
                sendKeyEvent(KeyEvent.KEYCODE_4);
                pressDigit('4');
                giveFeedback(ToneGenerator.TONE_DTMF_4, v);
                break;
            case R.id.button5:
                sendKeyEvent(KeyEvent.KEYCODE_5);
                pressDigit('5');
                giveFeedback(ToneGenerator.TONE_DTMF_5, v);
                break;
            case R.id.button6:
                sendKeyEvent(KeyEvent.KEYCODE_6);
                pressDigit('6');
                giveFeedback(ToneGenerator.TONE_DTMF_6, v);
                break;
            case R.id.button7:
                sendKeyEvent(KeyEvent.KEYCODE_7);
                pressDigit('7');
                giveFeedback(ToneGenerator.TONE_DTMF_7, v);
                break;
            case R.id.button8:
                sendKeyEvent(KeyEvent.KEYCODE_8);
                pressDigit('8');
                giveFeedback(ToneGenerator.TONE_DTMF_8, v);
                break;
            case R.id.button9:
                sendKeyEvent(KeyEvent.KEYCODE_9);
                pressDigit('9');
                giveFeedback(ToneGenerator.TONE_DTMF_9, v);
                break;
            case R.id.buttonstar:
                sendKeyEvent(KeyEvent.KEYCODE_STAR);
                pressDigit('*');
                giveFeedback(ToneGenerator.TONE_DTMF_S, v);
                break;
            case R.id.buttonpound:
                sendKeyEvent(KeyEvent.KEYCODE_POUND);
                pressDigit('#');
                giveFeedback(ToneGenerator.TONE_DTMF_P, v);
                break;
            case R.id.dialButton:
                // With digits typed the button dials, and this break skips the updateViews call
                // below.
                if (digitsView.length() > 0) {
                    giveFeedback(ToneGenerator.TONE_PROP_BEEP, v);
                    String number = digitsView.getText().toString();
                    database.dialNumber(number);
                    needsRefresh = true;
                    break;
                } else if (showingLog) {
                    logList.setVisibility(View.GONE);
                    contactList.setVisibility(View.VISIBLE);
                    showingLog = false;
                } else {
                    logList.setVisibility(View.VISIBLE);
                    contactList.setVisibility(View.GONE);
                    showingLog = true;
                }
                updateViews();
                break;
            case R.id.deleteButton:
                sendKeyEvent(KeyEvent.KEYCODE_DEL);
                pressDigit('d');
                // Removing the last word leaves wildcard or number mode.
                if (digitState.wordCount == 0) {
                    digitMode = 0;
                }
                giveFeedback(ToneGenerator.TONE_PROP_PROMPT, v);
                break;
            case R.id.digitsText:
                // A tap on the field first shows a hidden keypad; only when the keypad is already
                // visible can a tap dial.
                if (findViewById(R.id.keypad).getVisibility() == View.GONE) {
                    setKeypadVisible(true);
                    digitsView.setCursorVisible(false);
                } else if (digitsAsDial && digitsView.length() > 0) {
                    giveFeedback(ToneGenerator.TONE_PROP_BEEP, v);
                    String number = digitsView.getText().toString();
                    database.dialNumber(number);
                    needsRefresh = true;
                }
                break;
        }
        updateDigitsView();
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Returning false leaves the press to the normal click handling.
        boolean handled;
        switch (v.getId()) {
            case R.id.deleteButton:
                digitMode = 0;
                giveFeedback(ToneGenerator.TONE_PROP_PROMPT, v);
                // Long-pressing delete hides the keypad when the field is empty and clears
                // everything when it is not.
                if (digitsView.length() == 0)
                    setKeypadVisible(false);
                else
                    clearDigits();
                // Clears the pressed look, which can stay on after a long press has been handled.
                deleteButton.setPressed(false);
                handled = true;
                break;
            case R.id.buttonstar:
                // The mode is set before pressDigit, so this star becomes ".*" in the pattern.
                digitMode = 1;
                giveFeedback(ToneGenerator.TONE_PROP_PROMPT, v);
                sendKeyEvent(KeyEvent.KEYCODE_STAR);
                pressDigit('*');
                handled = true;
                break;
            case R.id.button1:
                giveFeedback(ToneGenerator.TONE_DTMF_1, v);
                // Voicemail is called only when the field is empty and a voicemail number is
                // known. If the field is empty and there is no number, the press is left
                // unhandled; if digits are typed, a ';' is added instead.
                if (digitsView.length() == 0) {
                    if (!TextUtils.isEmpty(voiceMailNumber)) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("voicemail:"));
                        startActivity(intent);
                        findViewById(R.id.button1).setPressed(false);
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else {
                    sendKeyEvent(KeyEvent.KEYCODE_SEMICOLON);
                    pressDigit(';');
                    handled = true;
                }
                break;
            case R.id.button4:
                giveFeedback(ToneGenerator.TONE_DTMF_4, v);
                // Empty field: tries speed-dial slot 4, shows a toast if the slot is unset, then
                // types the digit. With digits typed, trySpeedDial returns false and the digit is
                // typed.
                if (!trySpeedDial(4)) {
                    sendKeyEvent(KeyEvent.KEYCODE_4);
                    pressDigit('4');
                }
                handled = true;
                break;
            case R.id.button7:
                giveFeedback(ToneGenerator.TONE_DTMF_7, v);
                if (!trySpeedDial(7)) {
                    sendKeyEvent(KeyEvent.KEYCODE_7);
                    pressDigit('7');
                }
                handled = true;
                break;
            case R.id.button2:
                giveFeedback(ToneGenerator.TONE_DTMF_2, v);
                if (!trySpeedDial(2)) {
                    // Once digits are typed, a long press on 2 adds a ',' pause instead of the
                    // digit.
                    if (digitsView.length() != 0) {
                        sendKeyEvent(KeyEvent.KEYCODE_COMMA);
                        pressDigit(',');
                    } else {
                        sendKeyEvent(KeyEvent.KEYCODE_2);
                        pressDigit('2');
                    }
                }
                handled = true;
                break;
            case R.id.button5:
                giveFeedback(ToneGenerator.TONE_DTMF_5, v);
                if (!trySpeedDial(5)) {
                    sendKeyEvent(KeyEvent.KEYCODE_5);
                    pressDigit('5');
                }
                handled = true;
                break;
            case R.id.button8:
                giveFeedback(ToneGenerator.TONE_DTMF_8, v);
                if (!trySpeedDial(8)) {
                    sendKeyEvent(KeyEvent.KEYCODE_8);
                    pressDigit('8');
                }
                handled = true;
                break;
            case R.id.button0:
                giveFeedback(ToneGenerator.TONE_DTMF_0, v);
                // A long press on 0 adds '+'.
                sendKeyEvent(KeyEvent.KEYCODE_PLUS);
                pressDigit('+');
                handled = true;
                break;
            case R.id.button3:
                giveFeedback(ToneGenerator.TONE_DTMF_3, v);
                if (!trySpeedDial(3)) {
                    sendKeyEvent(KeyEvent.KEYCODE_3);
                    pressDigit('3');
                }
                handled = true;
                break;
            case R.id.button6:
                giveFeedback(ToneGenerator.TONE_DTMF_6, v);
                if (!trySpeedDial(6)) {
                    sendKeyEvent(KeyEvent.KEYCODE_6);
                    pressDigit('6');
                }
                handled = true;
                break;
            case R.id.button9:
                giveFeedback(ToneGenerator.TONE_DTMF_9, v);
                if (!trySpeedDial(9)) {
                    sendKeyEvent(KeyEvent.KEYCODE_9);
                    pressDigit('9');
                }
                handled = true;
                break;
            case R.id.buttonpound:
                // Number mode clears the field and reloads the contacts.
                digitMode = 2;
                giveFeedback(ToneGenerator.TONE_PROP_PROMPT, v);
                clearDigits();
                refreshContacts();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        updateDigitsView();
        return handled;
    }

    /**
     * Does nothing in landscape, so the keypad stays visible there.
     */
    public void setKeypadVisible(boolean visible)
    {
        if (!landscape) {
            View keypad = findViewById(R.id.keypad);
            if (visible) {
                keypad.setVisibility(View.VISIBLE);
            } else {
                keypad.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        // Runs once per instance while the trial is still on. Without a stored "reg" value the
        // registration dialog opens; otherwise the trial ends only when the stored value equals
        // hashId of the device id.
        if (!registrationChecked && trialAllowed)
        {
            SharedPreferences sharedPrefs = getSharedPreferences("FastDialer",
                Context.MODE_PRIVATE);

            String trialConf = sharedPrefs.getString("reg", null);
            TelephonyManager tMgr =(TelephonyManager)this.
                getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tMgr.getDeviceId();

            if (trialConf == null)
            {
                showRegistrationDialog(deviceId);
            }
            else
            {
                String deviceIdHash = hashId(deviceId);
                trialAllowed = !TextUtils.equals(deviceIdHash, trialConf);
            }

            registrationChecked = true;
        }

        // Photos are loaded by this loader, which onScrollStateChanged pauses and resumes and
        // onDestroy stops.
        photoLoader = new ContactPhotoLoader(this, "corporatePhotoLoader");
        // With false, defaults are written only for keys that have no value yet.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // The service is both started and bound. A started service keeps running after
        // unbindService, until it is stopped.
        startService(new Intent(this, FastDialerService.class));
        serviceBound = bindService(new Intent(this, FastDialerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is read here because setTheme must come before setContentView, and
        // loadPreferences runs only after the layout exists.
        theme = Integer.parseInt(prefs.getString("fd_theme", "" + theme));
        showPhotos = prefs.getBoolean("show_contact_photos", showPhotos);
        int layout = showPhotos ? R.layout.contact_list_item : R.layout.contact_list_item_no_pic;
        // The adapters are built before the layout because the lists are given them right after it
        // is set.
        contactAdapter = new DialerListAdapter(this, this, layout);
        logAdapter = new CallLogAdapter(this, this, layout);
        switch (theme) {
            case 0:
                setTheme(R.style.Theme_Gray);
                break;
            case 1:
                setTheme(R.style.Theme_Blue);
                break;
            case 2:
                setTheme(R.style.Theme_Console);
                break;
            case 3:
                setTheme(R.style.Theme_Golden);
                break;
            case 4:
                setTheme(R.style.Theme_Seven);
                break;
            case 5:
                setTheme(R.style.Theme_Navy);
                break;
            case 11:
                setTheme(R.style.Theme_Russia);
                break;
            case 12:
                setTheme(R.style.Theme_Greece);
                break;
            case 13:
                setTheme(R.style.Theme_Israel);
                break;
            case 14:
                setTheme(R.style.Theme_Germany);
                break;
            case 15:
                setTheme(R.style.Theme_USA);
                break;
            case 6:
                setTheme(R.style.Theme_Wallpaper1);
                break;
            case 17:
                setTheme(R.style.Theme_Sweden);
                break;
            case 18:
                setTheme(R.style.Theme_Norway);
                break;
            case 19:
                setTheme(R.style.Theme_Lebanon);
                break;
            case 20:
                setTheme(R.style.Theme_Egypt);
                break;
            case 9:
                setTheme(R.style.Theme_Pink);
                break;
            case 8:
                setTheme(R.style.Theme_Black);
                break;
            case 10:
                break;
            default:
                setTheme(R.style.Theme_Brown);
        }

        setContentView(R.layout.main);

        contactList = ((ListView)findViewById(R.id.contactlist));
        contactList.setOnCreateContextMenuListener(this);
        contactList.setOnItemClickListener(this);
        contactList.setOnScrollListener(this);
        contactList.setAdapter(contactAdapter);
        registerForContextMenu(contactList);
        logList = ((ExpandableListView)findViewById(R.id.loglist));
        logList.setOnCreateContextMenuListener(this);
        logList.setOnItemClickListener(this);
        logList.setOnScrollListener(this);
        logList.setOnGroupClickListener(this);
        logList.setOnChildClickListener(this);
        logList.setAdapter((ExpandableListAdapter)logAdapter);
        registerForContextMenu(logList);
        Resources res = getResources();
        dialButton = ((ImageButton)findViewById(R.id.dialButton));
        deleteButton = ((ImageButton)findViewById(R.id.deleteButton));
        callIcon = res.getDrawable(R.drawable.ic_dial_action_call);
        contactsIcon = res.getDrawable(R.drawable.ic_contactslist);
        logIcon = res.getDrawable(R.drawable.ic_calllog);
        digitsView = ((EditText)findViewById(R.id.digitsText));
        // TYPE_NULL keeps the soft keyboard away; digits reach the field only through sendKeyEvent
        // from the on-screen keys.
        digitsView.setInputType(InputType.TYPE_NULL);
        digitsView.setOnClickListener(this);
        registerForContextMenu(digitsView);
        // Saved before any mode background replaces it, so updateDigitsView can restore it.
        digitsBackground = digitsView.getBackground();
        digitsBackgrounds[0] = res.getDrawable(R.drawable.digits_activated);
        digitsBackgrounds[1] = res.getDrawable(R.drawable.digits_wildcard);
        digitsBackgrounds[2] = res.getDrawable(R.drawable.digits_number);
        incomingIcon = res.getDrawable(R.drawable.ic_call_log_list_incoming_call);
        outgoingIcon = res.getDrawable(R.drawable.ic_call_log_list_outgoing_call);
        missedIcon = res.getDrawable(R.drawable.ic_call_log_list_missed_call);
        sentIcon = res.getDrawable(R.drawable.sms_sent);
        inboxIcon = res.getDrawable(R.drawable.sms_inbox);
        failedIcon = res.getDrawable(R.drawable.sms_failed);
        draftsIcon = res.getDrawable(R.drawable.sms_drafts);
        smsIcon = res.getDrawable(R.drawable.sym_action_sms);
        mobileIcon = res.getDrawable(R.drawable.type_mobile);
        homeIcon = res.getDrawable(R.drawable.type_home);
        companyIcon = res.getDrawable(R.drawable.type_company);
        mainIcon = res.getDrawable(R.drawable.type_main);
        carIcon = res.getDrawable(R.drawable.type_car);
        faxIcon = res.getDrawable(R.drawable.type_fax);
        customIcon = res.getDrawable(R.drawable.type_custom);

        digitsView.setOnTouchListener(touchListener);
        TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Exceptions are swallowed; voiceMailNumber then stays null, which the TextUtils.isEmpty
        // checks treat as no voicemail.
        try {
            voiceMailNumber = tMgr.getVoiceMailNumber();
        } catch (Exception e) {
        }
        // Runs before the starting list is chosen and before the keys are labelled, since both
        // read values it sets.
        loadPreferences();

        if (startContactList)
        {
            dialButton.setImageDrawable(logIcon);
            logList.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            showingLog = false;
        }
        else
        {
            dialButton.setImageDrawable(contactsIcon);
            logList.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
            showingLog = true;
        }

        Display dpy = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
            getDefaultDisplay();
        // Screen class and orientation must be known before updateKeyButton, because
        // computeTextSize and the icon slot depend on them.
        largeScreen = (dpy.getWidth() >= 800) || (dpy.getHeight() >= 800);
        smallScreen = (dpy.getWidth() <= 240) || (dpy.getHeight() <= 240);

        landscape = (getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the "1" key is a Button, in portrait an ImageButton
        if (TextUtils.isEmpty(voiceMailNumber)) {
            if (landscape)
                ((Button)findViewById(R.id.button1)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dial_num_1_no_vm_cntr, 0,
                    0);
            else
                ((ImageButton)findViewById(R.id.button1)).setImageResource(R.drawable.dial_num_1_no_vm_wht);
        } else if (landscape)
            ((Button)findViewById(R.id.button1)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dial_num_1_with_vm_cntr, 0, 0);
        else
            ((ImageButton)findViewById(R.id.button1)).setImageResource(R.drawable.dial_num_1_with_vm_wht);
        setupButton(R.id.button0);
        setupButton(R.id.button1);
        // The first pass over keys 2–9 records their layout size and icons before any relabelling.
        updateKeyButton(R.id.button2, '2', true);
        updateKeyButton(R.id.button3, '3', true);
        updateKeyButton(R.id.button4, '4', true);
        updateKeyButton(R.id.button5, '5', true);
        updateKeyButton(R.id.button6, '6', true);
        updateKeyButton(R.id.button7, '7', true);
        updateKeyButton(R.id.button8, '8', true);
        updateKeyButton(R.id.button9, '9', true);
        setupButton(R.id.buttonstar);
        setupButton(R.id.buttonpound);
        setupButton(R.id.dialButton);
        setupButton(R.id.deleteButton);
        if (startHidden)
            setKeypadVisible(false);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unbinds only if binding succeeded, and clears the flag so a second call does nothing.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        photoLoader.stop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onResume, which creates the generator again when toneLength is above 0.
        if (database != null)
            database.releaseToneGenerator();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        photoLoader.resume();
        // After a call, the typed digits are cleared only if clearAfterCall is set.
        if (needsRefresh) {
            needsRefresh = false;
            if (clearAfterCall)
                clearDigits();
        } else if (TextUtils.isEmpty(digitState.buildText())) {
            digitsView.getText().clear();
        }
        if (database != null) {
            if (toneLength > 0)
                database.createToneGenerator();
            database.refresh();
        }
        refreshContacts();
        // Calls are marked as read only while the log is on screen.
        if (logList.getVisibility() == View.VISIBLE && database != null)
            database.markCallsAsRead();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The hardware call key dials the typed number or, if nothing is typed, the last outgoing
        // number from the database.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            String number = digitsView.getText().toString();
            if ((number == null) || (number.length() <= 0)) {
                number = database.getLastOutgoingNumber();
            }
            database.dialNumber(number);
            needsRefresh = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // Depends on onCreateOptionsMenu having stored newContactItem and filterItem.
        if (digitsView.length() == 0)
            newContactItem.setTitle(R.string.menu_new_contacts);
        else
            newContactItem.setTitle(R.string.menu_add_contacts);
        filterItem.setVisible(logList.getVisibility() == View.VISIBLE);
        // Item 7 is the registration entry, removed once the trial is over.
        if (!trialAllowed)
            menu.removeItem(7);
        return true;
    }

    /**
     * Opens a log entry. For a dialable entry, the cached contact is updated with this log's id,
     * date, type and, for types below 10, its number entry; if the number is not cached it is
     * looked up. After the trial check, the entry dials when callOnTap is set, opens a known
     * contact (id above 0), or opens the detail or conversation.
     */
    private void handleLogEntry(Contact log)
    {
        if (log.dialable) {
            PhoneNumber pn = (PhoneNumber)contactMap.get(log.phone.number);
            if (pn != null) {
                pn.lastLogId = log.id;
                pn.date = log.date;
                pn.type = log.type;
                if (log.type < 10) {
                    CharSequence name = log.phone.label;
                    int kind = log.phone.type;
                    // An empty label is replaced by the database's display label for the number
                    // type.
                    name = TextUtils.isEmpty(name) ? database.getDisplayLabel(kind) : name;
                    pn.setEntry(log.phone.number, kind, name);
                }
            } else
                pn = database.getContactByNumber(log.phone.number);
            if (checkTrialLimit(log.phone.number))
                if (callOnTap) {
                    database.dialNumber(log.phone.number);
                    needsRefresh = true;
                } else if ((pn != null) && (pn.id > 0))
                    database.openContact(pn);
                else if (log.type < 10)
                    database.openCallDetail(log.id);
                else
                    database.openConversation(log.id);
        } else if (log.type < 10)
            database.openCallDetail(log.id);
        else
            database.openConversation(log.id);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        // Returning true means the list never expands a group on a click here; a click on a
        // collapsed group opens the entry instead.
        if (logList.isGroupExpanded(groupPosition))
            logList.collapseGroup(groupPosition);
        else {
            handleLogEntry((Contact)logAdapter.getItem(groupPosition));
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // The visible list decides whether the position refers to a log item or a contact.
        int visible = logList.getVisibility();
        if (visible == View.VISIBLE) {
            handleLogEntry((Contact)logAdapter.getItem(position));
        } else {
            PhoneNumber pn = (PhoneNumber)contactAdapter.getItem(position);
            if (isEntryAllowed(pn))
                if (callOnTap) {
                    database.dialNumber(pn.getPrimary().number);
                    needsRefresh = true;
                } else {
                    database.openContact(pn);
                }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // When enabled, any scroll that is not idle hides the keypad (in portrait only).
        if ((hideDialpadOnScroll) && (scrollState != SCROLL_STATE_IDLE)) {
            setKeypadVisible(false);
        }
        // Photo loading pauses during a fling and resumes in every other scroll state.
        if (scrollState == SCROLL_STATE_FLING)
            photoLoader.pause();
        else
            photoLoader.resume();
    }

    // Clears the missed-calls notification through the hidden ITelephony interface
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (hasFocus) {
                if (getServiceMethod == null) {
                    // Looked up only on the first attempt: ServiceManager.getService and the
                    // asInterface method of the nested Stub class.
                    getServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", new Class[]{String.class});
                    Class[] declaredClasses = Class.forName("com.android.internal.telephony.ITelephony").getDeclaredClasses();
                    int i = 0;
                    int count = declaredClasses.length;
                    Class stubClass = null;
                    // Finds the nested class named "Stub"; if there is none, stubClass stays null
                    // and the next line throws into the catch below.
                    while (i < count) {
                        if (declaredClasses[i].getSimpleName().equals("Stub")) {
                            stubClass = declaredClasses[i];
                            break;
                        }
                        i++;
                    }
                    asInterfaceMethod = stubClass.getDeclaredMethod("asInterface", new Class[]{Class.forName("android.os.IBinder")});
                }
                // Fetches the "phone" binder and wraps it in the interface, then calls
                // cancelMissedCallsNotification on it.
                Object binder = getServiceMethod.invoke(null, new Object[]{"phone"});
                Object phone = asInterfaceMethod.invoke(null, new Object[]{binder});
                if (phone != null)
                    phone.getClass().getMethod("cancelMissedCallsNotification", new Class[0]).invoke(phone, new Object[0]);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // Item ids 1, 2, 3, 4, 6 and 7 match the cases in onOptionsItemSelected; item 6 exists
        // only when a corporate intent is available.
        this.newContactItem = menu.add(0, 1, 0, R.string.menu_new_contacts).setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 2, 0, R.string.menu_settings).setIcon(
                android.R.drawable.ic_menu_preferences);
        MenuItem speedDialItem = menu.add(0, 3, 0, R.string.speed_dial_title);
        speedDialItem.setIcon(R.drawable.menu_speed_dial);
        this.filterItem = menu.add(0, 4, 0, R.string.logtype_filter_title).setIcon(R.drawable.filter);
        if (PhoneDataHelper.getCorporateIntent(this) != null)
            menu.add(0, 6, 0, R.string.corporate_groups_title).setIcon(R.drawable.groups);
        menu.add(0, 7, 0, R.string.menu_registrate).setIcon(R.drawable.ic_menu_login);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Intent i;
        switch (item.getItemId()) {
            case 2:
                i = new Intent().setClass(this, Preferences.class);
                // Request code 2 is the value onActivityResult uses to reload the settings.
                startActivityForResult(i, 2);
                break;
            case 1:
                String number = String.valueOf(this.digitsView.getText());
                this.database.openAddContact(number);
                break;
            case 3:
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.speed_dial_dialog2);
                dialog.setTitle(R.string.speed_dial_title);
                ListView speedDialList = (ListView)dialog.findViewById(R.id.sd_list);
                
                // Null spinner and contact mark this dialog as the speed-dial list view, without a
                // number to assign.
                speedDialList.setAdapter(new SpeedDialAdapter(this, this, dialog, database.getSpeedDialContacts(), null, null));
                Button ok = (Button)dialog.findViewById(R.id.sd_button_ok);
                ok.setOnClickListener(new DismissDialogListener(this, dialog));
                dialog.show();
                break;
            case 4:
                if (this.logList.getVisibility() == View.VISIBLE) {
                    Resources r = getResources();
                    CharSequence[] itemArray;
                    boolean[] checked;
                    // A box is checked when its type is not filtered out. Call filters use indices
                    // 1–3 (incoming, outgoing, missed) and SMS filters indices 1–2; with SMS
                    // enabled the dialog shows all five.
                    if (database.smsEnabled) {
                        itemArray = new CharSequence[5];
                        checked = new boolean[5];
                        itemArray[0] = r.getText(R.string.type_incoming);
                        checked[0] = (!database.callTypeFilters[1]);
                        itemArray[1] = r.getText(R.string.type_outgoing);
                        checked[1] = (!database.callTypeFilters[2]);
                        itemArray[2] = r.getText(R.string.type_missed);
                        checked[2] = (!database.callTypeFilters[3]);
                        itemArray[3] = r.getText(R.string.sms_received);
                        checked[3] = (!database.smsTypeFilters[1]);
                        itemArray[4] = r.getText(R.string.sms_sent);
                        checked[4] = (!database.smsTypeFilters[2]);
                    } else {
                        itemArray = new CharSequence[3];
                        checked = new boolean[3];
                        itemArray[0] = r.getText(R.string.type_incoming);
                        checked[0] = (!database.callTypeFilters[1]);
                        itemArray[1] = r.getText(R.string.type_outgoing);
                        checked[1] = (!database.callTypeFilters[2]);
                        itemArray[2] = r.getText(R.string.type_missed);
                        checked[2] = (!database.callTypeFilters[3]);
                    }
                    new AlertDialog.Builder(this).setTitle(R.string.logtype_filter_title).setPositiveButton(android.R.string.ok, new ResetAndDismissListener(this)).setMultiChoiceItems(itemArray, checked, new MultiChoiceSettingsListener(this)).setOnCancelListener(new ResetOnCancelListener(this)).show();
                }
                break;
            case 6:
                startActivity(PhoneDataHelper.getCorporateIntent(this));
                break;
            case 7:
                TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tMgr.getDeviceId();
                showRegistrationDialog(deviceId);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // For the digits field, call, SMS and add-contact items are added only when text is
        // present.
        if (v == digitsView) {
            CharSequence number = digitsView.getText();
            if (!TextUtils.isEmpty(number)) {
                menu.add(0, 0, 11, R.string.context_menu_call).setOnMenuItemClickListener(new CharSequenceMenuListener(this, number));
                menu.add(0, 1, 12, R.string.context_menu_send_sms2).setIntent(PhoneDataHelper.createSmsViewIntent(number.toString()));
                menu.add(0, 2, 1, R.string.menu_add_contacts).setIntent(this.database.getAddContactIntent(number));
            }
        } else {
            int groupIndex;
            int childIndex;
            // A plain list gives a position, which is used as a group index with child -1; the
            // expandable log gives a packed position that is split into group and child.
            if ((menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
                groupIndex = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
                childIndex = -1;
            } else {
                long packed = ((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).packedPosition;
                groupIndex = ExpandableListView.getPackedPositionGroup(packed);
                childIndex = ExpandableListView.getPackedPositionChild(packed);
            }
            CharSequence header = getApplicationContext().getText(R.string.context_menu_call);
            PhoneNumber pn = null;
            if (this.logList.getVisibility() == View.VISIBLE) {
                Contact t;
                if (childIndex == -1)
                    t = (Contact)this.logAdapter.getItem(groupIndex);
                else
                    t = (Contact)this.logAdapter.getChild(groupIndex, childIndex);
                // Same cache update and lookup as handleLogEntry, so the menu sees the latest log
                // data for the number.
                if (t.dialable) {
                    pn = (PhoneNumber)this.contactMap.get(t.phone.number);
                    if (pn != null) {
                        pn.lastLogId = t.id;
                        pn.date = t.date;
                        pn.type = t.type;
                        if (t.type < 10) {
                            CharSequence name = t.phone.label;
                            int kind = t.phone.type;
                            name = TextUtils.isEmpty(name) ? this.database.getDisplayLabel(kind) : name;
                            pn.setEntry(t.phone.number, kind, name);
                        }
                    } else {
                        pn = this.database.getContactByNumber(t.phone.number);
                    }
                    // The header, open and add-contact items are added only for top-level rows;
                    // child rows get the call item and what follows.
                    if (childIndex == -1) {
                        if ((pn != null) && (!TextUtils.isEmpty(pn.displayName))) {
                            menu.setHeaderTitle(pn.displayName);
                            header = header + " " + pn.getPrimary().label + " (" + pn.getPrimary().number + ")";
                            menu.add(0, 1, 10, R.string.context_menu_open).setOnMenuItemClickListener(new ItemMenuListener(this, pn));
                        } else {
                            menu.setHeaderTitle(R.string.unknown_caller);
                            header = header + " " + t.phone.number;
                            menu.add(0, 3, 1, R.string.menu_add_contacts).setIntent(this.database.getAddContactIntent(t.phone.number));
                        }
                    }
                    menu.add(0, 2, 11, header).setOnMenuItemClickListener(new ContactMenuListener(this, t));
                    if (t.type < 10) {
                        menu.add(0, 3, 12, getApplicationContext().getText(R.string.context_menu_send_sms) + " " + t.phone.number).setIntent(PhoneDataHelper.createSmsViewIntent(t.phone.number));
                    }
                    if ((pn != null) && (!TextUtils.isEmpty(pn.displayName))) {
                        menu.add(0, 3, 23, R.string.context_menu_speed_dial).setOnMenuItemClickListener(new ToggleFavoriteListener(this, pn));
                    }
                } else if ("-1".equals(t.phone.number))
                    menu.setHeaderTitle(R.string.unknown);
                else if ("-2".equals(t.phone.number))
                    menu.setHeaderTitle(R.string.private_num);
                else if ("-3".equals(t.phone.number)) {
                    menu.setHeaderTitle(R.string.payphone);
                }
                // Calls (type below 10) offer details and deletion; other types offer the
                // conversation.
                if (t.type < 10) {
                    menu.add(0, 1, 25, R.string.context_menu_call_details).setIntent(this.database.getCallDetailIntent(t.id));
                    if (this.logList.getVisibility() == View.VISIBLE)
                        menu.add(0, 1, 26, R.string.context_menu_delete_log).setOnMenuItemClickListener(new RemoveCallListener(this, t));
                } else {
                    menu.add(0, 1, 24, R.string.context_menu_sms).setIntent(PhoneDataHelper.getConversationIntent(t.id));
                }
            }
            else {
                // Contact list branch: the position indexes contactAdapter directly.
                pn = (PhoneNumber)this.contactAdapter.getItem(groupIndex);
                menu.setHeaderTitle(pn.displayName);
                header = header + " " + pn.getPrimary().label + " (" + pn.getPrimary().number + ")";
                menu.add(0, 1, 10, R.string.context_menu_open).setOnMenuItemClickListener(new BlockNumberListener(this, pn));
                menu.add(0, 2, 11, header).setOnMenuItemClickListener(new MessageNumberListener(this, pn));
                // SMS is offered when the contact has no last log (id below 0) or its last log is
                // a call.
                if ((pn.lastLogId < 0L) || (pn.type < 10)) {
                    menu.add(0, 3, 12, getApplicationContext().getText(R.string.context_menu_send_sms) + " " + pn.getPrimary().label + " (" + pn.getPrimary().number + ")").setIntent(PhoneDataHelper.createSmsViewIntent(pn.getPrimary().number));
                }
                menu.add(0, 3, 23, R.string.context_menu_speed_dial).setOnMenuItemClickListener(new DialerMenuItemListener(this, pn));
                if (pn.lastLogId > 0L) {
                    if (pn.type < 10) {
                        menu.add(0, 1, 25, R.string.context_menu_call_details).setIntent(this.database.getCallDetailIntent(pn.lastLogId));
                        if (this.logList.getVisibility() == View.VISIBLE)
                            menu.add(0, 1, 26, R.string.context_menu_delete_log).setOnMenuItemClickListener(new MenuItemActionListener(this, pn));
                    } else {
                        menu.add(0, 1, 24, R.string.context_menu_sms).setIntent(PhoneDataHelper.getConversationIntent(pn.lastLogId));
                    }
                }
            }
            // Any contact with a lookup key can be shared as a vCard through ACTION_SEND.
            if ((pn != null) && (pn.lookupKey != null)) {
                MenuItem i = menu.add(0, 10, 31, R.string.corporate_share);
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/x-vcard");
                it.putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, pn.lookupKey));
                i.setIntent(it);
            }
            // Corporate extras are added only for top-level rows of named contacts, and only when
            // the corporate intent exists.
            if ((childIndex == -1) && (PhoneDataHelper.getCorporateIntent(this) != null) && (pn != null) && (!TextUtils.isEmpty(pn.displayName))) {
                Intent it = PhoneDataHelper.getShareContactAsTextIntent(this);
                if (it != null) {
                    MenuItem shareItem = menu.add(0, 10, 31, R.string.share_as_text_title);
                    it.putExtra("eir.corporate.luk", pn.lookupKey);
                    shareItem.setIntent(it);
                }
                ContactFilterSets corporateFilters = this.database.loadContactDetails(pn.lookupKey);
                if ((corporateFilters.groups != null) && (corporateFilters.groups.size() > 0))
                    for (TextItem group : (Set<TextItem>)corporateFilters.groups) {
                        MenuItem openGroup = menu.add(0, 10, 33, getString(R.string.corporate_open_group) + " " + this.database.getGroupName(group.id));
                        Intent i = PhoneDataHelper.getCorporateIntent(this);
                        // Extra fla tells the target which filter is meant: 1 group, 2
                        // organization, 3 position, 4 location; gid carries the value.
                        i.putExtra("eir.corporate.fla", 1);
                        i.putExtra("eir.corporate.gid", "" + group.id);
                        i.putExtra("eir.corporate.gna", this.database.getGroupName(group.id));
                        openGroup.setIntent(i);
                    }
                if ((corporateFilters.organizations != null) && (corporateFilters.organizations.size() > 0))
                    for (String organization : (Set<String>)corporateFilters.organizations) {
                        MenuItem openGroup = menu.add(0, 10, 34, getString(R.string.corporate_open_organization) + " " + organization);
                        Intent i = PhoneDataHelper.getCorporateIntent(this);
                        i.putExtra("eir.corporate.fla", 2);
                        i.putExtra("eir.corporate.gid", organization);
                        openGroup.setIntent(i);
                    }
                if ((corporateFilters.positions != null) && (corporateFilters.positions.size() > 0))
                    for (String position : (Set<String>)corporateFilters.positions) {
                        MenuItem openGroup = menu.add(0, 10, 35, getString(R.string.corporate_open_position) + " " + position);
                        Intent i = PhoneDataHelper.getCorporateIntent(this);
                        i.putExtra("eir.corporate.fla", 3);
                        i.putExtra("eir.corporate.gid", position);
                        openGroup.setIntent(i);
                    }
                if ((corporateFilters.locations != null) && (corporateFilters.locations.size() > 0))
                    for (String location : (Set<String>)corporateFilters.locations) {
                        MenuItem openGroup = menu.add(0, 10, 35, getString(R.string.corporate_open_location) + " " + location);
                        Intent i = PhoneDataHelper.getCorporateIntent(this);
                        i.putExtra("eir.corporate.fla", 4);
                        i.putExtra("eir.corporate.gid", location);
                        openGroup.setIntent(i);
                    }
                it = PhoneDataHelper.getEditGroupsIntent(this);
                if (it != null) {
                    MenuItem openGroup = menu.add(0, 10, 38, R.string.add_group);
                    it.putExtra("eir.corporate.luk", pn.lookupKey);
                    it.putExtra("eir.corporate.cid", pn.id);
                    openGroup.setIntent(it);
                }
                Intent i = PhoneDataHelper.getEditDialogIntent(this);
                if (i != null) {
                    MenuItem addOrg = menu.add(0, 10, 39, R.string.add_organization);
                    i.putExtra("eir.corporate.luk", pn.lookupKey);
                    i.putExtra("eir.corporate.cid", pn.id);
                    i.putExtra("eir.corporate.act", false);
                    addOrg.setIntent(i);
                    // A new intent is fetched because the first one is already attached to the
                    // organization item and carries act false.
                    i = PhoneDataHelper.getEditDialogIntent(this);
                    MenuItem addLoc = menu.add(0, 10, 40, R.string.add_location);
                    i.putExtra("eir.corporate.luk", pn.lookupKey);
                    i.putExtra("eir.corporate.cid", pn.id);
                    i.putExtra("eir.corporate.act", true);
                    addLoc.setIntent(i);
                }
            }
        }
    }
}
