package com.fentazo.auctions.event;

/**
 * Response event that get sent with we delete the bid
 */
public class DeleteBidResponseEvent {

	public String auctionId;
	public String bidId;

	/**
	 * Bid id comes first here.
	 */
	public DeleteBidResponseEvent(String bidId, String auctionId) {

		this.bidId = bidId;
		this.auctionId = auctionId;
	}

}
