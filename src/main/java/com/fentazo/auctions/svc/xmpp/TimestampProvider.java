/*
 * Builds a Timestamp by pulling events until the closing timestamp tag. Text reaches setMillis
 * either through nextText on a nested timestamp start tag or from any bare TEXT event.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.Timestamp;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parser for Timestamp
 *
 */
public final class TimestampProvider
        implements org.jivesoftware.smack.provider.PacketExtensionProvider {

    @Override
    public final org.jivesoftware.smack.packet.PacketExtension parseExtension(
        XmlPullParser xmlPullParser)
        throws Exception {

        Timestamp timeStamp = new Timestamp();
        // Start parsing properties.
        boolean done = false;
        while (!done) {

            // The name and type of each event are printed to standard output. getName is null for
            // TEXT events, so those print as null.
            final int eventType = xmlPullParser.next();
            System.out.println(" name = " + xmlPullParser.getName()
            					+ " type=" + eventType);
            if (eventType == XmlPullParser.START_TAG) {

                if (xmlPullParser.getName().equals("timestamp")) {
                    String stamp = xmlPullParser.nextText();
                    timeStamp.setMillis(stamp);
                }
            }
            else if (eventType == XmlPullParser.TEXT)
            {
            	// Text directly inside the element arrives here, because parsing begins after the
            	// opening tag. For example, <timestamp>1400</timestamp> passes "1400".
            	String stamp = xmlPullParser.getText();
            	timeStamp.setMillis(stamp);
            } else if (eventType == XmlPullParser.END_TAG
                    && xmlPullParser.getName().equals("timestamp")) {
                // Any nested timestamp end tag was already consumed by nextText, so this match is
                // the outer closing tag.
                done = true;

            }
        }

        return timeStamp;
    }

}
