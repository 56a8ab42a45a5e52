/*
 * View click handler that asks the system to open a fixed web address through the VIEW action,
 * started from the dialer.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import eir.dialer.FastDialer;

public final class OpenWebsiteListener implements View.OnClickListener {
    final FastDialer dialer;

    public OpenWebsiteListener(FastDialer dialer)
    {
        this.dialer = dialer;
    }

    @Override
    public final void onClick(View view) {
        Uri uri = Uri.parse("http://vendor.example");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setFlags(268435456);
        dialer.startActivity(intent);
    }
}
