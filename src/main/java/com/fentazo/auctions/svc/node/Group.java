/*
 * Read-only view of a lot group; getQuantity returns text, not a number.
 */
package com.fentazo.auctions.svc.node;

/**
 * A named group of lots with a quantity limit.
 */
public interface Group {

    String getName();

    String getQuantity();

    int getLotCount();
}
