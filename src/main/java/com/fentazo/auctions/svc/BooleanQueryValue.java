package com.fentazo.auctions.svc;

/**
 * Possible values that are used for filtering search queries.
 */
public enum BooleanQueryValue {
    ALWAYS_TRUE	("always"),
    SOMETIMES_TRUE	("sometimes"),
    NEVER_TRUE	("never");

    private String label;

    BooleanQueryValue(String label) {
        this.label = label;
    }

    /**
     * Returns the label, so concatenation yields "always" rather than "ALWAYS_TRUE".
     */
    @Override
    public final String toString() {
        return label;
    }

}
