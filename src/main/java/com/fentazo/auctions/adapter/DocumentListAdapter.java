/*
 * Feeds a list of documents into a list view, one row per entry, each row showing the document's
 * name and description. Rows are inflated once and then reused through a ViewHolder kept in the
 * view's tag. The tenant's real-estate hybrid rule picks the row layout, and the multiLine flag
 * set at construction decides whether descriptions may wrap.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.DocumentEntry;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.List;

public class DocumentListAdapter extends BaseAdapter {

    private List<DocumentEntry> entries;
    private Context context;
    private boolean multiLine;

    public DocumentListAdapter(Context context, List<DocumentEntry> entries, boolean multiLine) {
        // The list is kept as passed, so later changes to it show up in getCount and getView once
        // the view is refreshed.
        this.entries = entries;
        this.context = context;
        this.multiLine = multiLine;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            // layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int rowLayout;
            // The layout is picked only when a row is first inflated, so a recycled row keeps the
            // layout it was built with.
            if (TenantBuildRules.getInstance().isRealEstateHybrid()) {
                rowLayout = R.layout.row_document_hybrid_item;
            }
            else {
                rowLayout = R.layout.row_document_item;
            }
            view = inflater.inflate(rowLayout, viewGroup, false);

            viewHolder.titleView = (TextView) view.findViewById(R.id.lblTitle);
            viewHolder.descriptionView = (TextView) view.findViewById(R.id.lblDescription);

            view.setTag(viewHolder);
        }
        else {
            // A reused row already carries its holder from setTag, so the findViewById lookups are
            // not repeated.
            viewHolder = (ViewHolder) view.getTag();
        }
        DocumentEntry entry = (DocumentEntry) getItem(position);
        viewHolder.titleView.setText(entry.getName());
        viewHolder.descriptionView.setText(entry.getDescription());

        // multiLine never changes after construction, so a recycled row never needs its line limit
        // reset.
        if (!multiLine){
            viewHolder.descriptionView.setMaxLines(1);
        }

        return view;
    }

    static final class ViewHolder {
        TextView titleView;
        TextView descriptionView;
    }
}
