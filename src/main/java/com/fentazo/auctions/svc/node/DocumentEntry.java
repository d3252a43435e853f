/*
 * Adds a name and description to ItemEntry's id; the payload of DocumentUrlResponse extends it
 * with a url.
 */
package com.fentazo.auctions.svc.node;

/**
 * A document attached to a lot; getId() is the id that LotController.loadDocumentUrl takes.
 */
public class DocumentEntry extends ItemEntry {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
