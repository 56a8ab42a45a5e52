/*
 * Menu-item click handler bound to one phone number entry; a click opens the dialer's speed-dial
 * dialog for that entry.
 */
package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class DialerMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final FastDialer dialer;

    private final PhoneNumber entry;

    public DialerMenuItemListener(FastDialer dialer, PhoneNumber entry)
    {
        this.dialer = dialer;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        dialer.showSpeedDialDialog(entry);
        // Returning true marks the click as consumed, so no further menu handling runs for it.
        return true;
    }
}
