/*
 * Wraps the cause of a failed document URL request for subscribers.
 */
package com.fentazo.auctions.event;

public class GetDocumentUrlErrorEvent extends ThrowableEvent {

	public GetDocumentUrlErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
