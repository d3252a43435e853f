/*
 * Sort fields for search queries, with toString giving each constant's label. Some labels join
 * several field names with '+', such as TIME_LEFT, which combines extended_end_time and
 * lot_number.
 */
package com.fentazo.auctions.svc;

/**
 * Possible values that are used for fields when sorting search queries.
 */
public enum OrderByField {
    LOT_NUMBER ("lot_number"),
    ARTIST_NAME ("artist_name"),
    ESTIMATE_LOW ("estimate_low"),
    ESTIMATE_HIGH ("estimate_high"),
    AUCTION_DATE ("auction_date"),
    BID_GROUP ("bid_group"),
    TIME_LEFT ("extended_end_time+lot_number"),
    RELEVANCE ("relevance"),
    VINTAGE ("vintage"),
    CREATED ("created"),
    CURRENT_BID ("current_bid"),
    /**
     * Same combination as TIME_LEFT with is_active placed in front.
     */
    TIME_LEFT_ACTIVE ("is_active+extended_end_time+lot_number"),
    PREFERRED_ORDER ("preferred_order"),
    NAME("name");


    private String label;

    OrderByField(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
