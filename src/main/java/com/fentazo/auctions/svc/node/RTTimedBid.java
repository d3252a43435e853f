/*
 * The amount stays the string the server sent, not a number. RTOutbid reuses these fields, where
 * user_id is the bidder who was beaten.
 */
package com.fentazo.auctions.svc.node;

/**
 * Realtime message "bid" in a timed auction: the lot, the amount and the bidder.
 */
public class RTTimedBid extends RTMessage {

    private String auction_lot_id;
    private String amount;
    private String user_id;

    public String getAuctionLotId() {
        return auction_lot_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getUserId() {
        return user_id;
    }
}
