/*
 * Carries a live bid's lot, amount, send time and off-increment flag. Only the constructor sets
 * them and there are no getters.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;

/**
 * Request body of a live bid. txts is the estimated server time of sending.
 */
public class BidRequest {

    private String lot_id;
    /**
     * BigDecimal keeps the amount exact, so a bid such as 12.50 is not rounded through a double.
     */
    private BigDecimal bid;
    private String txts;
    private boolean off_increment;

    public BidRequest(String lotId, BigDecimal bid, String txts, boolean offIncrement) {
        this.lot_id = lotId;
        this.bid = bid;
        this.txts = txts;
        this.off_increment = offIncrement;
    }
}
