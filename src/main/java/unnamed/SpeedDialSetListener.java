/*
 * Assigns the number chosen in the spinner to speed-dial key position + 2, shows a confirmation
 * and closes the dialog. The spinner's selected index picks from the adapter entry's entries
 * array, so it must be in range.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import eir.dialer.FastDialer;
import eir.dialer.R;

final class SpeedDialSetListener implements View.OnClickListener {
  private final int position;
  final SpeedDialAdapter adapter;

  SpeedDialSetListener(SpeedDialAdapter speedDialAdapter, int i) {
    adapter = speedDialAdapter;
    position = i;
  }

  @Override
  public final void onClick(View v) {
    // Set the new speed dial entry and return to previous dialog
    String selected = adapter.entry.entries[adapter.spinner
      .getSelectedItemPosition()].number;
    // The key is the row position offset by two; for example, row 3 sets key 5, matching the label
    // SpeedDialAdapter shows.
    adapter.dialer.getDatabase().setSpeedDial(position + 2, selected);
    // Notify the user
    Toast.makeText(adapter.dialer,
                   adapter.getContext().getText(R.string.speed_dial_successfully_set) + " "
                   + (position + 2) + ": " + adapter.entry.displayName,
                   Toast.LENGTH_LONG).show();
    adapter.dialog.dismiss();
  }
}
