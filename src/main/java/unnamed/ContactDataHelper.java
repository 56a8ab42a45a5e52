/*
 * Loads the device's contacts and their phone numbers from the platform contacts provider, and
 * groups the rows into one PhoneNumber per contact id in the order the sort flags choose.
 * loadContacts reads six Boolean flags and builds a SQL ORDER BY. It then queries either the phone
 * table alone, or the data table for both phone and organization rows, and merges rows by contact
 * id through a HashMap while appending each contact to the result list once. checkContactsSupport
 * probes whether the provider accepts the alternative display-name column, and
 * getLastOutgoingNumber reads the platform call log.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ContactDataHelper extends ContactsDataSource {

	/**
	 * Columns for the phone-only query, read by index: 1 is display_name, 2 the type, 3 the
	 * number, 4 the custom label, 5 is_primary and 10 display_name_alt. Reordering the entries
	 * changes what each getX call in loadContacts returns.
	 */
	private static final String[] phoneProjection = {
		"contact_id",
		"display_name",
		"data2",
		"data1",
		"data3",
		"is_primary",
		"lookup",
		"last_time_contacted",
		"times_contacted",
		"starred",
		"display_name_alt",
		"account_name",
		"photo_id"
	};

	/**
	 * Columns for the phone-plus-organization query, read by index: 5 is the mimetype that tells
	 * the two row kinds apart, 6 is is_primary, 11 is display_name_alt, and 13 is data4, which
	 * organization rows use together with data1.
	 */
	private static final String[] dataProjection = {
		"contact_id",
		"display_name",
		"data2",
		"data1",
		"data3",
		"mimetype",
		"is_primary",
		"lookup",
		"last_time_contacted",
		"times_contacted",
		"starred",
		"display_name_alt",
		"account_type",
		"data4",
		"photo_id"
	};

	/**
	 * Set to false by checkContactsSupport when the probe query for the alternative display-name
	 * column throws.
	 */
	private boolean providerSupported = true;

	@Override
	@SuppressWarnings("unchecked")
	final List loadContacts(Boolean... filters) {
		boolean readMode = filters[0].booleanValue();
		boolean organizationMode = filters[1].booleanValue();
		boolean sortByName = filters[2].booleanValue();
		boolean sortByFreq = filters[3].booleanValue();
		boolean showAll = filters[4].booleanValue();
		boolean altNames = filters[5].booleanValue();
		ContentResolver resolver = activity.getContentResolver();
		// Within a contact, phone types are ranked by the CASE expression
		String sortOrder;
		// The leading keys set the list order: the name column when sortByName; otherwise starred
		// then times_contacted when sortByFreq; otherwise last_time_contacted, newest first. The
		// trailing keys put a contact's super-primary and primary rows first, then rank data2.
		// Type 12 maps to 0 and type 2 maps to 1, so both come before type 1, which maps to 6.
		if (altNames) {
			if (sortByName) {
				sortOrder = "display_name_alt COLLATE UNICODE, is_super_primary DESC, is_primary DESC, (CASE data2 WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END) ASC";
			} else {
				if (sortByFreq) {
					sortOrder = "starred DESC, times_contacted DESC, display_name_alt COLLATE UNICODE, is_super_primary DESC, is_primary DESC, (CASE data2 WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END) ASC";
				} else {
					sortOrder = "last_time_contacted DESC, display_name_alt COLLATE UNICODE, is_super_primary DESC, is_primary DESC, (CASE data2 WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END) ASC";
				}
			}
		} else {
			if (sortByName) {
				sortOrder = "display_name COLLATE UNICODE, is_super_primary DESC, is_primary DESC, (CASE data2 WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END) ASC";
			} else {
				if (sortByFreq) {
					sortOrder = "starred DESC, times_contacted DESC, display_name COLLATE UNICODE, is_super_primary DESC, is_primary DESC, (CASE data2 WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END) ASC";
				} else {
					sortOrder = "last_time_contacted DESC, display_name COLLATE UNICODE, is_super_primary DESC, is_primary DESC, (CASE data2 WHEN 1 THEN 6 WHEN 2 THEN 1 WHEN 3 THEN 7 WHEN 4 THEN 13 WHEN 5 THEN 12 WHEN 6 THEN 8 WHEN 7 THEN 3 WHEN 8 THEN 14 WHEN 9 THEN 5 WHEN 10 THEN 2 WHEN 11 THEN 15 WHEN 12 THEN 0 WHEN 13 THEN 11 WHEN 14 THEN 10 WHEN 15 THEN 16 WHEN 16 THEN 17 WHEN 17 THEN 4 WHEN 18 THEN 9 WHEN 19 THEN 18 WHEN 20 THEN 19 END) ASC";
				}
			}
		}
		List result;
		if (organizationMode) {
			// Both row kinds come back in one cursor, and the text from buildAccountFilter is
			// appended right after the closing parenthesis of the mimetype clause.
			Cursor cursor = resolver.query(Data.CONTENT_URI, dataProjection, "(" + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' OR " + Data.MIMETYPE + "='" + Organization.CONTENT_ITEM_TYPE + "')" + buildAccountFilter(), null, sortOrder);
			if (cursor != null) {
				int count = cursor.getCount();
				result = new ArrayList(count);
				Map contacts = new HashMap();
				try {
					int items = 0;
					while (cursor.moveToNext()) {
						// In read mode the loop stops once five contacts have been added to the
						// result. Otherwise items stays 0 and every row is read.
						if (items >= 5) {
							break;
						}
						long currentId = cursor.getLong(0);
						int isPrimary = cursor.getInt(6);
						// An organization row may arrive before or after the contact's phone rows.
						// Until a phone row arrives, name holds the organization text and
						// displayName stays null.
						if (Organization.CONTENT_ITEM_TYPE.equals(cursor.getString(5))) {
							String posTitle = cursor.getString(3);
							String posCompany = cursor.getString(13);
							String orgInfo;
							// orgInfo joins the two columns as "a, b" when both are present, and
							// uses whichever one is non-empty otherwise. When both are empty it
							// keeps column 3's own value.
							if (TextUtils.isEmpty(posTitle)) {
								orgInfo = TextUtils.isEmpty(posCompany) ? posTitle : posCompany;
							} else if (TextUtils.isEmpty(posCompany)) {
								orgInfo = posTitle;
							} else {
								orgInfo = posTitle + ", " + posCompany;
							}
							PhoneNumber contact = (PhoneNumber)contacts.get(currentId);
							// An organization row for an unseen contact creates the entry but does
							// not add it to result. A contact with organization rows and no phone
							// row therefore never appears in the list.
							if (contact == null) {
								contact = new PhoneNumber();
								contact.id = currentId;
								contact.lookupKey = cursor.getString(7);
								contact.date = cursor.getLong(8);
								contact.starred = cursor.getInt(10);
								contact.name = orgInfo;
								contact.photoId = cursor.getLong(14);
								contacts.put(currentId, contact);
							} else if (contact.name == null) {
								contact.name = contact.displayName + " (" + orgInfo + ")";
							} else if (isPrimary > 0) {
								contact.name = contact.displayName + " (" + orgInfo + ")";
							}
						} else {
							boolean isNew = false;
							PhoneNumber contact = (PhoneNumber)contacts.get(currentId);
							String name = altNames ? cursor.getString(11) : cursor.getString(1);
							if (contact == null) {
								contact = new PhoneNumber();
								contact.id = currentId;
								contact.lookupKey = cursor.getString(7);
								contact.date = cursor.getLong(8);
								contact.starred = cursor.getInt(10);
								contact.photoId = cursor.getLong(14);
								contacts.put(currentId, contact);
								isNew = true;
							} else if (contact.displayName == null) {
								contact.name = name + " (" + contact.name + ")";
								isNew = true;
							}
							contact.displayName = name;
							// With showAll, every phone row goes through addEntry. Otherwise
							// setEntry runs for the contact's first phone row and for later
							// primary rows.
							if (isNew || showAll || isPrimary > 0) {
								int type = cursor.getInt(2);
								String customLabel = cursor.getString(4);
								// With no custom label, the type indexes displayLabels, so type 2
								// uses displayLabels[2]. A type beyond the array keeps the empty
								// label.
								if (TextUtils.isEmpty(customLabel) && type < displayLabels.length) {
									customLabel = displayLabels[type].toString();
								}
								if (showAll) {
									contact.addEntry(cursor.getString(3), type, customLabel, isPrimary > 0);
								} else {
									contact.setEntry(cursor.getString(3), type, customLabel);
								}
							}
							// items counts contacts, not rows, so the five-contact limit in read
							// mode applies after grouping.
							if (isNew) {
								result.add(contact);
								if (readMode) {
									items++;
								}
							}
						}
					}
				} catch (Exception ex) {
					// Any failure while reading returns the contacts gathered so far, and finally
					// still closes the cursor.
					return result;
				} finally {
					cursor.close();
				}
			} else {
				// A null cursor from the provider yields an empty list.
				result = new ArrayList(0);
			}
		} else {
			// On the phone-only path, the first row per contact both creates the entry and appends
			// it to result.
			Cursor cursor = resolver.query(Phone.CONTENT_URI, phoneProjection, Phone.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'" + buildAccountFilter(), null, sortOrder);
			if (cursor != null) {
				int count = cursor.getCount();
				result = new ArrayList(count);
				Map contacts = new HashMap();
				int items = 0;
				try {
					while (cursor.moveToNext()) {
						if (items >= 5) {
							break;
						}
						long currentId = cursor.getLong(0);
						PhoneNumber contact = (PhoneNumber)contacts.get(currentId);
						if (contact == null) {
							contact = new PhoneNumber();
							contact.id = currentId;
							contacts.put(currentId, contact);
							result.add(contact);
							if (readMode) {
								items++;
							}
						}
						// Each row of the contact overwrites these fields, so the last row read
						// decides them, even rows skipped just below.
						contact.displayName = altNames ? cursor.getString(10) : cursor.getString(1);
						contact.lookupKey = cursor.getString(6);
						int isPrimary = cursor.getInt(5);
						contact.date = cursor.getLong(7);
						contact.starred = cursor.getInt(9);
						contact.photoId = cursor.getLong(12);
						// Without showAll, once a contact has entries, only its primary rows can
						// still change them.
						if (!showAll && contact.hasEntries() && isPrimary <= 0) {
							continue;
						}
						int type = cursor.getInt(2);
						String customLabel = cursor.getString(4);
						if (TextUtils.isEmpty(customLabel) && type < displayLabels.length) {
							customLabel = displayLabels[type].toString();
						}
						if (showAll) {
							contact.addEntry(cursor.getString(3), type, customLabel, isPrimary > 0);
						} else {
							contact.setEntry(cursor.getString(3), type, customLabel);
						}
					}
				} catch (Exception ex) {
					return result;
				} finally {
					cursor.close();
				}
			} else {
				result = new ArrayList(0);
			}
		}
		return result;
	}

	@Override
	final void checkContactsSupport() {
		super.checkContactsSupport();
		try {
			// Queries the alternative display-name column only to see whether the provider accepts
			// it. The cursor is closed at once, and any exception marks the provider unsupported.
			Cursor probe = activity.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME_ALTERNATIVE}, null, null, null);
			if (probe != null)
				probe.close();
		} catch (Exception ex) {
			providerSupported = false;
		}
	}

	@Override
	public final String getLastOutgoingNumber() {
		// Delegates to the platform call log helper, using the activity as its context.
		return CallLog.Calls.getLastOutgoingCall(activity);
	}
}
