/*
 * Built from a BidEntry passed to the constructor, unlike the messages whose fields are filled
 * straight from the body.
 */
package com.fentazo.auctions.svc.node;

/**
 * Realtime message "current-absentee-bid": the user's absentee bid on the current lot.
 */
public class RTCurrentAbsenteeBid extends RTMessage {

    private BidEntry absenteeBid;

    public RTCurrentAbsenteeBid(BidEntry absenteeBid) {
        this.absenteeBid = absenteeBid;
    }
}
