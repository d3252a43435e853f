/*
 * Smack packet extension carrying a bid's user and amount, which it writes out as a "bid" element
 * in its own namespace.
 */
package com.fentazo.auctions.svc.xmpp.auction;

import org.jivesoftware.smack.packet.PacketExtension;

public final class Bid implements PacketExtension {
    public String user;
    public String amount;

    @Override
    public String getElementName() {
        return "bid";
    }

    @Override
    public String getNamespace() {
        return "http://xmpp.quickable.com/auctionv1/bid";
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();

        builder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
        // When both fields are null the element closes itself, giving <bid xmlns="…"/>, and no
        // child elements or end tag follow.
        if (amount == null && user == null)
        	builder.append("/>");
        else
        	builder.append(">");
        if (user != null)
        	builder.append("<user>").append(user).append("</user>");
        if (amount != null)
        	builder.append("<amount>").append(amount).append("</amount>");
        // With user "u" and a null amount the output is <bid xmlns="…"><user>u</user></bid>, so
        // the end tag appears only when an opening tag was left open.
        if (user != null || amount != null)
        	builder.append("</").append(getElementName()).append(">");
        
        return builder.toString();
    }
}
