/*
 * Pairs the cause of a failed lot query with its query string.
 */
package com.fentazo.auctions.event;

public class LotQueryErrorEvent extends ThrowableEvent {

	public String query;

	public LotQueryErrorEvent(Throwable throwable, String query) {
		super(throwable);
		this.query = query;
	}
}
