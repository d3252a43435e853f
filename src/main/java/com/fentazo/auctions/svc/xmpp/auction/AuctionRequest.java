/*
 * Smack IQ packet that carries a single key and value string pair.
 */
package com.fentazo.auctions.svc.xmpp.auction;

import org.jivesoftware.smack.packet.IQ;

public final class AuctionRequest extends IQ {
    public String key;
    public String value;

	@Override
	public String getChildElementXML() {
		return "<TODO></TODO>";
	}
}
