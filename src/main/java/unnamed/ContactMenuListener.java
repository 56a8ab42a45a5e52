package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class ContactMenuListener implements MenuItem.OnMenuItemClickListener {

	final FastDialer dialer;
	
	private final Contact entry;

	public ContactMenuListener( final FastDialer dialer, final Contact entry ) {
		this.dialer = dialer;
		this.entry = entry;
	}

	@Override
	public final boolean onMenuItemClick( final MenuItem item ) {
		// Dials the entry's normalized number only when canDialNumber allows it; the click is
		// consumed either way.
		if( FastDialer.canDialNumber( dialer, entry.name.normalized ) )
			FastDialer.getDatabase( dialer ).dialNumber( entry.name.normalized );
		
		return true;
	}
}
