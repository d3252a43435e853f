/*
 * Wraps the cause of a failed card edit for subscribers.
 */
package com.fentazo.auctions.event;

public class EditCardFailedEvent extends ThrowableEvent {
	public EditCardFailedEvent(Throwable throwable) {
		super(throwable);
	}
}
