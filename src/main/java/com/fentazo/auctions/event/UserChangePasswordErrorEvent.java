/*
 * Wraps the cause of a failed password change for subscribers.
 */
package com.fentazo.auctions.event;

public class UserChangePasswordErrorEvent extends ThrowableEvent {
	public UserChangePasswordErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
