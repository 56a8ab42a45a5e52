package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class MessageNumberListener
    implements android.view.MenuItem.OnMenuItemClickListener
{
    final FastDialer dialer;
    private final PhoneNumber entry;

    public MessageNumberListener(FastDialer fastdialer, PhoneNumber phonenumber)
    {
        dialer = fastdialer;
        entry = phonenumber;
    }

    /**
     * Dials the preferred number, or else the primary one, when isEntryAllowed allows; the click is
     * handled either way.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        if(dialer.isEntryAllowed(entry))
        {
            dialer.getDatabase().dialNumber(entry.getPrimary().number);
        }
        return true;
    }
}
