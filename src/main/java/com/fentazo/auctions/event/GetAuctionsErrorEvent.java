package com.fentazo.auctions.event;

/**
 * Error event to get passed back down to the system
 * letting listeners know that we were not able to deal with
 * the auction query
 */
public class GetAuctionsErrorEvent extends ThrowableEvent {

	/**
	 * The query that failed, so subscribers can tell which auction list request this belongs to.
	 */
	public final String query;

	public GetAuctionsErrorEvent(Throwable throwable, String query) {
		super(throwable);
		this.query = query;
	}


}
