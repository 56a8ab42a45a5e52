package unnamed;

import android.app.Activity;
import android.os.Binder;

/**
 * Provides a data connection between activities and a database helper
 */
public final class DialerBinder extends Binder {

  /**
   * Obtains a database helper from an activity
   */
  static PhoneDataHelper fromActivity(Activity dialer) {
    // The binder keeps no state. The helper comes from PhoneDataHelper.getInstance.
    return PhoneDataHelper.getInstance(dialer);
  }

}
