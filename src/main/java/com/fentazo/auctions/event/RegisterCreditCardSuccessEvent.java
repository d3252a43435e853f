/*
 * Carries the credit card entry from a successful registration in a final field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CreditCardEntry;

public class RegisterCreditCardSuccessEvent {
	public final CreditCardEntry creditCard;

	public RegisterCreditCardSuccessEvent(CreditCardEntry creditCard) {
		this.creditCard = creditCard;
	}
}
