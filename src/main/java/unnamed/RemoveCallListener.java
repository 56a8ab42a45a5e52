/*
 * Menu handler that asks the dialer's database to delete the call-log row with this record's id,
 * and always reports the click handled.
 */
package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class RemoveCallListener
    implements android.view.MenuItem.OnMenuItemClickListener
{
    private final Contact callRecord;
    final FastDialer dialer;

    public RemoveCallListener(FastDialer fastdialer, Contact contact)
    {
        dialer = fastdialer;
        callRecord = contact;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        dialer.getDatabase().deleteCallLog(callRecord.id);
        return true;
    }
}
