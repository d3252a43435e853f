/*
 * Pairs the failure of a max spendable update with its auction id.
 */
package com.fentazo.auctions.event;

/**
 * Error event for pushing a new max spendable
 */
public class UpdateMaxSpendableErrorEvent extends ThrowableEvent {

	public String auctionId;

	public UpdateMaxSpendableErrorEvent(Throwable throwable,
			String auctionId) {
		super(throwable);
		this.auctionId = auctionId;
	}

	/**
	 * A placeholder Throwable keeps getError() non-null when no cause is available.
	 */
	public UpdateMaxSpendableErrorEvent(String auctionId) {
		super(new Throwable("Update max_spendable error"));
		this.auctionId = auctionId;
	}
}
