package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.RoomInfo;

import org.xmlpull.v1.XmlPullParser;

/**
 *
 * Room Info Parser
 *
 */
public final class RoomInfoProvider
        implements org.jivesoftware.smack.provider.PacketExtensionProvider {

    /**
     * Parses until the closing events tag. Every join text is added to joins and every part text
     * to parts, once per occurrence and in document order.
     */
    @Override
    public final org.jivesoftware.smack.packet.PacketExtension parseExtension(XmlPullParser xmlPullParser)
            throws Exception {

        RoomInfo roomInfo = new RoomInfo();

        // Start parsing properties.
        boolean done = false;
        while (!done) {

            final int eventType = xmlPullParser.next();
            // getName is null for text events, so this prints "name=null" for them.
            System.out.println(" name=" + xmlPullParser.getName());
            if (eventType == XmlPullParser.START_TAG) {

                if (xmlPullParser.getName().equals("events")) {

                    continue;
                }
                else if (xmlPullParser.getName().equals("join"))
                {
                    String join = xmlPullParser.nextText();
                    roomInfo.joins.add(join);
                }
                else if (xmlPullParser.getName().equals("part"))
                {
                    String part = xmlPullParser.nextText();
                    roomInfo.parts.add(part);
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && xmlPullParser.getName().equals("events")) {
                done = true;
            }
        }

        return roomInfo;
    }

}
