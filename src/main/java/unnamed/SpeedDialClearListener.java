/*
 * Clears speed-dial key position + 2, so row 0 is key 2. It then marks the entry selected, which
 * SpeedDialAdapter draws as an empty row after the refresh.
 */
package unnamed;

import android.view.View;

import eir.dialer.FastDialer;

final class SpeedDialClearListener implements View.OnClickListener {
  private final int position;
  private final ContactNumber speedDial;
  final SpeedDialAdapter adapter;

  SpeedDialClearListener(SpeedDialAdapter speedDialAdapter,
                         int i, ContactNumber entry) {
    position = i;
    adapter = speedDialAdapter;
    speedDial = entry;
  }

  @Override
  public final void onClick(View v) {
    // Clear the current speed dial entry
    adapter.dialer.getDatabase().setSpeedDial(position + 2, null);
    // Update the view for the item
    speedDial.selected = true;
    adapter.notifyDataSetChanged();
  }
}
