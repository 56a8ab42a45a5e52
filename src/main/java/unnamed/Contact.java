package unnamed;

import android.text.TextUtils;

public final class Contact implements Comparable {
  public long id;
  public long date;
  String cachedName;
  long duration;
  Contact[] duplicates;
  public int type;
  public ContactName phone = new ContactName(this);
  public boolean dialable = true;

  /**
   * Orders by ascending date and never returns 0: equal dates give -1, and a null other gives 1.
   */
  public final int compareByDate(Contact other) {
    if (other != null && date <= other.date) {
      return -1;
    } else {
      return 1;
    }
  }

  @Override
  public final int compareTo(Object anotherLog) {
    return compareByDate((Contact) anotherLog);
  }

  /** Returns a duplicate quantity label for display */
  public final String getCountLabel() {
    // The count includes this contact, e.g. two duplicates give " (3)".
    return duplicates == null ? "" : " (" + (duplicates.length + 1) +
           ")";
  }

  /**
   * Any non-dialable character copies the number to cachedName and clears dialable. A null number
   * leaves both unchanged.
   */
  final void setNumber(String n) {
    phone.number = n;
    if (n != null) {
      final int len = n.length();
      for (int i = 0; i < len; i++) {
        if (!PhoneNumber.isDialable(n.charAt(i))) {
          // Invalid character, need to map to ASCII
          cachedName = n;
          dialable = false;
          break;
        }
      }
    }
  }

  /**
   * Accepts o on an equal number or an equal non-null cachedName. Otherwise returns false and
   * leaves the array unchanged.
   */
  public final boolean addDuplicate(Contact o) {
    Contact[] duplicates;
    int size;

    // Must be equal and not already in the list
    if (TextUtils.equals(phone.number, o.phone.number)) {
      // Exact match, copy the original's name object for consistency
      size = this.duplicates == null ? 0 : this.duplicates.length;
      // Sharing the ContactName means later type or label changes apply to both contacts.
      o.phone = phone;
    } else if (cachedName != null
               && TextUtils.equals(cachedName, o.cachedName)) {
      // Alternative name match
      size = this.duplicates == null ? 0 : this.duplicates.length;
    } else {
      // No match
      return false;
    }
    // Add to the duplicates array
    duplicates = new Contact[size + 1];
    if (size > 0) {
      // Keep the previously collected duplicates
      System.arraycopy(this.duplicates, 0, duplicates, 0, size);
    }
    duplicates[size] = o;
    this.duplicates = duplicates;

    return true;
  }
}
