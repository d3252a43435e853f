/*
 * Builds the list of bid amounts a bidder can pick. It parses the start bid and the starting
 * price, picks the first amount, then keeps adding the increment the table gives until STEPS
 * amounts at or above the start bid are collected.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.BidTableEntry;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a bid table (rows sorted by threshold, each listing its increment first) into the amounts
 * a bidder may choose. The increment at an amount is the one of the highest threshold at or below
 * it, as the server applies it.
 */
public final class BidTableEntryParserUtil {

    /** Amounts offered from the start bid upwards. */
    static final int STEPS = 50;

    private BidTableEntryParserUtil() {
    }

    /**
     * From the start bid (the starting price when there is none), one increment at a time. With
     * lower bids allowed the list begins at the starting price instead. In a live auction amounts
     * stay on the auctioneer's increment grid, so the first one is rounded up to it.
     */
    public static List<String> parseBidTableEntryArray(String startBid, String startingPrice, BidTableEntry[] table,
                                                       boolean allowLowerBids, boolean isLiveAuction) {
        BigDecimal opening = amount(startingPrice, BigDecimal.ZERO);
        BigDecimal start = amount(startBid, opening);
        BigDecimal value = allowLowerBids ? opening.min(start) : start;
        if (isLiveAuction) {
            BigDecimal step = increment(table, value);
            // Rounds up to a multiple of the step found at that amount: step 10 and value 95 give
            // 95 / 10 = 9.5, ceiling 10, times 10 = 100.
            value = value.divide(step, 0, RoundingMode.CEILING).multiply(step);
        }
        List<String> amounts = new ArrayList<>();
        // Amounts below the start bid don't count toward STEPS, so with lower bids the list is
        // longer. Starting price 50, start bid 95 and increment 10 give 50, 60, 70, 80, 90, then
        // 50 amounts from 100.
        for (int above = 0; above < STEPS; value = value.add(increment(table, value))) {
            // "100.00" becomes "100"; toPlainString keeps it from printing as "1E+2".
            amounts.add(value.stripTrailingZeros().toPlainString());
            if (value.compareTo(start) >= 0) {
                above++;
            }
        }
        return amounts;
    }

    private static BigDecimal increment(BidTableEntry[] table, BigDecimal value) {
        // The table must have at least one row; amounts below every threshold use the first row's
        // increment.
        BidTableEntry row = table[0];
        for (BidTableEntry entry : table) {
            if (new BigDecimal(entry.getKey()).compareTo(value) <= 0) {
                row = entry;
            }
        }
        return new BigDecimal(row.getValues().get(0));
    }

    private static BigDecimal amount(String text, BigDecimal fallback) {
        return text == null || text.trim().isEmpty() ? fallback : new BigDecimal(text.trim());
    }
}
