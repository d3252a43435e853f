/*
 * Builds a UserInfoRequest from a query element by pulling events until the closing query tag,
 * copying the text of the recognized user fields through nextText. The name and namespace of each
 * event are printed to standard output as parsing goes. The query and user wrapper elements are
 * stepped over, so their children are read on the following iterations.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.UserInfoRequest;

import org.xmlpull.v1.XmlPullParser;

/**
 * User Info parser
 */
public final class UserQueryProvider
        implements org.jivesoftware.smack.provider.IQProvider {

    /**
     * Parses until the closing query tag: jid, quickable-id (quickId), name, thumbnail-url and
     * self-url.
     */
    @Override
    public final org.jivesoftware.smack.packet.IQ parseIQ(
        XmlPullParser xmlPullParser)
        throws Exception {

        UserInfoRequest userInfo = new UserInfoRequest();

        // Start parsing properties.
        boolean done = false;
        while (!done) {

            final int eventType = xmlPullParser.next();
            System.out.println("UQ name="  + xmlPullParser.getName());
            System.out.println("UQ  ns=" + xmlPullParser.getNamespace());
            if (eventType == XmlPullParser.START_TAG) {

                // The query start tag carries no value, so continue moves on to the next event.
                if (xmlPullParser.getName().equals("query")) {

                    System.out.println("UQ ns="
                            + xmlPullParser.getNamespace());
                    continue;
                }
                else if (!xmlPullParser.getName().equals("user"))
                {
                    if(xmlPullParser.getName().equals("jid")) {

                        userInfo.jid = xmlPullParser.nextText();
                    } else if (xmlPullParser.getName().equals("quickable-id")) {

                        // A repeated field overwrites the earlier value, and a missing one keeps
                        // the default from UserInfoRequest.
                        userInfo.quickId = xmlPullParser.nextText();
                    } else if(xmlPullParser.getName().equals("name")) {

                        userInfo.name = xmlPullParser.nextText();
                    } else if(xmlPullParser.getName().equals("thumbnail-url")) {

                        userInfo.thumbnailUrl = xmlPullParser.nextText();
                    } else if(xmlPullParser.getName().equals("self-url")){

                        userInfo.selfUrl = xmlPullParser.nextText();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && xmlPullParser.getName().equals("query")) {

                // Only the query end tag stops the loop. The user end tag and the end tags of
                // unknown elements are ignored.
                done = true;

            }
        }

        return userInfo;
    }

}
