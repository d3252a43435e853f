/*
 * Final, cause-only event for network failures, read through getError().
 */
package com.fentazo.auctions.event;

public final class NetworkErrorEvent extends ThrowableEvent {

	public NetworkErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
