/*
 * Supplies the observed call-log cursor: the owner's call columns, filtered by its call type
 * filter and sorted newest first.
 */
package unnamed;

import android.database.Cursor;
import android.provider.CallLog;

final class CallLogCursor extends CursorObserver {
    CallLogCursor(PhoneDataHelper owner) {
        super(owner);
	}

	@Override
	final Cursor queryCursor() {
		return owner.activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, PhoneDataHelper.callColumns,
					PhoneDataHelper.getCallTypeFilter(owner), null, "date DESC");
	}
}
