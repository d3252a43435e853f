/*
 * Builds a Smack IQ packet for a bid; getChildElementXML supplies the bid's XML, which Smack
 * places inside the IQ element.
 */
package com.fentazo.auctions.svc.xmpp.auction;

import org.jivesoftware.smack.packet.IQ;

public final class BidRequest extends IQ {
    private Bid bid = new Bid();

    public BidRequest() {
    }

    /**
     * Only this constructor sets the type to SET. The no-arg form keeps the default type.
     */
    public BidRequest(String amount) {
        bid.amount = amount;
        setType(IQ.Type.SET);
    }

    @Override
    public String getChildElementXML() {
        return bid.toXML();
    }
}
