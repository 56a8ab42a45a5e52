package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import eir.dialer.FastDialer;
import eir.dialer.R;

/**
 * Manages speed dial entries. Users can set and clear speed dial entries with
 * this adapter.
 */
public final class SpeedDialAdapter extends ArrayAdapter {
  final FastDialer dialer;
  final Dialog dialog;
  private LayoutInflater inflater;
  final Spinner spinner;
  final PhoneNumber entry;

  /**
   * Initializes the adapter.
   */
  public SpeedDialAdapter(FastDialer main, Context context,
                          Dialog alert, ContactNumber[] objects,
                          Spinner typeSpinner, PhoneNumber selectedEntry) {
    // Default resources for the views, not using them
    super(context, -1, -1, objects);
    dialer = main;
    dialog = alert;
    inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    spinner = typeSpinner;
    entry = selectedEntry;
  }

  /**
   * Retrieves the view from the adapter.
   */
  @Override
  public final View getView(int position, View convert, ViewGroup parent) {
    // Rows are recycled without a holder, so the views are looked up again on every call.
    View row = convert;
    if (row == null) {
      // Need to inflate the view
      row = inflater.inflate(R.layout.speed_dial_row, parent, false);
    }
    ((TextView) row.findViewById(R.id.sd_key)).setText("" + (position + 2));
    // Check whether this is an empty row
    ContactNumber item = (ContactNumber) getItem(position);
    // Row positions map to speed dial keys starting at 2, e.g. position 0 is key 2. A null item,
    // or one marked selected by the clear listener, is drawn as an empty row.
    boolean empty = item == null || item.selected;
    TextView nameView, numberView;
    Button button;
    // Compute common sub views
    nameView = (TextView) row.findViewById(R.id.sd_name);
    numberView = (TextView) row.findViewById(R.id.sd_number);
    if (empty) {
      nameView.setText(" ");
      numberView.setText(" ");
    } else {
      // Draw filled in item
      nameView.setText(item.name);
      numberView.setText(item.label + ": " + item.number);
    }
    // Configure the action button
    button = (Button) row.findViewById(R.id.sd_button);
    // With an entry to assign, every row offers set or replace, and the listener keeps the row
    // position to pick the slot.
    if (entry != null) {
      button.setText(empty ? R.string.speed_dial_set : R.string.speed_dial_replace);
      button.setOnClickListener(new SpeedDialSetListener(this, position));
    } else if (empty) {
      // No entry to set, and no entry here
      button.setVisibility(View.INVISIBLE);
    } else {
      // Configure the clear button
      button.setVisibility(View.VISIBLE);
      button.setText(R.string.speed_dial_clear);
      // The item is passed along so the clear listener can mark it selected, which makes the row
      // draw as empty.
      button.setOnClickListener(new SpeedDialClearListener(this, position, item));
    }
    return row;
  }
}
