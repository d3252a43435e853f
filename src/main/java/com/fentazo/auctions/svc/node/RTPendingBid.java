/*
 * Both getters return what was parsed: when only the id was sent, getUser is null and getUserId is
 * the one to use.
 */
package com.fentazo.auctions.svc.node;

/**
 * Realtime message "pending-bid": a bid waiting for the auctioneer. The server sends either the
 * user document or only the user's id.
 */
public class RTPendingBid extends RTMessage {

    private RTUser user;
    private String user_id;

    public RTUser getUser() {
        return user;
    }

    public String getUserId() {
        return user_id;
    }
}
