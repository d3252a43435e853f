package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentazo.auctions.adapter.lots.LotListHeader;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one entry per data position. Entries whose isFake() is true mark lots not yet loaded, and
 * they cause page requests when they come into view.
 */
public abstract class PaginatedLotAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Collections.synchronizedList locks on the list itself. The synchronized (entries) blocks
     * therefore keep multi-step edits atomic against its single calls.
     */
    protected List<AuctionLotSummaryEntry> entries = Collections.synchronizedList(new ArrayList());

    public LotListHeader header;
    private int placeholderCount;
    protected int threshold;

    private int pageSize = 20;

    public interface PageRequestListener {
        void onPageRequested(int page, int count, int pageSize);
    }

    public interface EntryChangeListener {
        void onEntryChanged(int position, AuctionLotSummaryEntry entry);

        void onEntryClick(int position, AuctionLotSummaryEntry entry);
    }

    protected PageRequestListener pageListener;

    protected EntryChangeListener entryListener;

    protected void onEntriesChanged() {
        // override if required
    }

    /**
     * Subtracts the header rows. With 2 headers, adapter position 5 is data position 3, and
     * positions 0 and 1 become negative.
     */
    public int toDataPosition(int adapterPosition) {
        return (header!=null) ? (adapterPosition - header.getHeaderCount()) : adapterPosition;
    }

    /**
     * Finds the appropriate page offset and calls for it to be loaded from the available page callbacks.
     */
    public final void requestPagesInRange(LinearLayoutManager linearLayoutManager) {

        if(this.entries == null) return;
        int last = linearLayoutManager.findLastVisibleItemPosition();
        int first = linearLayoutManager.findFirstVisibleItemPosition();

        // A negative value means the first visible row is a header, so nothing is requested.
        int firstData = toDataPosition(first);
        if (firstData < 0) {
            return;
        }
        int lastData = toDataPosition(last);

        // Past the held entries, the page comes from the first data position. For example, first
        // 45 with pageSize 20 and no header gives page 2.
        if(lastData >= entries.size()) {
            int page = firstData / this.pageSize;
            if (pageListener != null) {
                pageListener.onPageRequested(page, pageSize, this.pageSize);
            }
            return;
        }

        // Example with pageSize 20 and no header: first is 35 and last is 45, both fake. The page
        // is 35 / 20 = 1 and the offset is 20. Because 35 < 40 <= 45, 40 entries are requested
        // starting at page 1.
        boolean loadedFirst = !entries.get(firstData).isFake();
        boolean loadedLast = !entries.get(lastData).isFake();
        if ((!loadedFirst || !loadedLast) && pageListener != null) {
            int page;
            if (!loadedFirst) {
                page = toDataPosition(first);
            } else {
                page = toDataPosition(last);
            }
            page = page / this.pageSize;

            // adapter position of the page start, the header rows added
            int offset = page * this.pageSize + ((header != null) ? header.getHeaderCount() : 0);
            int requestedSize = pageSize;
            // check whether the top and bottom pages are different, and adjust accordingly
            if(first < offset + this.pageSize &&
                    last >= offset + this.pageSize &&
                    !loadedFirst && !loadedLast) {
                requestedSize *= 2;
            }

            pageListener.onPageRequested(page, requestedSize, this.pageSize);
        }

    }

    /**
     * Pads the end of the data set with fake entries until it holds the given number of entries.
     * @param placeholderCount The minimum number of entries in the data set.
     */
    public final void setPlaceholderCount(int placeholderCount) {

        // This only grows the list. With 5 entries and a count of 20, 15 fake entries are
        // appended. A count at or below the current size changes nothing.
        synchronized (entries) {
            this.placeholderCount = placeholderCount;

            if (entries == null) {
                entries = new ArrayList();
            }
            for (int i = 0; i < this.placeholderCount; i++) {
                if (i < entries.size()) {
                    continue;
                }
                entries.add(new AuctionLotSummaryEntry(true));
            }
        }
    }

    /**
     * Replaces the entries starting at the given position with the given data.
     * @param data The list of entries to inject into the current list.
     * @param dataOffset The position of the first entry to replace.
     */
    public final void replaceEntries(List<AuctionLotSummaryEntry> data, int dataOffset) {

        synchronized (entries) {

            int c = 0;
            // Each index is removed and then refilled, so the size stays the same. dataOffset +
            // data.size() must not exceed the current size, or remove throws
            // IndexOutOfBoundsException. Offset 20 with 20 items replaces positions 20-39.
            for(int i = dataOffset; i < data.size() + dataOffset; i++) {
                entries.remove(i);
                entries.add(i, data.get(c));
                c++;
            }
            // The subclass hook runs while the list lock is still held.
            onEntriesChanged();
            notifyDataSetChanged();
        }
    }

    public final void setEntryListener(EntryChangeListener entryListener) {
        this.entryListener = entryListener;
    }

    public final void setPageListener(PageRequestListener pageRequestListener) {
        this.pageListener = pageRequestListener;
    }

    public final void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public final AuctionLotSummaryEntry getEntry(int index) {

        synchronized (entries) {
            if (index<0 || index>=entries.size()) {
                return null;
            }

            return entries.get(index);
        }

    }

    public final int indexOf(AuctionLotSummaryEntry entryToFind) {

        if (entryToFind==null)
            return -1;

        synchronized (entries) {
            for(int i=0; i<entries.size(); i++) {

                AuctionLotSummaryEntry entry = entries.get(i);
                // Matches by lot identity, not by object. An entry with a null identity is never
                // found. The first match wins.
                if ((entryToFind.getLotIdentity()!=null) &&
                                entryToFind.getLotIdentity().equals(entry.getLotIdentity()) ) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Remove the given entry.
     */
    public void removeEntry(AuctionLotSummaryEntry entry) {

        synchronized (entries) {
            // Removes the first element that equals entry. Nothing changes if no element matches.
            entries.remove(entry);
            notifyDataSetChanged();
        }
    }

    public final void clearEntries() {

        synchronized (entries) {
            entries.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the entry at a specific index.
     */
    public void setEntry(int index, AuctionLotSummaryEntry entry) {

        synchronized (entries) {
            // Throws IndexOutOfBoundsException for an index outside the list.
            entries.set(index, entry);
            notifyDataSetChanged();
        }

    }

    public final int getCount() {
        return entries != null ? entries.size() : 0;
    }

    /**
     * Returns the live list, not a copy. Callers that iterate it should synchronize on it.
     */
    public List<AuctionLotSummaryEntry> getEntries() {
        return entries;
    }

    public final AuctionLotSummaryEntry getFirstEntry() {
        // Throws when the list is empty.
        return entries.get(0);
    }

}
