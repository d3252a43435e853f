package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.Bid;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Matches only a Message for which getExtension("bid", bid namespace) yields a Bid; a null result fails
 * instanceof.
 */
public final class BidFilter
        implements PacketFilter {

    @Override
    public final boolean accept(
        Packet packet) {

        return packet instanceof Message &&
                packet.getExtension("bid", "http://xmpp.quickable.com/auctionv1/bid") instanceof Bid;
    }
}
