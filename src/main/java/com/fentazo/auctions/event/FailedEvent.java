/*
 * Final, cause-only failure event with no context beyond getError().
 */
package com.fentazo.auctions.event;

/**
 * Simple failed event
 */
public final class FailedEvent extends ThrowableEvent {
	public FailedEvent(Throwable throwable) {
		super(throwable);
	}
}
