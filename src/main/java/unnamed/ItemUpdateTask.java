/*
 * Runs fillCallDetails for each PhoneNumber on a background thread. It then notifies the contact
 * adapter on the UI thread so the rows redraw with the filled details.
 */
package unnamed;

import android.os.AsyncTask;

import eir.dialer.FastDialer;

import java.util.List;

// Computes fields for a contact in the background
public final class ItemUpdateTask extends AsyncTask {
  final FastDialer dialer;

  public ItemUpdateTask(FastDialer main) {
    dialer = main;
  }

  @Override
  protected final Object doInBackground(Object... args) {
    // Only the first list in the argument array is processed.
    List contactList = ((List[]) args)[0];

    for (int i = 0; i < contactList.size(); i++) {
      dialer.getDatabase().fillCallDetails((PhoneNumber)
                                                        contactList.get(i));
    }
    return null;
  }

  @Override
  protected final void onPostExecute(Object result) {
    dialer.getContactAdapter().notifyDataSetChanged();
  }

}
