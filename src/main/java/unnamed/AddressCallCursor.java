package unnamed;

import android.database.Cursor;

final class AddressCallCursor extends CursorObserver {
    AddressCallCursor(PhoneDataHelper owner) {
        super(owner);
    }

	/**
	 * Only rows with an address; getSmsTypeFilter text is appended directly, so it must bring its
	 * own connective or be empty.
	 */
	@Override
	final Cursor queryCursor() {
		return owner.activity.getContentResolver().query(PhoneDataHelper.smsUri, PhoneDataHelper.smsColumns , 
				    " address IS NOT NULL " + PhoneDataHelper.getSmsTypeFilter(owner), null, 
				    "date DESC");
	}
}
