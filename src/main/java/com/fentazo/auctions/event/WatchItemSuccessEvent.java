package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Success event that tracks watch item info
 */
public class WatchItemSuccessEvent {

    public String lotId;
    public boolean watching;
    public AuctionLotSummaryEntry lotSummary;
    public int quantity;

    /**
     * Carries the requested watch state, lot id, summary and quantity, as WatchItemFailedEvent does.
     */
    public WatchItemSuccessEvent(boolean watching, String lotId, AuctionLotSummaryEntry lotSummary, int quantity) {
        this.lotId = lotId;
        this.watching = watching;
        this.lotSummary = lotSummary;
        this.quantity = quantity;
    }
}
