package com.fentazo.auctions.event;

public class AuctionRequestErrorEvent extends ThrowableEvent {
	/**
	 * Final id of the auction whose request failed, letting subscribers ignore errors for
	 * requests they did not issue.
	 */
	public final String auctionId;

	public AuctionRequestErrorEvent(Throwable throwable, String auctionId) {
		super(throwable);
		this.auctionId = auctionId;
	}
}
