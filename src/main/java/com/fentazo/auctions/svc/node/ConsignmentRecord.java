/*
 * Wraps the ids of images that were already uploaded into a consignment body; the list is kept as
 * given, not copied.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Request body of an item offered for consignment.
 */
public class ConsignmentRecord {

    /** Ids of the item's photos, as the image upload answered them. */
    private List<String> image_ids;

    public ConsignmentRecord(List<String> imageIds) {
        this.image_ids = imageIds;
    }
}
