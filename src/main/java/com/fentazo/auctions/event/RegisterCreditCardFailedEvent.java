/*
 * Wraps the cause of a failed credit card registration for subscribers.
 */
package com.fentazo.auctions.event;

public class RegisterCreditCardFailedEvent extends ThrowableEvent {

	public RegisterCreditCardFailedEvent(Throwable throwable) {
		super(throwable);
	}
}
