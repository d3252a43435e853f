package com.fentazo.auctions.svc;

/**
 * Possible values for ordering options for searches.
 */
public enum OrderValue {
    ASC ("asc"),
    DESC ("desc");

    private String label;

    OrderValue(String label) {
        this.label = label;
    }

    /**
     * Yields "asc" or "desc", not the constant name.
     */
    @Override
    public final String toString() {
        return label;
    }

}
