/*
 * Carries the currency response of a successful lookup in a public, non-final field.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CurrencyResponse;

public class GetCurrencySuccessEvent {
	public CurrencyResponse currencyResponse;

	public GetCurrencySuccessEvent(CurrencyResponse a_currencyResponse) {
		currencyResponse = a_currencyResponse;
	}
}
