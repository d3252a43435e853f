package com.fentazo.auctions.event;

/**
 * Success event for creating max spendable call
 */
public class UpdateMaxSpendableResponseEvent {

	/**
	 * Id of the auction whose max spendable was updated.
	 */
	public String auctionId;

	public UpdateMaxSpendableResponseEvent(String auctionId) {
		this.auctionId = auctionId;
	}
}
