/*
 * Settings screen: onCreate loads the preference tree from XML, enables entries by platform level
 * and by the second-language choice, and attaches click listeners that open color dialogs, an
 * about dialog and an account action. A chosen color comes back through onColorSelected, which
 * writes the int into the default shared preferences under the dialog's key. showAccountFilter
 * shows the account filter and saveAccountFilter writes it; both are static, take the activity and
 * read its repository field, so they rely on onCreate having run first.
 */
package eir.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import unnamed.AboutDialogClick;
import unnamed.AccountInfo;
import unnamed.CancelListener;
import unnamed.ColorChoiceListener;
import unnamed.ColorPickerDialog;
import unnamed.ColorWheelDialog;
import unnamed.ConfirmAndDismissClick;
import unnamed.ContentDialog;
import unnamed.ItemCheckListener;
import unnamed.PhoneDataHelper;
import unnamed.PreferenceActionClick;
import unnamed.PreferenceEnabler;
import unnamed.ShowDialogIfEnabledClick;
import unnamed.ShowDialogPreferenceClick;
import unnamed.ShowDialogPreferenceClickAlt;

/**
 * The activity is handed to each color dialog built in onCreate, and as a ColorChoiceListener it
 * stores whatever key and int onColorSelected receives.
 */
public class Preferences extends PreferenceActivity implements ColorChoiceListener {

	/**
	 * Set in onCreate from PhoneDataHelper.getInstance; the static account-filter methods read it,
	 * so they must only be called after onCreate.
	 */
	private PhoneDataHelper accountRepository;
	
	/**
	 * Shows a multi-choice dialog of the accounts, each checked when visible; checks are handled
	 * against the same accounts array.
	 */
	public static void showAccountFilter( final Preferences preferences ) {
		final AccountInfo[] accounts = preferences.accountRepository.getAccounts();
		final CharSequence[] sequences = new CharSequence[accounts.length];
		final boolean[] selected = new boolean[accounts.length];
		for( int ii = 0; ii < accounts.length; ii++ ) {
			final AccountInfo account = accounts[ii];
			// The label is the account name alone when the display name is null or empty,
			// otherwise the name followed by the display name in parentheses, e.g. "work (Work)".
			sequences[ii] = TextUtils.isEmpty( account.displayName ) ? account.accountName : account.accountName + " (" + account.displayName + ")";
			selected[ii] = accounts[ii].visible;
		}
		// The check listener gets the same accounts array whose order built sequences and
		// selected, so a clicked index maps to the same account.
		new AlertDialog.Builder( preferences ).setTitle( R.string.accounts_filter_title ).
				setPositiveButton( android.R.string.ok, new ConfirmAndDismissClick( preferences ) ).
				setMultiChoiceItems( sequences, selected, new ItemCheckListener( preferences, accounts ) ).
				setOnCancelListener( new CancelListener( preferences ) ).show();
	}

	public static void saveAccountFilter( Preferences preferences ) {
		preferences.accountRepository.resetAccountFilter();
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences( preferences );
		final AccountInfo[] accounts = preferences.accountRepository.getAccounts();
		boolean start = true;
		String data = "";

		for( int ii = 0; ii < accounts.length; ii++ ) {
			// collect the hidden accounts as "name;type" separated by ':'
			if( !accounts[ii].visible ) {
				// The start flag puts ':' only between hidden entries: hidden accounts a of type g
				// and b of type x give "a;g:b;x", and with nothing hidden an empty string is
				// stored under "acc".
				if( !start )
					data += ":";
				else
					start = false;
				data += accounts[ii].accountName + ";" + accounts[ii].accountType;
			}
		}
		
		final SharedPreferences.Editor edit = preference.edit();
		edit.putString( "acc", data);
		// commit writes synchronously, so the stored filter is in place when this method returns.
		edit.commit();
	}
	
	/**
	 * Called to save supplied value in shared preferences against given key.
	 * 
	 * @param key Key of value to save against.
	 * @param value Value to save.
	 */
	@Override
	public final void onColorSelected( final String key, final int value ){
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		addPreferencesFromResource( R.xml.preferences );
		
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		accountRepository = PhoneDataHelper.getInstance( this );

		final boolean froyoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
				
		// alt_name stays listed but is disabled below FROYO.
		findPreference( "alt_name" ).setEnabled( froyoOrLater );
		
		final WindowManager manager = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
		final Display display = manager.getDefaultDisplay();
		final boolean smallScreen;
		// Both dimensions must exceed the limits to get the full picker: 320x480 gives
		// ColorPickerDialog, while 240x480 fails the width test and gets ColorWheelDialog.
		if( display.getWidth() > 296 && display.getHeight() > 436 )
			smallScreen = false;
		else
			smallScreen = true;
		
		// The initial color is read once here, so each dialog starts from the value stored when
		// the activity was created; the same literal is the fallback when nothing is stored and is
		// also passed to the picker.
		int initial = pref.getInt( "highlight_color", -6045368 );
		Preference preference = findPreference( "highlight_color" );
		final ContentDialog highlightDialog;
		if( smallScreen )
			highlightDialog = new ColorWheelDialog( this, this, "highlight_color", initial );
		else
			highlightDialog = new ColorPickerDialog( this, this, "highlight_color", R.string.choose_highlight_color_title, initial, -6045368 );
		preference.setOnPreferenceClickListener( new ShowDialogPreferenceClick( this, highlightDialog ) );
		
		initial = pref.getInt( "starred_color", -14592 );
		preference = findPreference( "starred_color" );
		final ContentDialog starredDialog;
		if( smallScreen )
			starredDialog = new ColorWheelDialog( this, this, "starred_color", initial );
		else
			starredDialog = new ColorPickerDialog( this, this, "starred_color", R.string.choose_starred_color, initial, -14592 );
		preference.setOnPreferenceClickListener( new ShowDialogPreferenceClickAlt( this, starredDialog ) );
		
		preference = findPreference( "second_row_color" );
		// With no stored second_language, the default "NONE" leaves this color entry disabled.
		preference.setEnabled( !"NONE".equals( pref.getString( "second_language", "NONE" ) ) );
		initial = pref.getInt( "second_row_color", -14592 );
		final ContentDialog secondRowDialog;
		if( smallScreen )
			secondRowDialog = new ColorWheelDialog( this, this, "second_row_color", initial );
		else
			secondRowDialog = new ColorPickerDialog( this, this, "second_row_color", R.string.choose_second_row_color, initial, -14592 );
		preference.setOnPreferenceClickListener( new ShowDialogIfEnabledClick( this, preference, secondRowDialog ) );
		
		// preference still refers to second_row_color here, so that is the entry PreferenceEnabler
		// is given.
		findPreference( "second_language" ).setOnPreferenceChangeListener( new PreferenceEnabler( this, preference ) );
		
		preference = findPreference( "about" );
		preference.setOnPreferenceClickListener( new AboutDialogClick( this ) );
		
		// Below ECLAIR the accounts entry gets no click listener.
		if( Integer.parseInt( Build.VERSION.SDK ) >= Build.VERSION_CODES.ECLAIR ) {
			preference = findPreference( "accounts" );
			preference.setOnPreferenceClickListener( new PreferenceActionClick( this ) );
		}

	}
}
