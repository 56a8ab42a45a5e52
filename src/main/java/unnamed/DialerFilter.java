package unnamed;

import android.widget.Filter;

import eir.dialer.FastDialer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the items whose name matches the digit pattern or, when number search or digit mode 2 is
 * on, whose normalized numbers contain the digit text.
 */
final class DialerFilter extends Filter {
  final DialerListAdapter adapter;

  DialerFilter(DialerListAdapter dialerListAdapter) {
    adapter = dialerListAdapter;
  }

  @Override
  protected final FilterResults performFiltering(CharSequence constraint) {
    final FilterResults fr = new FilterResults();
    // Called on a worker thread, perform filtering and
    // return the results. Many of the other methods
    // will be called on the UI thread, so be sure
    // that any data they access is thread-safe and
    // immutable.
    List itemList, newItems;
    Matcher m;
    Pattern p;
    boolean match;

    if (adapter.dialer.getDigitState().wordCount == 0) {
      // No filter specified, just return all the items
      fr.values = adapter.items;
      // items is null until the first load arrives.
      fr.count = adapter.items == null ? 0 : adapter.items.size();
      return fr;
    }

    if (!adapter.dialer.getDigitState().enabled || constraint != null) {
      // Use base items to filter, avoid doing excess filtering
      itemList = adapter.items;
    } else {
      // Run a new search on the narrowed dataset
      itemList = adapter.filteredItems;
    }

    p = Pattern.compile(SearchQuery.buildPattern(adapter.dialer.getDigitState()));
    newItems = new ArrayList();
    for (PhoneNumber item : (List<PhoneNumber>) itemList) {
      match = false;
      // Reset on every pass so a preferred entry from an earlier search does not carry over.
      item.preferredIndex = -1;
      // Look for a display match
      // Also figure out the best display number to use
      if (adapter.dialer.isSearchNumbers() ||
          adapter.dialer.getDigitMode() == 2) {
        for (int i = 0; i < item.entries.length; i++) {
          if (item.entries[i] != null) {
            // highlight is called for every entry with the hit position, -1 when there is none, so
            // stale highlights are cleared.
            int pos = item.entries[i].normalized.indexOf(adapter.dialer.getDigitState().buildText());
            item.entries[i].highlight(pos, adapter.dialer.getDigitState().wordCount);
            if (pos >= 0 ) {
              // Search hit, keep track of it for display
              item.preferredIndex = i;
              match = true;
              // Stop at a hit on the primary entry. Otherwise keep scanning, so the last
              // non-primary hit becomes the preferred one.
              if (item.preferredIndex == item.primaryIndex) {
                break;
              }
            }
          }
        }
      }
      // Look for a name match
      if (p != null) {
        m = p.matcher(item.getDisplayName());
        if (m.matches()) {
          // With one capture group the name match is group 1, otherwise group 2.
          item.matchStart = m.groupCount() == 1 ? m.start(1) : m.start(2);
          item.matchEnd = m.groupCount() == 1 ? m.end(1) : m.end(2);
          // Name hit, display item
          match = true;
        } else {
          item.matchStart = -1;
          item.matchEnd = -1;
        }
      } else {
        item.matchStart = -1;
        item.matchEnd = -1;
      }
      // Add the item if we need to
      if (match) {
        newItems.add(item);
      }
    }

    // Publish the results
    fr.values = newItems;
    fr.count = newItems.size();
    return fr;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void publishResults(CharSequence constraint,
                                      FilterResults results) {
    // Called back on the UI thread, assign the results
    adapter.filteredItems = (List) results.values;
    if (results.count > 0) {
      adapter.notifyDataSetChanged();
    } else {
      adapter.notifyDataSetInvalidated();
    }
  }
}
