package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.RoomInfo;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * filter for room information
 */
public final class RoomInfoFilter
        implements PacketFilter {

    /**
     * Matches only a Message for which getExtension("events", room-info namespace) yields a RoomInfo; a null
     * result fails instanceof and is rejected.
     */
    @Override
    public final boolean accept(
        Packet packet) {

        return packet instanceof Message &&
                packet.getExtension("events", "http://xmpp.quickable.com/auctionv1/room-info") instanceof RoomInfo;
    }
}
