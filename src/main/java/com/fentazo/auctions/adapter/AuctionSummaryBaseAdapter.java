/*
 * Holds auction summaries in a list that concrete list adapters read through the shared entries
 * field or entryIterator. addEntries appends in the given order and keeps duplicates, clearEntries
 * empties the list, and getCount and getItem read that same list.
 */
package com.fentazo.auctions.adapter;

import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AuctionSummaryBaseAdapter extends BaseAdapter {

    protected List<AuctionSummaryEntry> entries = new ArrayList<AuctionSummaryEntry>();

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, whatever the entry.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public final void addEntries(Collection<AuctionSummaryEntry> addEntries) {
        entries.addAll(addEntries);
    }

    protected final Iterator<AuctionSummaryEntry> entryIterator() {
        return entries.iterator();
    }

    public final void clearEntries() {
        entries.clear();
    }

}
