/*
 * getMessage returns the wrapped array as parsed, one RTPendingBid per pending bid.
 */
package com.fentazo.auctions.svc.node;

/**
 * Realtime message "pending-bids": its contents are an array, which RTMessageDeserializer wraps
 * under "message".
 */
public class RTPendingBids extends RTMessage {

    private RTPendingBid[] message;

    public RTPendingBid[] getMessage() {
        return message;
    }
}
