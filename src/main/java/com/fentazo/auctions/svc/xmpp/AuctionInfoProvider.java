/*
 * Builds an AuctionInfo from an auction element by pulling parser events until the closing auction
 * tag, leaving the parser on that tag. Recognized child elements have their text copied into the
 * matching field through nextText, which also consumes each child's end tag. Unrecognized elements
 * fall through every branch and are ignored. Start time is the only field converted from text, to
 * a long.
 */
package com.fentazo.auctions.svc.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.fentazo.auctions.svc.XmppService;
import com.fentazo.auctions.svc.xmpp.auction.AuctionInfo;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parser Auction Info
 */
public final class AuctionInfoProvider implements org.jivesoftware.smack.provider.PacketExtensionProvider {

    /**
     * Each child element is stored in the AuctionInfo field of its name: starting-price in
     * startingPrice, winner, winning-price in winningPrice and status.
     */
    @Override
    public final org.jivesoftware.smack.packet.PacketExtension parseExtension(XmlPullParser xmlPullParser)
        throws Exception {

        AuctionInfo auction = new AuctionInfo();

        boolean done = false;
        while (!done) {

            final int eventType = xmlPullParser.next();
            if(eventType == XmlPullParser.START_TAG) {

                // The enclosing auction start tag carries no field, so the loop moves on to the
                // next event.
                if(xmlPullParser.getName().equals("auction")) {
                    continue;
                }
                else if(xmlPullParser.getName().equals("starttime")) {

                    try
                    {
                        String timeStamp = xmlPullParser.nextText();
                        // Blank or whitespace-only text gives -1 instead of reaching Long.valueOf,
                        // which would throw on an empty string.
                        if(TextUtils.isEmpty(timeStamp.trim())) {

                            auction.startTime = -1L;
                        } else {

                            // Parses the trimmed text, so " 1400\n" gives 1400 as "1400" does.
                            auction.startTime = Long.valueOf(timeStamp.trim());
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // Text such as "12:00" fails Long.valueOf, so startTime keeps its prior
                        // value. Parsing goes on in step because nextText has already consumed the
                        // element.
                        Log.e(XmppService.TAG,"Server provided the start-time in an unknown format.");
                    }
                }
                else if(xmlPullParser.getName().equals("starting-price")) {

                    auction.startingPrice = xmlPullParser.nextText();
                }
                else if(xmlPullParser.getName().equals("winner")) {

                    auction.winner = xmlPullParser.nextText();
                }
                else if(xmlPullParser.getName().equals("winning-price")) {

                    auction.winningPrice = xmlPullParser.nextText();
                }
                else if(xmlPullParser.getName().equals("status")) {

                    auction.status = xmlPullParser.nextText();
                }
            }
            else if(eventType == XmlPullParser.END_TAG && xmlPullParser.getName().equals("auction")) {

                // Only the closing auction tag ends the loop. A known child's end tag was consumed
                // by nextText, and an unknown child's end tag does not match here.
                done = true;
            }
        }

        return auction;
    }
}
