package unnamed;

import android.database.Cursor;

final class AddressCallCursorCopy extends CursorObserver {
    final PhoneDataHelper owner4;

    AddressCallCursorCopy(PhoneDataHelper owner) {
        super(owner);
        owner4 = owner;
    }

	/**
	 * Uses the base owner field, which is set before this runs; rows come newest first by date.
	 */
	@Override
	final Cursor queryCursor() {
		// queried from the base constructor, before owner4 is assigned
		return owner.activity.getContentResolver().query(PhoneDataHelper.smsUri, PhoneDataHelper.smsColumns , 
				" address IS NOT NULL " + PhoneDataHelper.getSmsTypeFilter(owner), null, 
				"date DESC");
	}
}
