/*
 * Server answer holding the currencies as one list of entries, returned by getResults.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Server response listing the currencies.
 */
public class CurrencyResponse extends GenericServerResponse {

    private List<CurrencyEntry> results;

    public List<CurrencyEntry> getResults() {
        return results;
    }
}
