package com.fentazo.auctions.event;

/**
 * Default error event should be fired whenever a bid
 * request fails
 */
public class BidSubmitErrorEvent extends ThrowableEvent {

	public String lotId;

	/**
	 * Argument order is lot id first, then cause, unlike most error events here.
	 */
	public BidSubmitErrorEvent(String lotId, Throwable throwable) {
		super(throwable);
		this.lotId = lotId;
	}
}
