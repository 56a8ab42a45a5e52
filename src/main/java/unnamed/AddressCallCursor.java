package unnamed;

import android.database.Cursor;

final class AddressCallCursor extends CursorObserver {
    final CallLogManager owner3;

    AddressCallCursor(CallLogManager owner) {
        super(owner);
        owner3 = owner;
    }

	/**
	 * Only rows with an address; getSmsSelection text is appended directly, so it must bring its
	 * own connective or be empty.
	 */
	@Override
	final Cursor queryCursor() {
		// queried from the base constructor, before owner3 is assigned
		return owner.activity.getContentResolver().query(CallLogManager.smsUri, CallLogManager.smsColumns , 
				    " address IS NOT NULL " + CallLogManager.getSmsSelection(owner), null, 
				    "date DESC");
	}
}
