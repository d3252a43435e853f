package com.fentazo.auctions.event;

/**
 * Simple error event to be fired when trying to publish a consign item to
 the server
 */
public class ConsignItemErrorEvent extends ThrowableEvent {

	/**
	 * Only the cause is carried. The item being consigned is not part of the event.
	 */
	public ConsignItemErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
