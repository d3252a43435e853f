package com.fentazo.auctions.svc.node;

/**
 * Server response carrying a document URL.
 */
public class DocumentUrlResponse extends GenericServerResponse {
}
