package com.fentazo.auctions.event;

public class SetQuantityResponseEvent {

	/**
	 * Id of the lot whose quantity was set.
	 */
	public String lotId;

	public SetQuantityResponseEvent(String lotId) {
		this.lotId = lotId;
	}

}
