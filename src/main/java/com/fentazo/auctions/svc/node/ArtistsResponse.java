package com.fentazo.auctions.svc.node;

/**
 * Server response for the artists list.
 */
public class ArtistsResponse extends GenericServerResponse {
}
