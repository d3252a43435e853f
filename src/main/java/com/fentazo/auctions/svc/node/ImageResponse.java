/*
 * Exposes the stored-image records as a public list, in the order the body gives them.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Server response to an image upload: one record per uploaded image.
 */
public class ImageResponse extends GenericServerResponse {

    public List<NewImageRecord> response;
}
