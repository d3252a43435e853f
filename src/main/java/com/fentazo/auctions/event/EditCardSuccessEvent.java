/*
 * Carries the credit card entry returned by a successful card edit in a final field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CreditCardEntry;

public class EditCardSuccessEvent {
	public final CreditCardEntry creditCard;

	public EditCardSuccessEvent(CreditCardEntry creditCard) {
		this.creditCard = creditCard;
	}
}
