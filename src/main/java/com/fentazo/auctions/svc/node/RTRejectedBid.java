/*
 * Wraps the RTPendingBid passed to the constructor; getBid returns that same object, user fields
 * included.
 */
package com.fentazo.auctions.svc.node;

/**
 * Realtime message "rejected-bid": the pending bid the auctioneer turned down.
 */
public class RTRejectedBid extends RTMessage {

    private RTPendingBid bid;

    public RTRejectedBid(RTPendingBid bid) {
        this.bid = bid;
    }

    public RTPendingBid getBid() {
        return bid;
    }
}
