/*
 * Shows an about dialog when a preference is clicked, building a fresh Dialog from the
 * about_dialog layout on every click. Taps on its text view go to OpenWebsiteClick and taps on its
 * button go to DismissDialogClick, and both reach back through this instance.
 */
package unnamed;

import android.app.Dialog;
import android.preference.Preference;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;

import eir.dialer.Preferences;
import eir.dialer.R;

public final class AboutDialogClick implements Preference.OnPreferenceClickListener {

    final Preferences preferences;
	
	public AboutDialogClick(Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	public final boolean onPreferenceClick(final Preference pref) {
		final Dialog dialog = new Dialog(preferences);
		dialog.setContentView(R.layout.about_dialog);
		dialog.setTitle(R.string.title_about);
		dialog.setCancelable(true);
		TextView tv = (TextView) dialog.findViewById(R.id.TextView01); 
		// Web URLs in the text become links, and the whole view also gets its own click listener
		// below.
		Linkify.addLinks(tv,  Linkify.WEB_URLS);
		tv.setTextSize(16);
		
		tv.setOnClickListener(new OpenWebsiteClick(this));
		
		((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new DismissDialogClick(this, dialog));
		dialog.show();
		// Returning true marks the click as handled.
		return true;
	}
}
