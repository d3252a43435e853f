/*
 * Carries a lot query's results and query info under a key held by KeyedEvent; the collection is
 * stored as given, not copied.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.Collection;

public class LotQueryResponseEvent extends KeyedEvent {

	public Collection<AuctionLotSummaryEntry> lots;
	public QueryInfo queryInfo;

	public LotQueryResponseEvent(String key, Collection<AuctionLotSummaryEntry> lots, QueryInfo queryInfo) {
		super(key);
		this.lots = lots;
		this.queryInfo = queryInfo;
	}
}
