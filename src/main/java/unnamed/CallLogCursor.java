package unnamed;

import android.database.Cursor;
import android.provider.CallLog;

final class CallLogCursor extends CursorObserver {
    final PhoneDataHelper owner2;

    CallLogCursor(PhoneDataHelper owner) {
        super(owner);
        owner2 = owner;
	}

	/**
	 * Uses the base owner field, which is set before this runs; rows come newest first.
	 */
	@Override
	final Cursor queryCursor() {
		// queried from the base constructor, before owner2 is assigned
		return owner.activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, PhoneDataHelper.callColumns,
					PhoneDataHelper.getCallTypeFilter(owner), null, "date DESC");
	}
}
