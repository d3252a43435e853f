/*
 * Pairs one bid-table key with its values; TenantEntry.getBidTable builds one per key, in sorted
 * key order.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * One row of a bid-increment table: the threshold key and the values listed for it.
 */
public class BidTableEntry {

    private String key;
    private List<String> values;

    public BidTableEntry(String key, List<String> values) {
        this.key = key;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // here.
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }
}
