package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;

import java.util.ArrayList;

// Background thread that fetches contact photos for a ContactPhotoLoader.
// A HandlerThread processes one request at a time.
final class PhotoLoaderThread extends HandlerThread implements Handler.Callback {
	
    // pending photo requests will have entries here
    private final ArrayList pendingKeys = new ArrayList();
    private final ArrayList pendingIdStrings = new ArrayList();

    final ContactPhotoLoader owner;
    // a ContentProvider query is built in this reused buffer
	private final StringBuilder queryBuilder = new StringBuilder();
	// handler for job messages, created lazily in enqueue()
	private Handler handler;
	
	private final ContentResolver contentResolver;

	public PhotoLoaderThread(ContactPhotoLoader owner,
			ContentResolver contentResolver, String name) {
		super(name);
		this.owner = owner;
		this.contentResolver = contentResolver;
	}
	
	// Asks the thread to fetch the photos that are currently pending.
	public final void enqueue() {
		// lazily create the handler; no one calls this until something needs
		// to be loaded
		if (handler == null) {
			// getLooper() returns null until start() has run, so the thread must be started before
			// the first enqueue().
			handler =  new Handler(getLooper(), this);
		}
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		ContactPhotoLoader.collectPendingIds(owner, pendingKeys, pendingIdStrings);
		// The placeholder count comes from pendingKeys, but the query arguments come from
		// pendingIdStrings, so both lists must be the same length.
		int size = pendingKeys.size();
		if (size == 0) {
			// nothing to load
            owner.handler.sendEmptyMessage(ContactPhotoLoader.PHOTOS_LOADED);
            return true;
		}
		// this is the WHERE clause to load back all the photos being loaded
		final StringBuilder buf = queryBuilder;
		// The buffer is reused, so it is cleared on every message. For three keys it builds "_id
		// IN(?,?,?)".
		buf.setLength(0);
		buf.append("_id IN(");
		for (int i = 0; i < size; i++) {
			if (i != 0) {
				buf.append(',');
			}
			buf.append('?');
		}
		buf.append(')');
		
		Cursor cursor = null;
		try {
			cursor =  contentResolver.query(
					ContactsContract.Data.CONTENT_URI,
                    owner.projection, 
                    buf.toString(), 
                    (String[])pendingIdStrings.toArray(ContactPhotoLoader.EMPTY_STRINGS), 
                    null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Column 0 is read as the id and column 1 as the photo bytes, so
					// owner.projection must keep that order.
					final Long key = cursor.getLong(0);
					final byte[] data = cursor.getBlob(1);
                    ContactPhotoLoader.cachePhoto(owner, key, data);
                    // remove the key so any that don't get found get wiped
                    pendingKeys.remove(key);
				}
			}
		} finally {
			// The cursor is closed even if the query or cachePhoto throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Keys with no matching row are left here and are reported with null data.
		size = pendingKeys.size();
		for (int i = 0; i < size; i++) {
			ContactPhotoLoader.cachePhoto(owner, (Long) pendingKeys.get(i), null);
		}

		owner.handler.sendEmptyMessage(ContactPhotoLoader.PHOTOS_LOADED);
		return true;
	}
}
