package com.fentazo.auctions.event;

public class AuctionRequestErrorEvent extends ThrowableEvent {
	/**
	 * Final id of the failed request, letting subscribers ignore errors for requests they did not
	 * issue.
	 */
	public final String requestId;

	public AuctionRequestErrorEvent(Throwable throwable, String requestId) {
		super(throwable);
		this.requestId = requestId;
	}
}
