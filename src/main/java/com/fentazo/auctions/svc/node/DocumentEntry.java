package com.fentazo.auctions.svc.node;

/**
 * A document attached to a lot.
 */
public class DocumentEntry {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
