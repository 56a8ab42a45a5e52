package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

/**
 * Deletes the call log keyed by the captured entry's lastLogId field; returning true consumes the
 * click.
 */
public final class MenuItemActionListener implements MenuItem.OnMenuItemClickListener {
    final FastDialer dialer;

    private final PhoneNumber entry;

    public MenuItemActionListener(FastDialer dialer, PhoneNumber entry)
    {
        this.dialer = dialer;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        dialer.getDatabase().deleteCallLog(entry.lastLogId);
        return true;
    }
}
