/*
 * Holds one auction's state as a Smack packet extension named "auction" in its own namespace:
 * status, winner, starting and winning prices as strings, and start, end and local start times as
 * longs.
 */
package com.fentazo.auctions.svc.xmpp.auction;

import org.jivesoftware.smack.packet.PacketExtension;

public final class AuctionInfo implements PacketExtension {
    public String status;
    public String winner;
    public String startingPrice;
    public String winningPrice;
    public long startTime;
    public long endTime;
    public long localStartTime;

    @Override
    public String getElementName() {
        return "auction";
    }

    @Override
    public String getNamespace() {
        return "http://xmpp.quickable.com/auctionv1/auction-info";
    }

	@Override
	public String toXML() {
		return "<TODO></TODO>";
	}
}
