package unnamed;

import android.view.MenuItem;

import eir.dialer.FastDialer;

public final class CharSequenceMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final FastDialer dialer;
	
	private final CharSequence text;
	
	public CharSequenceMenuListener( final FastDialer dialer, final CharSequence text ) {
		this.dialer = dialer;
		this.text = text;
	}
	
	@Override
	public final boolean onMenuItemClick( final MenuItem item ) {
		// Dials the captured text only when checkTrialLimit allows it; returns true either way so
		// the click counts as handled.
		if( dialer.checkTrialLimit( text.toString() ) )
			dialer.getDatabase().dialNumber( text.toString() );
		
		return true;
	}
}
