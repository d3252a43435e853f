/*
 * Pairs the cause of a lot details failure with the lot id it concerns.
 */
package com.fentazo.auctions.event;

/**
 * Issue getting lot details
 */
public class LotDetailsErrorEvent extends ThrowableEvent {

	public String lotId;

	public LotDetailsErrorEvent(Throwable throwable, String lotId) {
		super(throwable);
		this.lotId = lotId;
	}

}
