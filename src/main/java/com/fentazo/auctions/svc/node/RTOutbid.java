package com.fentazo.auctions.svc.node;

/**
 * Realtime message "outbid": a timed bid that beat the user's own; getUserId() is the bidder it
 * beat.
 */
public class RTOutbid extends RTTimedBid {
}
