package com.fentazo.auctions.svc.node;

/**
 * Server response listing the saved searches.
 */
public class SavedSearchResponse extends GenericServerResponse {
}
