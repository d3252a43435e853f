package com.fentazo.auctions.event;

/**
 * Error event for delete bid call
 */
public class DeleteBidErrorEvent extends ThrowableEvent {

	public String auctionId;
	public String bidId;

	/**
	 * Argument order is cause, bid id, auction id.
	 */
	public DeleteBidErrorEvent(Throwable throwable, String bidId,
			String auctionId) {
		super(throwable);
		this.bidId = bidId;
		this.auctionId = auctionId;
	}

}
