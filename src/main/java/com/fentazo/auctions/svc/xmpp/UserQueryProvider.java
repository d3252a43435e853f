package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.UserInfoRequest;

import org.xmlpull.v1.XmlPullParser;

/**
 * User Info parser
 */
public final class UserQueryProvider
        implements org.jivesoftware.smack.provider.IQProvider {

    /**
     * Parses until the closing query tag. quickable-id goes to name, name to nickname,
     * thumbnail-url to email and self-url to avatar; XmppUserRecord.updateFields maps avatar and
     * email back to the profile and thumbnail URL fields.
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

                        userInfo.name = xmlPullParser.nextText();
                    } else if(xmlPullParser.getName().equals("name")) {

                        userInfo.nickname = xmlPullParser.nextText();
                    } else if(xmlPullParser.getName().equals("thumbnail-url")) {

                        userInfo.email = xmlPullParser.nextText();
                    } else if(xmlPullParser.getName().equals("self-url")){

                        userInfo.avatar = xmlPullParser.nextText();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && xmlPullParser.getName().equals("query")) {

                done = true;

            }
        }

        return userInfo;
    }

}
