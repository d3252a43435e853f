/*
 * Carries the result of a successful bid submission in one of three shapes, chosen by which
 * constructor is used.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

/**
 * Bid submit response event should be fired whenever a
 * bid is successfully submitted
 */
public class BidSubmitResponseEvent {

	public BidEntry bidEntry;
	public TimedAuctionBidEntry timedBidEntry;

	/**
	 * Set only by the array constructor, which leaves bidEntry and timedBidEntry null; the other
	 * two constructors leave this null.
	 */
	public BidEntry[] bidEntries;

	public BidSubmitResponseEvent(BidEntry bidEntry) {
		this.bidEntry = bidEntry;
	}

	public BidSubmitResponseEvent(BidEntry bidEntry,
			TimedAuctionBidEntry timedBidEntry) {
		this.bidEntry = bidEntry;
		this.timedBidEntry = timedBidEntry;
	}

	public BidSubmitResponseEvent(BidEntry[] bidEntries) {
		this.bidEntries = bidEntries;
	}

}
