package com.fentazo.auctions.event;

/**
 * Error event for pushing a new max spendable
 */
public class UpdateMaxSpendableErrorEvent extends ThrowableEvent {

	public String maxSpendable;

	public UpdateMaxSpendableErrorEvent(Throwable throwable,
			String maxSpendable) {
		super(throwable);
		this.maxSpendable = maxSpendable;
	}

	/**
	 * For failures with no exception. A fixed-message Throwable keeps getError() non-null.
	 */
	public UpdateMaxSpendableErrorEvent(String maxSpendable) {
		super(new Throwable("Update max_spendable error"));
		this.maxSpendable = maxSpendable;
	}
}
