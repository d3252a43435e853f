/*
 * Page of lot summaries with paging information; result_page is typed as a Collection, so callers
 * get no index access.
 */
package com.fentazo.auctions.svc.node;

import java.util.Collection;

/**
 * One page of lots with its paging information.
 */
public class AuctionLotsResponse extends GenericServerResponse {

    public Collection<AuctionLotSummaryEntry> result_page;
    public QueryInfo query_info;
}
