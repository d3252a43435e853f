/*
 * getImageID gives image_id, the kind of value ConsignmentRecord's image_ids list holds.
 */
package com.fentazo.auctions.svc.node;

/**
 * An image the server has stored, known from then on by its id.
 */
public class NewImageRecord {

    private String image_id;

    public String getImageID() {
        return image_id;
    }
}
