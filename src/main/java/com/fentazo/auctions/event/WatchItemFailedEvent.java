package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Failed event that tracks watch item info
 */
public class WatchItemFailedEvent extends ThrowableEvent {

    public String lotId;
    public boolean watching;
    public AuctionLotSummaryEntry lotSummary;
    public int quantity;

    /**
     * Carries the requested watch state, lot id, summary and quantity, so a subscriber has the
     * full failed request.
     */
    public WatchItemFailedEvent(Throwable throwable, boolean watching, String lotId, AuctionLotSummaryEntry lotSummary, int quantity) {
        super(throwable);
        this.lotId = lotId;
        this.watching = watching;
        this.lotSummary = lotSummary;
        this.quantity = quantity;
    }
}
