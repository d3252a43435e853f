package com.fentazo.auctions.svc.node;

/**
 * A bid placed in a timed auction; it has the fields of any other bid.
 */
public class TimedAuctionBidEntry extends BidEntry {
}
