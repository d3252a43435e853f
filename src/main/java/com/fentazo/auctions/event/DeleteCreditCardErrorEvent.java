/*
 * Wraps the cause of a failed credit card deletion; carries no card id.
 */
package com.fentazo.auctions.event;

public class DeleteCreditCardErrorEvent extends ThrowableEvent {

	public DeleteCreditCardErrorEvent(Throwable throwable) {
		super(throwable);
	}
}
