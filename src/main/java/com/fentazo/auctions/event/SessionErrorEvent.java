/*
 * Cause-only session error event; unlike the generic error events, it is not final.
 */
package com.fentazo.auctions.event;

public class SessionErrorEvent extends ThrowableEvent {
	public SessionErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
