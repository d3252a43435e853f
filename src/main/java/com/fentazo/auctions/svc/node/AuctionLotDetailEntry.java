/*
 * Extends the lot summary with the fields the detail view needs; all of them are read-only. Each
 * list getter returns the field itself, which is null when the server left it out.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Full detail of one lot; it has the fields of the lot summary, the full description, the images
 * and the 360° views (each a set of frames).
 */
public class AuctionLotDetailEntry extends AuctionLotSummaryEntry {

    private String description;
    private List<LotImageRecord> images;
    private List<Lot360ImagesRecord> threesixty_images;
    /**
     * Documents attached to the lot; the getter returns this list itself, not a copy.
     */
    private List<DocumentEntry> documents;

    public String getDescription() {
        return description;
    }

    public List<LotImageRecord> getImages() {
        return images;
    }

    public List<Lot360ImagesRecord> getThreesixtyImages() {
        return threesixty_images;
    }

    public List<DocumentEntry> getDocuments() {
        return documents;
    }
}
