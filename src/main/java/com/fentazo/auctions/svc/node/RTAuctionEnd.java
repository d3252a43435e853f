package com.fentazo.auctions.svc.node;

/**
 * Realtime message "auction-end": a timed auction has ended.
 */
public class RTAuctionEnd extends RTMessage {
}
