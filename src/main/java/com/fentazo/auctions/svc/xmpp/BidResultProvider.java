package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.Bid;
import com.fentazo.auctions.svc.xmpp.auction.BidRequest;

import org.xmlpull.v1.XmlPullParser;

/**
 * BidResult parser
 *
 */
public final class BidResultProvider
        implements org.jivesoftware.smack.provider.IQProvider {

    /**
     * Reads until the closing bid tag and returns a BidRequest with the parsed Bid attached. Only
     * amount is read, so bid.user keeps its default.
     */
    @Override
    public final org.jivesoftware.smack.packet.IQ parseIQ(
        XmlPullParser xmlPullParser)
        throws Exception {


        org.jivesoftware.smack.packet.IQ bidResult = new BidRequest();
        Bid bid = new Bid();

        // Start parsing properties.
        boolean done = false;
        while (!done) {

            final int eventType = xmlPullParser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (xmlPullParser.getName().equals("bid")) {

                    continue;

                }
                else if (xmlPullParser.getName().equals("amount"))
                {
                	// nextText leaves the parser on the amount end tag, which the loop's end check
                	// ignores because only "bid" ends it.
                	bid.amount = xmlPullParser.nextText();
                }
            }
            else if (eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equals("bid")) {
                done = true;
            }
        }

        // attach the parsed bid as an extension of the result packet
        bidResult.addExtension(bid);


        return bidResult;
    }
}
