/*
 * Formats a CurrencyValue for display by putting its currency's symbol before the unchanged amount
 * string.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.CurrencyValue;

import java.util.Currency;

/**
 * Amounts as the lists show them.
 */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * The amount as the server wrote it behind its currency's symbol, e.g. "$650"; the bare amount
     * when no currency is known.
     */
    public static String getSimpleCurrencyString(CurrencyValue value) {
        if (value.getCurrencyCode() == null) {
            return value.getValue();
        }
        // getSymbol uses the device's default locale, so the same code may show as "$" or "US$";
        // an unknown code makes Currency.getInstance throw.
        return Currency.getInstance(value.getCurrencyCode()).getSymbol() + value.getValue();
    }
}
