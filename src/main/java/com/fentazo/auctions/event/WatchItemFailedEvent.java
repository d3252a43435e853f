package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Failed event that tracks watch item info
 */
public class WatchItemFailedEvent extends ThrowableEvent {

    public String watchUrl;
    public boolean watching;
    public AuctionLotSummaryEntry lotSummary;
    public int position;

    /**
     * Carries the requested watch state, watch URL, summary and list position, so a subscriber
     * has the full failed request.
     */
    public WatchItemFailedEvent(Throwable throwable, boolean watching, String watchUrl, AuctionLotSummaryEntry lotSummary, int position) {
        super(throwable);
        this.watchUrl = watchUrl;
        this.watching = watching;
        this.lotSummary = lotSummary;
        this.position = position;
    }
}
