package com.fentazo.auctions.svc.node;

/**
 * Server response for the categories.
 */
public class CategoriesResponse extends GenericServerResponse {
}
