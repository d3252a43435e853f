/*
 * Returns its response payload as a plain BidEntry through the getBidEntry override.
 */
package com.fentazo.auctions.svc.node;

/**
 * Bid response for every bid type but timed bids.
 */
public class DefaultBidResponse extends BidResponse {

    private BidEntry response;

    @Override
    public BidEntry getBidEntry() {
        return response;
    }
}
