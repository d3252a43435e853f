package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.AuctionInfo;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * filter for AuctionInfo packet
 */
public final class AuctionInfoFilter
        implements PacketFilter {

    /**
     * Matches only a Message for which getExtension("auction", auction-info namespace) yields an AuctionInfo;
     * a null result fails instanceof.
     */
    @Override
    public final boolean accept(
        Packet packet) {

        return packet instanceof Message &&
        		packet.getExtension("auction", "http://xmpp.quickable.com/auctionv1/auction-info") instanceof AuctionInfo;
    }
}
