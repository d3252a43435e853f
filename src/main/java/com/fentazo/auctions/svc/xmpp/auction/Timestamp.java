/*
 * Smack packet extension named "timestamp" that holds a single time value in milliseconds.
 */
package com.fentazo.auctions.svc.xmpp.auction;

import org.jivesoftware.smack.packet.PacketExtension;

public final class Timestamp implements PacketExtension {
	public long millis;

	@Override
	public String getElementName() {
		return "timestamp";
	}

	@Override
	public String getNamespace() {
		return "http://xmpp.quickable.com/auctionv1/datetime";
	}

	@Override
	public String toXML() {
		return "<TODO></TODO>";
	}

	/**
	 * Long.valueOf parses decimal text, so null or non-numeric text throws NumberFormatException
	 * and millis keeps its old value.
	 */
	public void setMillis(final String text) {
		millis = Long.valueOf(text);
	}
}
