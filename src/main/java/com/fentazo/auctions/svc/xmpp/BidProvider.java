/*
 * Builds a Bid from a bid element by copying the user and amount text through nextText. It stops
 * at the closing bid tag and leaves the parser there.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.Bid;

import org.xmlpull.v1.XmlPullParser;

/**
 * Bid parser
 *
 */
public final class BidProvider
        implements org.jivesoftware.smack.provider.PacketExtensionProvider {

    @Override
    public final org.jivesoftware.smack.packet.PacketExtension parseExtension(
        XmlPullParser xmlPullParser)
        throws Exception {

        Bid bid = new Bid();

        // Start parsing properties.
        boolean done = false;
        // Other child elements are ignored. Their end tags pass through without ending the loop,
        // since only the bid end tag sets done.
        while (!done) {

            final int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (xmlPullParser.getName().equals("bid")) {

                    continue;

                }
                else if (xmlPullParser.getName().equals("user"))
                {
                    // A repeated user element overwrites the earlier value, so the last one wins.
                    bid.user = xmlPullParser.nextText();

                }
                else if (xmlPullParser.getName().equals("amount"))
                {
                    bid.amount = xmlPullParser.nextText();
                }
            }
            else if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equals("bid")) {
                done = true;
            }
        }

        return bid;
    }
}
