package com.fentazo.auctions.event;

/**
 * Default error event should be fired whenever a bid
 * request fails
 */
public class BidSubmitErrorEvent extends ThrowableEvent {

	public String bidId;

	/**
	 * Argument order is bid id first, then cause, unlike most error events here.
	 */
	public BidSubmitErrorEvent(String bidId, Throwable throwable) {
		super(throwable);
		this.bidId = bidId;
	}
}
