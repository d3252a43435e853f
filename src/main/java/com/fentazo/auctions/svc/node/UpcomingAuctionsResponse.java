/*
 * Public fields hold the auctions of one page and the cursor to the next.
 */
package com.fentazo.auctions.svc.node;

import java.util.Collection;

/**
 * One page of auctions with its paging information. result_page is null when the body has none.
 */
public class UpcomingAuctionsResponse extends GenericServerResponse {

    public Collection<AuctionSummaryEntry> result_page;
    public QueryInfo query_info;
}
