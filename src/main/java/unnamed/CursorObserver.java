/*
 * Base class for a query cursor that refreshes itself. A subclass supplies queryCursor, and the
 * constructor runs it and registers this observer on the result. On each change the cursor is
 * re-queried or replaced, the owner's call-details cache is cleared, and the owner reloads in the
 * background. deliverSelfNotifications returns true, so self-triggered changes are handled as
 * well.
 */
package unnamed;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import java.util.HashMap;

abstract class CursorObserver extends ContentObserver {
    Cursor cursor;
    final PhoneDataHelper owner;

    public CursorObserver(PhoneDataHelper owner) {
    	super(new Handler());
        this.owner = owner;
        // Runs before the subclass constructor body, so queryCursor may use only owner, which is
        // already set at this point.
        this.cursor = queryCursor();
        if (this.cursor != null) {
        	this.cursor.registerContentObserver(this);
        }
    }

    abstract Cursor queryCursor();

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (this.cursor == null) {
            this.cursor = this.queryCursor();
            this.cursor.registerContentObserver(this);
        } else if (this.cursor.isClosed()) {
            this.cursor.unregisterContentObserver(this);
            this.cursor = this.queryCursor();
            this.cursor.registerContentObserver(this);
        } else{
        	if (selfChange) {
        		this.cursor.unregisterContentObserver(this);
        		this.cursor.close();
        		this.cursor = this.queryCursor();
        		this.cursor.registerContentObserver(this);
        	} else {
        		this.cursor.requery();
        	}
        }
        owner.callDetailsCache = new HashMap();
        owner.loadInBackground();
    }
}
