package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class BlockNumberListener
    implements android.view.MenuItem.OnMenuItemClickListener
{
    final FastDialer dialer;
    private final PhoneNumber entry;

    public BlockNumberListener(FastDialer fastdialer, PhoneNumber phonenumber)
    {
        dialer = fastdialer;
        entry = phonenumber;
    }

    /**
     * Opens the contact only when isEntryAllowed allows it; the click is reported handled either
     * way.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        if(dialer.isEntryAllowed(entry))
        {
            dialer.getDatabase().openContact(entry);
        }
        return true;
    }
}
