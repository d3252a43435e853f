package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Server response listing the currencies.
 */
public class CurrencyResponse extends GenericServerResponse {

    private List<CurrencyEntry> result_page;

    public List<CurrencyEntry> getResults() {
        return result_page;
    }
}
