package com.fentazo.auctions.svc.node;

/**
 * Realtime message "bid" in a timed auction.
 */
public class RTTimedBid extends RTMessage {
}
