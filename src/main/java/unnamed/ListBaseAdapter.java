/*
 * Holds the list behind an adapter: setItems replaces it and notifies observers, and a null list
 * counts as zero items.
 */
package unnamed;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter extends BaseAdapter {

	/**
	 * List of elements on this adapter
	 */
	protected List items;

	final void setItems(final List newItems) {
		items = newItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items == null ? 0 : items.get(pos);
	}
	
}
