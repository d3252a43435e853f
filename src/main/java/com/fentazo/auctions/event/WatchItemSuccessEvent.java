/*
 * Mutable carrier of one watch or unwatch outcome. The position field locates lotSummary in the
 * list it came from.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Success event that tracks watch item info
 */
public class WatchItemSuccessEvent {

    public String watchUrl;
    /**
     * True when the request was to start watching, false when it was to stop.
     */
    public boolean watching;
    public AuctionLotSummaryEntry lotSummary;
    public int position;

    /**
     * Carries the requested watch state, watch URL, summary and list position, as
     * WatchItemFailedEvent does.
     */
    public WatchItemSuccessEvent(boolean watching, String watchUrl, AuctionLotSummaryEntry lotSummary, int position) {
        this.watchUrl = watchUrl;
        this.watching = watching;
        this.lotSummary = lotSummary;
        this.position = position;
    }
}
