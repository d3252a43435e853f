/*
 * Wraps the cause of a failed lot comments request for subscribers.
 */
package com.fentazo.auctions.event;

public class LotCommentsErrorEvent extends ThrowableEvent {

	public LotCommentsErrorEvent(Throwable throwable) {
		super(throwable);
	}

}
