/*
 * Accepts only packets that are UserInfoRequest instances, such as those built by
 * UserQueryProvider, and rejects messages and other IQs.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.UserInfoRequest;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * filter for userquery
 *
 */
public final class UserQueryFilter
        implements PacketFilter {

    @Override
    public final boolean accept(
        Packet packet) {

        if(packet instanceof UserInfoRequest) {

            return true;
        }

        return false;
    }
}
