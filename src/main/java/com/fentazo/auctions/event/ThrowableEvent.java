/*
 * Base for error events: stores one cause and exposes it read-only through getError().
 */
package com.fentazo.auctions.event;

public abstract class ThrowableEvent {

	private Throwable throwable;

	protected ThrowableEvent(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getError() {
		return throwable;
	}
}
