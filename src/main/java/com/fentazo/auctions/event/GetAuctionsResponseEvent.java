package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.List;

/**
 * Success event to get passed back down to the system
 * letting listeners know that we did a happy dance
 */
public class GetAuctionsResponseEvent {

	public final QueryInfo queryInfo;
	public final List<AuctionSummaryEntry> auctions;
	public final String query;

	/**
	 * Argument order is auctions, then queryInfo, then query. The fields are final, but the list
	 * is the caller's own, not a copy.
	 */
	public GetAuctionsResponseEvent(List<AuctionSummaryEntry> auctions, QueryInfo queryInfo, String query) {
		this.queryInfo = queryInfo;
		this.auctions = auctions;
		this.query = query;
	}

}
