package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.AuctionRequest;

import org.xmlpull.v1.XmlPullParser;

/**
 * Quick error parser
 */
public final class QuickErrorProvider
        implements org.jivesoftware.smack.provider.IQProvider {

    /**
     * Builds an AuctionRequest from a quick-error element, with id going to key and message to
     * value. ErrorPacketFilter accepts an AuctionRequest without checking getError().
     */
    @Override
    public final org.jivesoftware.smack.packet.IQ parseIQ(
        XmlPullParser xmlPullParser)
        throws Exception {

        AuctionRequest error = new AuctionRequest();

        // Start parsing properties.
        boolean done = false;
        while (!done) {

            final int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("quick-error")) {

                    continue;
				} else if (xmlPullParser.getName().equals("id")) {
					error.key = xmlPullParser.nextText();
				} else if (xmlPullParser.getName().equals("message")) {
					error.value = xmlPullParser.nextText();
				}
            } else if (eventType == XmlPullParser.END_TAG
                    && xmlPullParser.getName().equals("quick-error")) {
                done = true;

            }
        }

        return error;
    }

}
