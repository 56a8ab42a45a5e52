package unnamed;

import android.os.AsyncTask;

import eir.dialer.FastDialer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Loads contact data and displays it
public final class ContactLoadTask extends AsyncTask {
  final FastDialer dialer;

  public ContactLoadTask(FastDialer main) {
    dialer = main;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final Object doInBackground(Object... args) {
    // Runs on a worker thread. The task's arguments are handed to loadContacts.
    return dialer.getDatabase().loadContacts((Boolean[]) args);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void onPostExecute(Object result) {
    Map newMap;
    List newContacts = (List) result;
    PhoneNumber contact;

    // Put the complete result in a map for fast key lookups
    newMap = new HashMap(newContacts.size());
    // Each normalized number maps to its contact. When two contacts share a number, the later one
    // in the list wins.
    for (int i = 0; i < newContacts.size(); i++) {
      contact = (PhoneNumber) newContacts.get(i);
      for (int j = 0; j < contact.entries.length; j++) {
        // Add each entry in the contact to the map
        if (contact.entries[j] != null
            && contact.entries[j].normalized != null) {
          newMap.put(contact.entries[j].normalized, contact);
        }
      }
    }
    // Update the contact data and refresh the views
    dialer.setContactMap(newMap);

    // Update the refreshed data on the UI thread.
    dialer.getContactAdapter().updateItems(newContacts);
    // onPostExecute runs on the UI thread, so the adapters can be updated here.
    dialer.getLogAdapter().notifyDataSetInvalidated();
    dialer.updateLog(newContacts);
  }

}
