package com.fentazo.auctions.event;

/**
 * Failure event for getting artists
 */
public class GetArtistsErrorEvent extends ThrowableEvent {

	/**
	 * Only the cause is carried. No query or filter identifies the failed request.
	 */
	public GetArtistsErrorEvent(Throwable throwable) {
		super(throwable);
	}

}
