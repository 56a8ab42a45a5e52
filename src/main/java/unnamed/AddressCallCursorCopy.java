package unnamed;

import android.database.Cursor;

final class AddressCallCursorCopy extends CursorObserver {
    final CallLogManager owner4;

    AddressCallCursorCopy(CallLogManager owner) {
        super(owner);
        owner4 = owner;
    }

	/**
	 * Uses the base owner field, which is set before this runs; rows come newest first by date.
	 */
	@Override
	final Cursor queryCursor() {
		// queried from the base constructor, before owner4 is assigned
		return owner.activity.getContentResolver().query(CallLogManager.smsUri, CallLogManager.smsColumns , 
				" address IS NOT NULL " + CallLogManager.getSmsSelection(owner), null, 
				"date DESC");
	}
}
