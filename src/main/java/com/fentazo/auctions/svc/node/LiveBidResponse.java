package com.fentazo.auctions.svc.node;

/**
 * Realtime server response to placing a live bid.
 */
public class LiveBidResponse extends GenericServerResponse {
}
