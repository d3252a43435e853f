/*
 * Base for paged lot lists. It keeps the lot entries, some of which may be placeholders not yet
 * loaded, and serves them to an AbsListView as a BaseAdapter. As the scroll listener, it checks
 * shortly after scrolling stops whether the first or last visible row is still a placeholder, and
 * if so asks the PageLoadListener to load the page that holds it. Subclasses supply getView and
 * may override toEntryIndex to map list positions to entry indices.
 */
package com.fentazo.auctions.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class LotListAdapter extends BaseAdapter
	implements AbsListView.OnScrollListener {

	protected ItemListener itemListener;
	private final String className;
	PageLoadListener pageListener;
    /**
     * Entries per page. Page offsets are rounded down to a multiple of this value, so it must not
     * be 0 when a page load fires.
     */
    protected int pageSize = 20;
    protected List<AuctionLotSummaryEntry> entries;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    private Handler handler;

    protected LotListAdapter() {
    	super();
    	className = this.getClass().getName();
		entries = new ArrayList<AuctionLotSummaryEntry>();
    	handler = new Handler();
    }

    @Override
    public Object getItem(int position) {
    	return getEntry(position);
    }

    public final void addEntries(Collection<AuctionLotSummaryEntry> addEntries) {
		entries.addAll(addEntries);
	}

	public void clear() {
		entries.clear();
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	protected final Iterator<AuctionLotSummaryEntry> entryIterator() {
		return entries.iterator();
	}

	public AuctionLotSummaryEntry getEntry(int position) {
		return entries.get(position);
	}

	public static interface ItemListener {
	}

	public static interface PageLoadListener {
		void onPageLoad(int offset);
	}

	/**
	 * Returns the index unchanged; subclasses override it when list positions and entry indices
	 * differ.
	 */
	public int toEntryIndex(final int index) {
		return index;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns no view, so concrete adapters must override it.
		return null;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The check runs 500 ms after the list goes idle and reads the visible range at that
			// moment.
			handler.postDelayed(new Runnable() {
				public void run() {
					final int lastVisibleItem = view.getLastVisiblePosition();
					final int firstVisibleItem = view.getFirstVisiblePosition();

					final int first = toEntryIndex(firstVisibleItem);
					if (first >= 0) {
						final int last = toEntryIndex(lastVisibleItem);
						// Both indices are checked against the list bounds before entries are
						// read, so positions past the loaded list request nothing.
						if (last < entries.size()) {
							boolean loadedFirst = !entries.get(first).isFake();
							boolean loadedLast = !entries.get(last).isFake();
							// Example with pageSize 20: if rows 45 to 52 are visible and row 45 is
							// still a placeholder, the offset is 45 / 20 * 20 = 40. If only row 52
							// were a placeholder, the offset would be 52 / 20 * 20 = 40 as well.
							if ( ( loadedFirst == false || loadedLast == false ) && pageListener != null ) {
								// page-aligned offset of the first placeholder entry in view
								pageListener.onPageLoad(toEntryIndex((!loadedFirst ? toEntryIndex(firstVisibleItem) : toEntryIndex(lastVisibleItem)) / pageSize * pageSize));
							}
						}
					}
				}
			}, 500L);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Scroll movement is ignored; only the idle state triggers page loads.
		return;
	}
}
