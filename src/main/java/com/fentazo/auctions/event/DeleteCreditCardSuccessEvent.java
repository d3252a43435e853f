/*
 * Reports a deleted credit card by carrying only its card id.
 */
package com.fentazo.auctions.event;

public class DeleteCreditCardSuccessEvent {

	public String cardId;

	public DeleteCreditCardSuccessEvent(String cardId) {
		this.cardId = cardId;
	}
}
