/*
 * Compares two strings part by part, splitting each into digit runs (with an optional decimal
 * fraction) and non-digit runs.
 */
package com.fentazo.auctions.util;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders strings with the numbers in them taken by value: "5" < "100" < "1000", "Lot 2" < "Lot 10".
 * Distinct strings never compare equal, so a TreeMap keeps every key.
 */
public class ComparatorStringWithNumbers implements Comparator<String> {

    private static final Pattern PART = Pattern.compile("\\d+(\\.\\d+)?|\\D+");

    @Override
    public int compare(String lhs, String rhs) {
        Matcher l = PART.matcher(lhs);
        Matcher r = PART.matcher(rhs);
        while (l.find() && r.find()) {
            String a = l.group();
            String b = r.group();
            boolean numbers = Character.isDigit(a.charAt(0)) && Character.isDigit(b.charAt(0));
            // Parts compare by value only when both are numbers; a number against text compares as
            // characters. "Lot 2" and "Lot 10" tie on "Lot " and then differ at 2 against 10.
            int c = numbers ? new BigDecimal(a).compareTo(new BigDecimal(b)) : a.compareTo(b);
            if (c != 0) {
                return c;
            }
        }
        // Reached when one string runs out of parts or all parts tie, as "1.5" and "1.50" do by
        // value.
        return lhs.compareTo(rhs);
    }
}
