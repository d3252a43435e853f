package com.fentazo.auctions.event;

/**
 * Success event for creating max spendable call
 */
public class UpdateMaxSpendableResponseEvent {

	/**
	 * Kept as a string as passed in. No numeric parsing happens here.
	 */
	public String maxSpendable;

	public UpdateMaxSpendableResponseEvent(String maxSpendable) {
		this.maxSpendable = maxSpendable;
	}
}
