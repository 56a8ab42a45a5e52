/*
 * Menu handler that opens the dialer's speed-dial dialog for the chosen contact entry; it never
 * acts on the menu item and always reports it handled.
 */
package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class ToggleFavoriteListener
    implements android.view.MenuItem.OnMenuItemClickListener
{
    private final PhoneNumber entry;
    final FastDialer dialer;

    public ToggleFavoriteListener(FastDialer fastdialer, PhoneNumber phonenumber)
    {
        dialer = fastdialer;
        entry = phonenumber;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        dialer.showSpeedDialDialog(entry);
        return true;
    }
}
