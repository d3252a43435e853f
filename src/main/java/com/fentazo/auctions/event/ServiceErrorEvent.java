/*
 * Final, cause-only error event; subscribers read the cause via getError().
 */
package com.fentazo.auctions.event;

public final class ServiceErrorEvent extends ThrowableEvent {
	public ServiceErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
