package com.fentazo.auctions.svc.node;

/**
 * Realtime message "outbid": a timed bid that beat the user's own.
 */
public class RTOutbid extends RTTimedBid {
}
