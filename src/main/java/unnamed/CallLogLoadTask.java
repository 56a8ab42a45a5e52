/*
 * Builds one list of calls and SMS sorted newest first, on a background thread, then hands it to
 * owner.listener. It reads the cursors held by the owner's observers, both already ordered by date
 * descending, and merges them the way two sorted lists are merged. The owner's pageMode sets a
 * cut-off date, and any row older than it ends that side. When a type filter is empty, a row can
 * fold into the previous entry through addDuplicate instead of being listed. The shared SMS cursor
 * is left on its first row afterwards.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

final class CallLogLoadTask extends AsyncTask {
    final PhoneDataHelper owner;

    CallLogLoadTask(PhoneDataHelper owner) {
        this.owner = owner;
    }

    /**
     * Each pass of the outer loop keeps one pending call and one pending SMS. It first adds calls
     * until compareByDate says the pending SMS comes first, then adds SMS until the pending call
     * comes first.
     */
    private List loadCalls() {
		List calls = new ArrayList();
		Cursor callCursor = owner.callLogObserver.cursor;
		Cursor smsCursor = owner.smsObserver == null? null : owner.smsObserver.cursor;        
        long scope;
        // Cut-off time: mode 0 has none, 1 is seven days, 3 is fifty-six days; 2
        // and unknown modes are twenty-eight days.
        switch(owner.pageMode) {
	        case 0:
	        	// A cut-off of 0 lets every dated row pass the date < scope checks.
	        	scope = 0L; 
	        	break;
	        case 1:
	        	scope = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS; 
	        	break;
	        case 2: default:
	        	scope = System.currentTimeMillis() - 4 * DateUtils.WEEK_IN_MILLIS; 
	        	break;
	        case 3:
	        	scope = System.currentTimeMillis() - 8 * DateUtils.WEEK_IN_MILLIS; 
	        	break;     
        }
        
        try {
        	boolean hasCalls = callCursor.moveToFirst();   
        	// moveToFirst has already placed the SMS cursor on row one, so the first read must not
        	// advance it; later reads move on.
        	boolean smsFirst = true;
			boolean hasSms = false;
			Contact call_db = null;  
			Contact sms_db = null;
			// The entry added or merged into most recently; addDuplicate is called on it.
			Contact lastCall = null;
			
			//Тут к нам попадает список вызовов и смс, которые нужно сравнить между собой и отсортировать по времени.
			
			if (smsCursor != null) {
				hasSms = smsCursor.moveToFirst();
			}
		
			while (hasCalls) {
				long date;
				// call_db is null only on the first pass. After that, the call drain below either
				// preloads the next call or ends the calls.
				if (call_db == null) {
					call_db = new Contact();
					call_db.id = callCursor.getLong(0); 
					call_db.cachedName = callCursor.getString(1);
					call_db.phone.label = callCursor.getString(2);
					call_db.phone.type = callCursor.getInt(3);
					call_db.date = callCursor.getLong(4);
					call_db.duration = callCursor.getLong(5);
					call_db.phone.number = callCursor.getString(6);
					call_db.type = callCursor.getInt(7);
				}
				
				if (smsCursor != null) {
					// A new SMS is read only when none is pending, so an SMS held back by a newer
					// call carries over to the next pass.
					if (sms_db == null && hasSms) {
						if (smsFirst) {
							smsFirst = false;
						} else {
							hasSms = smsCursor.moveToNext();
						}				
					
						if (hasSms) {
							sms_db = new Contact();
							sms_db.id = smsCursor.getLong(8);
							sms_db.date = smsCursor.getLong(2);
							//Типы смс смещены на 10, чтобы отличать их от типов вызовов.
							sms_db.type = smsCursor.getInt(3) + 10;
							sms_db.setNumber(smsCursor.getString(6));
							sms_db.cachedName = smsCursor.getString(7);
						} 	
					}
				}		
					
				while (call_db != null) {
					if (call_db.compareByDate(sms_db) < 0) {	
						break;
					}
					
					// The cursor still sits on call_db's row, because it moves on only after the
					// row is handled.
					date = callCursor.getLong(4);
					// Rows come in date DESC order, so the first call older than the cut-off ends
					// the call side. call_db keeps that row, and it still bounds the SMS drain in
					// this pass.
					if (date < scope) {
						hasCalls = false; 
						break;
					} 

					boolean addCall = true; //Проверка на дублирование.
					// Merging applies only when no call type filter is set. A true result from
					// addDuplicate means the row was absorbed into lastCall, so it is not listed.
					if (lastCall != null && TextUtils.isEmpty(owner.callTypeFilter)) {
						addCall = !lastCall.addDuplicate(call_db);
					}

					if (addCall) {
						calls.add(call_db);
						lastCall = call_db;
					}

					if (callCursor.moveToNext()) {
						call_db = new Contact();
						call_db.id = callCursor.getLong(0);
						call_db.cachedName = callCursor.getString(1);
						call_db.phone.label = callCursor.getString(2);
						call_db.phone.type = callCursor.getInt(3);
						call_db.date = callCursor.getLong(4);
						call_db.duration = callCursor.getLong(5);
						call_db.phone.number = callCursor.getString(6);
						call_db.type = callCursor.getInt(7);
					} else {				
						call_db = null;
						hasCalls = false;
					}
				}
								
				while (sms_db != null) {
					if (sms_db.compareByDate(call_db) < 0) {	
						break;
					}
					
					// Reads the same date column as sms_db.date. An SMS older than the cut-off
					// ends the SMS side, and hasSms stays false from then on.
					if (smsCursor.getLong(2) <scope) {
						hasSms = false;
						sms_db = null;
						break;
					}
					
					boolean addSms = true; //Проверка на дублирование.
					if (lastCall != null && TextUtils.isEmpty(owner.smsTypeFilter)) {
						addSms = !lastCall.addDuplicate(sms_db);
					}

					if (addSms) {
						calls.add(sms_db);
					} else {
						// The merged SMS is dropped, and lastCall stays the entry that absorbed
						// it, so later duplicates join that same entry.
						sms_db = lastCall;
					}
					lastCall = sms_db;

					if (smsCursor.moveToNext()) {
						sms_db = new Contact();						
						sms_db.id = smsCursor.getLong(8);
						sms_db.date = smsCursor.getLong(2);
						sms_db.type = smsCursor.getInt(3) + 10;
						sms_db.setNumber(smsCursor.getString(6));
						sms_db.cachedName = smsCursor.getString(7);
					} else {
						sms_db = null;
					}
				}
			}
			
			//Добавляем оставшиеся смс, которые новее границы периода.
			if (smsCursor != null) {
				// Appends SMS rows past the current position while they are newer than the
				// cut-off, then leaves the shared cursor on its first row. With no call read, no
				// SMS was either, so the first row is appended too.
				if (smsFirst) smsCursor.moveToPosition(-1);
				// The test here is strictly newer than scope, while the main loop also keeps rows
				// dated exactly at scope.
				while (smsCursor.moveToNext() && smsCursor.getLong(2) > scope) {
					Contact smsRow = new Contact();
					smsRow.id = smsCursor.getLong(8);
					smsRow.date = smsCursor.getLong(2);
					smsRow.type = smsCursor.getInt(3) + 10;
					smsRow.setNumber(smsCursor.getString(6));
					smsRow.cachedName = smsCursor.getString(7);
					calls.add(smsRow);
				}
				// Rewinds the cursor because other readers share it.
				smsCursor.moveToFirst();
			}
        } catch (Exception e) {
        	
        }
        // An exception anywhere stops reading, and the rows gathered before it are still returned.
        return calls;
    }

	@Override
    protected final Object doInBackground(Object... args) {
        return this.loadCalls();
    }

    @Override
    protected final void onPostExecute(Object calls) {
        List list = (List)calls;
        // Runs on the UI thread once doInBackground has returned the merged list.
        owner.listener.setItems(list);
    }
}
