/*
 * Smack IQ query that asks for a user's details by jid. The name, URL and id fields are only held
 * on the object, and the XML it sends carries just the jid.
 */
package com.fentazo.auctions.svc.xmpp.auction;

import org.jivesoftware.smack.packet.IQ;

public final class UserInfoRequest extends IQ {
	public String jid;
	public String name;
	public String quickId;
	public String thumbnailUrl;
	public String selfUrl;

	public UserInfoRequest() {
	}

	/**
	 * The GET type set here is what makes getChildElementXML include the jid.
	 */
	public UserInfoRequest(String jid) {
		this.jid = jid;
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();

		builder.append("<query xmlns=\"http://xmpp.quickable.com/auctionv1/user-info\">");
		builder.append("<user>");
		// A request of any type other than GET, or one with a null jid, sends an empty
		// <user></user> element.
		if (IQ.Type.GET.equals(getType())) {
			if (jid != null)
				builder.append("<jid>").append(jid).append("</jid>");
		}
		builder.append("</user>");
		builder.append("</query>");

		return builder.toString();
	}
}
