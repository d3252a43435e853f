/*
 * Carries only the cause, which is readable through ThrowableEvent's getError().
 */
package com.fentazo.auctions.event;

/**
 * Registration with GCM failed
 */
public class GcmRegistrationErrorEvent extends ThrowableEvent {

	public GcmRegistrationErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
