/*
 * Returns one payload two ways: as BidEntry for code that handles every bid type, or as the timed
 * subtype.
 */
package com.fentazo.auctions.svc.node;

/**
 * Bid response whose payload has type "timed_bid".
 */
public class TimedAuctionBidResponse extends BidResponse {

    private TimedAuctionBidEntry response;

    @Override
    public BidEntry getBidEntry() {
        return response;
    }

    public TimedAuctionBidEntry getTimedAuctionBidEntry() {
        return response;
    }
}
