/*
 * Wraps the cause of a failed user registration for subscribers.
 */
package com.fentazo.auctions.event;

public class UserRegistrationFailedEvent extends ThrowableEvent {

	public UserRegistrationFailedEvent(Throwable throwable) {
		super(throwable);
	}
}
