/*
 * Reports a completed auction registration by carrying only the auction id.
 */
package com.fentazo.auctions.event;

public class AuctionRegistrationSuccessEvent {
	public String auctionId;

	public AuctionRegistrationSuccessEvent(String auctionId) {
		this.auctionId = auctionId;
	}
}
