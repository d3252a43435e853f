/*
 * Final, cause-only error event; subscribers read the cause via getError().
 */
package com.fentazo.auctions.event;

public final class GenericErrorEvent extends ThrowableEvent {

	public GenericErrorEvent(Throwable throwable) {
		super(throwable);
	}

}
