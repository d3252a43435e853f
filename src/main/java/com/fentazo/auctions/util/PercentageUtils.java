/*
 * Formats numeric values as percentage text with at most two decimal places and no trailing zeros.
 * For example, "12.5" gives "12.5%" and "3.10" gives "3.1%". Empty or unparseable input counts as
 * 0, giving "0%". Estimate ranges join two formatted values, so "5" and "7.25" give "5 - 7.25%".
 */
package com.fentazo.auctions.util;

import android.text.TextUtils;

import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public abstract class PercentageUtils {
    
    private PercentageUtils() {
        
    }
    
    public static String getPercentageString(BigDecimal value) {
        return getPercentageString(value.toString());
    }

    public static String getPercentageString(String value) {
        return new DecimalFormat("###.##").format(getDouble(value)) + "%";
    }

    public static String getPercentageString(int value) {
        return getPercentageString(String.valueOf(value));
    }

    public static String getEstimateString(CurrencyValue bottom, CurrencyValue top) {
        return getEstimateString(bottom.getValue(), top.getValue());
    }

    public static String getEstimateString(String bottom, String top) {
        DecimalFormat numberFormat = new DecimalFormat("###.##");
        bottom = numberFormat.format(getDouble(bottom));
        top = numberFormat.format(getDouble(top));
        // The percent sign is added once, after the upper value only.
        return bottom + " - " + top + "%";
    }

    /**
     * Null, empty or non-numeric text returns 0 instead of throwing, so formatting never fails on
     * bad input.
     */
    private static double getDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }

        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
