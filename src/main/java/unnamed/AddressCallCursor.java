package unnamed;

import android.database.Cursor;

final class AddressCallCursor extends CursorObserver {
    final PhoneDataHelper owner3;

    AddressCallCursor(PhoneDataHelper owner) {
        super(owner);
        owner3 = owner;
    }

	/**
	 * Only rows with an address; getSmsTypeFilter text is appended directly, so it must bring its
	 * own connective or be empty.
	 */
	@Override
	final Cursor queryCursor() {
		// queried from the base constructor, before owner3 is assigned
		return owner.activity.getContentResolver().query(PhoneDataHelper.smsUri, PhoneDataHelper.smsColumns , 
				    " address IS NOT NULL " + PhoneDataHelper.getSmsTypeFilter(owner), null, 
				    "date DESC");
	}
}
