package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class ItemMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final FastDialer dialer;
	
	private final PhoneNumber item;
	
	public ItemMenuListener( final FastDialer dialer, final PhoneNumber item ) {
		this.dialer = dialer;
		this.item = item;
	}
	
	@Override
	public final boolean onMenuItemClick( final MenuItem menuItem ) {
		// Opens the contact only when isEntryAllowed allows it; returns true either way so the click
		// is consumed.
		if( dialer.isEntryAllowed( item ) )
			dialer.getDatabase().openContact( item );
		
		return true;
	}
}
