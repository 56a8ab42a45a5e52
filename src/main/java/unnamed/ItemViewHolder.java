/*
 * Keeps one list row's views and bound item and handles clicks on that row. A call-button click
 * acts on the Contact stored in the button's tag when there is one, and otherwise on the row's
 * item and number. In call-on-tap mode it opens details: types below 10 open call detail and other
 * types open a conversation, while items with a positive id open the contact. Outside that mode it
 * dials and marks the dialer for refresh. Every action first passes checkTrialLimit.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import eir.dialer.FastDialer;

public final class ItemViewHolder implements View.OnClickListener {
  final FastDialer dialer;

  ItemViewHolder(FastDialer fastDialer) {
    dialer = fastDialer;
    highlighted = false;
    dateShown = false;
  }

  TextView nameView, dataView, lastCallView;
  ImageView callButton;
  QuickContactBadge photoBadge;
  PhoneNumber item;
  String number;
  boolean highlighted, dateShown;

  @Override
  public void onClick(View v) {
    final Contact contact; // Logged match
    final boolean numberClicked;
    numberClicked = v == callButton;

    if (numberClicked) {
      // Check for contact match
      contact = (Contact) v.getTag();
      if (contact != null) {
        // Call the user from the call history
        if (dialer.checkTrialLimit(contact.phone.number)) {
          if (dialer.isCallOnTap()) {
            if (contact.type < 10) {
              dialer.getDatabase().openCallDetail(contact.id);
            } else {
              dialer.getDatabase().openConversation(contact.id);
            }
          } else {
            dialer.getDatabase().dialNumber(contact.phone.number);
            dialer.markNeedsRefresh();
          }
        }
      } else if (dialer.checkTrialLimit(number)) {
        if (dialer.isCallOnTap()) {
          if (item.id > 0) {
            // Open contact info
            dialer.getDatabase().openContact(item);
          } else if (item.type < 10) {
            // For items without a contact id, the last log entry is opened.
            dialer.getDatabase().openCallDetail(item.lastLogId);
          } else {
            dialer.getDatabase().openConversation(item.lastLogId);
          }
        } else {
          dialer.getDatabase().dialNumber(number);
          dialer.markNeedsRefresh();
        }
      }
    } else if (v != lastCallView && v != dataView) {
      if (dialer.checkTrialLimit(number)) {
        dialer.startActivity(PhoneDataHelper
                               .createSmsViewIntent(number));
      }
    } else {
      // Open call history, v is a clicked TextView
      int position = (Integer) v.getTag();
      dialer.getLogList().expandGroup(position);
    }
    // Feedback runs for every click, including ones whose action checkTrialLimit blocked.
    dialer.giveFeedback(-1, v);
  }
}
