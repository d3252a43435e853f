package com.fentazo.auctions.svc.xmpp.auction;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Both lists start empty rather than null, so callers can add joins and parts without a null
 * check.
 */
public final class RoomInfo implements PacketExtension {
    public ArrayList<String> joins = new ArrayList<String>();
    public ArrayList<String> parts = new ArrayList<String>();

    @Override
    public String getElementName() {
        return "events";
    }

    @Override
    public String getNamespace() {
        return "http://xmpp.quickable.com/auctionv1/room-info";
    }

	@Override
	public String toXML() {
		return "<TODO></TODO>";
	}
}
