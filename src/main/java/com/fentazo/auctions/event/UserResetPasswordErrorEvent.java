/*
 * Wraps the cause of a failed password reset for subscribers.
 */
package com.fentazo.auctions.event;

public class UserResetPasswordErrorEvent extends ThrowableEvent {
	public UserResetPasswordErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
