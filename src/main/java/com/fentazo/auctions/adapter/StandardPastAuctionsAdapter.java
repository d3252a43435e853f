/*
 * Builds one row per auction: inflates row_auction_item only when no row can be reused, then fills
 * title, a when line and the truncated description. setContext must be called before the first
 * row, as inflation uses that context.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.text.DateFormat;

/**
 * The auctions list without a brand's own rows: title, start time and place, and the short
 * description of each auction.
 */
public class StandardPastAuctionsAdapter extends PastAuctionsAdapter {

	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_auction_item, parent, false);
		}
		AuctionSummaryEntry auction = (AuctionSummaryEntry) getItem(position);
		// Medium date and short time in the default locale, followed by " · " and the location
		// name when there is one; no location leaves the time alone.
		String when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(auction.getStartTime());
		if (auction.getLocationName() != null) {
			when += " · " + auction.getLocationName();
		}
		((TextView) convertView.findViewById(R.id.lblAuctionTitle)).setText(auction.getTitle());
		((TextView) convertView.findViewById(R.id.lblAuctionWhen)).setText(when);
		((TextView) convertView.findViewById(R.id.lblAuctionDescription)).setText(auction.getTruncatedDescription());
		return convertView;
	}
}
