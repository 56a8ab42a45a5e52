/*
 * Supplies the observed SMS cursor: rows that have an address, newest first, narrowed by the
 * owner's SMS type filter.
 */
package unnamed;

import android.database.Cursor;

final class AddressCallCursorCopy extends CursorObserver {
    AddressCallCursorCopy(PhoneDataHelper owner) {
        super(owner);
    }

	@Override
	final Cursor queryCursor() {
		return owner.activity.getContentResolver().query(PhoneDataHelper.smsUri, PhoneDataHelper.smsColumns , 
				" address IS NOT NULL " + PhoneDataHelper.getSmsTypeFilter(owner), null, 
				"date DESC");
	}
}
