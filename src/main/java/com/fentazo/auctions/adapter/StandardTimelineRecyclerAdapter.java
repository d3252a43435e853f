/*
 * Inflates a timeline row holding both a lot layout and a placeholder layout, and at each bind
 * shows one of them by the entry's fake flag. Real lots get their number, thumbnail, watch star
 * and state overlay.
 */
package com.fentazo.auctions.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.ImageLoaderWrapper;

/**
 * The timeline without a brand's own rows: each lot's number, thumbnail (with its state over it)
 * and watch star; a placeholder (fake) entry shows the empty placeholder row instead.
 */
public class StandardTimelineRecyclerAdapter extends TimelineRecyclerAdapter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_timeline_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bound position is stored on the holder each time, since a recycled holder may now
        // show another entry.
        holder.position = position;
        AuctionLotSummaryEntry entry = entries.get(position);
        holder.timelineRow.setVisibility(entry.isFake() ? View.GONE : View.VISIBLE);
        holder.fakeRow.setVisibility(entry.isFake() ? View.VISIBLE : View.GONE);
        if (entry.isFake()) {
            // Placeholder rows stop here, so the hidden lot layout keeps the previous lot's values
            // until a real entry binds again.
            return;
        }
        holder.lotNumberView.setText(entry.getLotIdentity());
        holder.thumbnailView.setDefaultImageResId(R.drawable.ic_placeholder);
        holder.thumbnailView.setImageUrl(entry.getThumbnailUrl(), ImageLoaderWrapper.getImageLoader());
        holder.watchIndicator.setImageResource(entry.isWatched() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        OverlayViewHelper.getInstance().stateBasedOverlay(entry, holder.overlayView, holder.thumbnailView, 1);
    }
}
