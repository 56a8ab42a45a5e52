/*
 * Opens a fixed web page with an ACTION_VIEW intent when the about text is tapped, starting it
 * through the Preferences held by the owner.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenWebsiteClick implements android.view.View.OnClickListener {

	final AboutDialogClick owner;
	
	OpenWebsiteClick(AboutDialogClick owner) {
		this.owner = owner;
	}
	
	@Override
    public final void onClick(View v) {
	    final Uri u = Uri.parse("http://homepage.example");
	    Intent i = new Intent(android.content.Intent.ACTION_VIEW, u);
	    // NEW_TASK starts the viewer as its own task.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    owner.preferences.startActivity(i);
    }
}
