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
		// Dials the entry's normalized number only when checkTrialLimit allows it; the click is
		// consumed either way.
		if( dialer.checkTrialLimit( entry.phone.number ) )
			dialer.getDatabase().dialNumber( entry.phone.number );
		
		return true;
	}
}
