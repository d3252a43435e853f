/*
 * Lot status values, with toString giving the lowercase label, such as reserve_not_met for
 * RESERVE_NOT_MET.
 */
package com.fentazo.auctions.svc;

/**
 * Possible status values when looking at lots.
 */
public enum StatusField {
    SOLD ("sold"),
    RESERVE_NOT_MET	("reserve_not_met"),
    EXPIRED ("expired"),
    ACTIVE ("active");

    private String label;

    StatusField(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }

}
