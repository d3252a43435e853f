package com.fentazo.auctions.event;

/**
 * Event that fires when calling a user update
 * opp failed
 */
public class UpdateUserFailedEvent {

	/**
	 * Not a ThrowableEvent. Read the cause from this field, not getError().
	 */
	public Throwable error;

	public UpdateUserFailedEvent(Throwable error) {
		this.error = error;
	}
}
