/*
 * Final, cause-only error event; the cause is read through getError().
 */
package com.fentazo.auctions.event;

public final class DefaultErrorEvent extends ThrowableEvent {
	public DefaultErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
