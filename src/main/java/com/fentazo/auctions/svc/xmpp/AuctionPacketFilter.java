/*
 * Combines five filters into one that accepts a packet when any of them does. Because
 * MessageFilter accepts every Message, the result is true for any Message or any UserInfoRequest.
 */
package com.fentazo.auctions.svc.xmpp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * PacketFilter for Auction
 */
public final class AuctionPacketFilter
        implements PacketFilter {

    private PacketFilter auctionInfoFilter;
    private PacketFilter roomInfoFilter;
    private PacketFilter bidFilter;

    private PacketFilter messageFilter;
    private PacketFilter userQueryFilter;

    public AuctionPacketFilter() {

        auctionInfoFilter = new AuctionInfoFilter();
        roomInfoFilter = new RoomInfoFilter();
        bidFilter = new BidFilter();
        messageFilter = new MessageFilter();
        userQueryFilter = new UserQueryFilter();
    }

    @Override
    public final boolean accept(
        Packet packet) {

        // Evaluation stops at the first filter that accepts. The order changes only how many
        // checks run, since the result is the OR of all five.
        return roomInfoFilter.accept(packet) ||
                auctionInfoFilter.accept(packet) ||
                bidFilter.accept(packet) ||
                messageFilter.accept(packet) ||
                userQueryFilter.accept(packet);
    }
}
