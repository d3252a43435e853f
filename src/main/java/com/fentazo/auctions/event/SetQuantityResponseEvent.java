package com.fentazo.auctions.event;

public class SetQuantityResponseEvent {

	/**
	 * Quantity is kept as a string, exactly as passed in. No parsing happens here.
	 */
	public String quantity;

	public SetQuantityResponseEvent(String quantity) {
		this.quantity = quantity;
	}

}
