/*
 * Adapter that feeds the contact list from two lists: the full load in items, and filteredItems,
 * which is what the list actually shows. updateItems replaces items and starts DialerFilter. The
 * filter's publishResults assigns filteredItems and notifies the adapter, so rows appear only
 * after a filter pass has published. getView reuses rows only when they were built with the
 * current layout resource. It then binds an ItemViewHolder and sets the highlighted name, a bold
 * "label: number" header, type icons, the last-call time and log-type icons. Every optional
 * decoration is reset explicitly so a recycled row keeps nothing from its previous item.
 */
package unnamed;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import eir.dialer.FastDialer;
import eir.dialer.R;

import java.util.List;

// Supplies the list view with contact items.
public final class DialerListAdapter extends BaseAdapter implements
  Filterable
{
  /**
   * items is the full list last passed to updateItems; filteredItems stays null until the first
   * filter result is published, and every accessor treats null as an empty list.
   */
  List items, filteredItems = null;
  /**
   * Created once in the constructor and returned by getFilter, so callers and updateItems share
   * one filter and its request queue.
   */
  private DialerFilter filter;

  // ID of the resource to inflate for list items
  private int layoutRes;
  private LayoutInflater inflater;

  // Default text color for list item view
  private int defaultTextColor = -1;
  // Dialer used by this adapter
  final FastDialer dialer;

  public DialerListAdapter(FastDialer fastDialer,
                           Context context, int layout) {
    filter = new DialerFilter(this);
    dialer = fastDialer;
    this.layoutRes = layout;
    inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Rows built earlier with a different resource are not reused afterwards; getView compares each
   * row's stored resource tag and inflates a new view on mismatch.
   */
  public final void setLayoutRes(int resId) {
    layoutRes = resId;
  }

  /**
   * Filtering runs asynchronously, so the displayed list changes only when publishResults runs.
   * Because the constraint passed here is non-null, DialerFilter narrows from the new full items
   * rather than from the old filtered list.
   */
  final void updateItems(List values) {
    items = values;
    filter.filter(FastDialer.getDefaultLabel());
  }

  @Override
  public final int getCount() {
    // Counts filtered items only, so the list is empty before the first publish even when items is
    // already set.
    return filteredItems == null ? 0 : filteredItems.size();
  }

  @Override
  public final Filter getFilter() {
    return filter;
  }

  @Override
  public final Object getItem(int pos) {
    return filteredItems == null ? null
                                 : (PhoneNumber) filteredItems.get(pos);
  }

  @Override
  public final long getItemId(int pos) {
    // Returns -1 when nothing has been published yet; otherwise the PhoneNumber's own id.
    return filteredItems == null ? -1L
                                 : ((PhoneNumber) filteredItems.get(pos)).id;
  }

  @Override
  public final View getView(int pos, View convertView, ViewGroup container) {
    final View view;
    final ItemViewHolder holder;
    PhoneNumber item;

    // The tag under R.layout.child_list_item records the layout resource the row was inflated
    // from, so a row from before a setLayoutRes call is inflated again instead of being reused.
    if (convertView == null
        || layoutRes != (Integer) convertView
          .getTag(R.layout.child_list_item))
    {
      // Need to inflate a new view SLOWLY
      view = inflater.inflate(layoutRes, container, false);
      holder = new ItemViewHolder(dialer);
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.dataView = (TextView) view.findViewById(R.id.data);
      holder.lastCallView = (TextView)
        view.findViewById(R.id.last_call);
      holder.callButton = (ImageView)
        view.findViewById(R.id.call_button);
      holder.photoBadge = (QuickContactBadge)
        view.findViewById(R.id.profile_pic);
      // The holder is the click listener, and it reads holder.item and holder.number, which are
      // assigned further down for each bind.
      holder.callButton.setOnClickListener(holder);
      // Captured once from the first inflated row, with -1 meaning not yet captured; it restores
      // the color of recycled rows that were colored as starred.
      if (defaultTextColor == -1) {
        defaultTextColor = holder.nameView.getCurrentTextColor();
      }
      view.setTag(holder);
      // Save a reference to the resource the view was built with,
      // so it can be properly re-used later
      view.setTag(R.layout.child_list_item, layoutRes);
    } else {
      // Can re-use old views QUICKLY and WITHOUT ALLOCATIONS
      view = convertView;
      holder = (ItemViewHolder) convertView.getTag();
    }

    // Set up the call button
    if (dialer.isCallOnTap()) {
      holder.callButton.setImageResource(R.drawable.info);
    } else {
      holder.callButton.setImageResource(R.drawable.sym_action_call);
    }

    // Associate this item with its view and store the reference
    // on the associated image view
    item = (PhoneNumber) filteredItems.get(pos);
    // Rebinding on each call keeps a recycled row's click handler pointed at the item now shown.
    holder.item = item;
    holder.number = item.getPrimary().number;
    if (dialer.isShowPhotos()) {
      holder.photoBadge.assignContactFromPhone(holder.number, true);
      // A photo ID of 0 shows the placeholder without loading.
      dialer.getPhotoLoader().loadPhoto(holder.photoBadge,
                      item.photoId);
    }
    // Color the view based on star
    if (dialer.isColorStarred() && item.starred > 0) {
      // highlighted records that the color was changed, so a recycled row is reset to the default
      // color only when needed.
      holder.nameView.setTextColor(dialer.getStarredColor());
      holder.highlighted = true;
    } else if (holder.highlighted) {
      holder.nameView.setTextColor(defaultTextColor);
      holder.highlighted = false;
    }
    // Set the name and number text
    holder.nameView.setText(item.getDisplayName(),
                            TextView.BufferType.SPANNABLE);
    // The name was set as SPANNABLE, which makes the cast of getText to Spannable valid.
    // matchStart and matchEnd come from DialerFilter and are -1 when the name did not match.
    if (item.matchStart >= 0 && dialer.getDigitState().wordCount > 0) {
      ((Spannable) holder.nameView.getText())
        .setSpan(dialer.getHighlightSpan(), item.matchStart, item.matchEnd,
                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    if (item.hasEntries()) {
      CharSequence typeLabel;
      // With abbreviation on, only labels longer than three characters are cut; for example,
      // "Mobile" becomes "Mob" and "Home" stays unchanged.
      if (dialer.isAbbrLabel() && item.getPrimary().label.length() > 3) {
        typeLabel = item.getPrimary().label.subSequence(0, 3);
      } else {
        typeLabel = item.getPrimary().label;
      }
      // Builds "label: number", for example "Mob: 12345". It is set as SPANNABLE so spans can be
      // attached to the text the view holds.
      headerBuilder = new StringBuilder(typeLabel);
      headerBuilder.append(": ").append(item.getPrimary().number);
      holder.dataView.setText(headerBuilder.toString(),
                              TextView.BufferType.SPANNABLE);
      headerText = (Spannable) holder.dataView.getText();
      // j is the offset where the number starts, label length plus ": ". For "Mob: 12345", j is 5,
      // the bold span covers 0 to 5, and a number match at 0 to 2 is highlighted at 5 to 7.
      int j = typeLabel.length() + 2;
      headerText.setSpan(FastDialer.getBoldSpan(), 0, j,
                         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      if (item.getPrimary().matchStart >= 0
          && dialer.getDigitState().wordCount > 0) {
        headerText.setSpan(dialer.getHighlightSpan(), j + item.getPrimary().matchStart,
                           j + item.getPrimary().matchEnd,
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // Look up the icon
      switch (item.getPrimary().type) {
      case Phone.TYPE_CUSTOM:
      case Phone.TYPE_OTHER:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getCustomIcon(),
                                                                null, null, null);
        break;
      case Phone.TYPE_HOME:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getHomeIcon(),
                                                                null, null, null);
        break;
      case Phone.TYPE_MOBILE:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getMobileIcon(),
                                                                null, null, null);
        break;
      case Phone.TYPE_WORK:
      case Phone.TYPE_COMPANY_MAIN:
      case Phone.TYPE_WORK_MOBILE:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getCompanyIcon(),
                                                                null, null, null);
        break;
      case Phone.TYPE_FAX_WORK:
      case Phone.TYPE_FAX_HOME:
      case Phone.TYPE_OTHER_FAX:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getFaxIcon(), null,
                                                                null, null);
        break;
      case Phone.TYPE_CAR:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getCarIcon(), null,
                                                                null, null);
        break;
      case Phone.TYPE_MAIN:
        holder.dataView.setCompoundDrawablesWithIntrinsicBounds(dialer.getMainIcon(), null,
                                                                null, null);
        break;
      default:
        holder.dataView
          .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        break;
      }
    } else {
      // Items without entries clear both the text and the icon left over from a recycled row.
      holder.dataView.setText("");
      holder.dataView
        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
    // Only positive dates are shown. dateShown lets a recycled row clear the old text only when it
    // actually displayed one.
    if (item.date > 0) {
      // Absolute log times show the date with 24-hour time. Otherwise a relative span
      // measured in minutes is shown.
      if (dialer.isLogTimeAbsolute()) {
        dateText = DateUtils.formatDateTime(
                 dialer, item.date,
                 DateUtils.FORMAT_ABBREV_ALL
                 | DateUtils.FORMAT_24HOUR
                 | DateUtils.FORMAT_SHOW_DATE
                 | DateUtils.FORMAT_SHOW_TIME);
      } else {
        dateText = DateUtils.getRelativeTimeSpanString(
                 item.date,
                 System.currentTimeMillis(),
                 DateUtils.MINUTE_IN_MILLIS,
                 DateUtils.FORMAT_ABBREV_ALL);
      }
      holder.lastCallView.setText(dateText);
      holder.dateShown = true;
    } else if (holder.dateShown) {
      holder.lastCallView.setText("");
      holder.dateShown = false;
    }
    // Types 1 to 3 and 10 to 16 choose a right-hand icon for the last-call text; zero or negative
    // types clear it.
    if (item.type > 0) {
      switch (item.type) {
      case 1:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getIncomingIcon(), null);
        break;
      case 2:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getOutgoingIcon(), null);
        break;
      case 3:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getMissedIcon(), null);
        break;
      case 10:
      case 13:
      case 14:
      case 16:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getDraftsIcon(), null);
        break;
      case 11:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getInboxIcon(), null);
        break;
      case 12:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getSentIcon(), null);
        break;
      case 15:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null,
              dialer.getFailedIcon(), null);
        break;
      // Unlisted types, such as voicemail, clear the icon that a recycled view kept.
      default:
        holder.lastCallView
          .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }
    } else {
      holder.lastCallView
        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    return view;
  }

  // Internal data associated with each item in the adapter
  private CharSequence dateText;
  /**
   * These three fields are scratch space reused by each getView call and are not read between
   * calls.
   */
  private Spannable headerText;
  private StringBuilder headerBuilder;
}
