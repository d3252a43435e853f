package com.fentazo.auctions.event;

/**
 * Event that fires when calling a user profile information
 * call failed
 */
public class UserProfileRefreshErrorEvent {

	/**
	 * Not a ThrowableEvent, so instanceof checks on that base type miss it. Read the cause from
	 * this field.
	 */
	public Throwable error;

	public UserProfileRefreshErrorEvent(Throwable error) {
		this.error = error;
	}
}
