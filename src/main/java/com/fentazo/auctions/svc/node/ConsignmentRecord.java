package com.fentazo.auctions.svc.node;

/**
 * Request body of an item offered for consignment.
 */
public class ConsignmentRecord {
}
