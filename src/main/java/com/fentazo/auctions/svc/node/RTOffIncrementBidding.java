package com.fentazo.auctions.svc.node;

/**
 * Realtime message "off-increment-bidding": bidding off the increment table was switched.
 */
public class RTOffIncrementBidding extends RTMessage {
}
