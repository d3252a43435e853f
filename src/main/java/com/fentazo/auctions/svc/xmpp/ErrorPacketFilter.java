package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.auction.BidRequest;
import com.fentazo.auctions.svc.xmpp.auction.AuctionRequest;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * Filter for Error Packets
 */
public final class ErrorPacketFilter
        implements PacketFilter {

    /**
     * Packets that are not an IQ are always rejected. A BidRequest or AuctionRequest passes without
     * checking getError(); any other IQ passes only when getError() is non-null.
     */
    @Override
    public final boolean accept(Packet packet) {

        if (packet instanceof org.jivesoftware.smack.packet.IQ) {

            if (packet instanceof BidRequest || packet instanceof AuctionRequest) {

                return true;
            }


            else if (packet.getError() != null) {
                return true;
            }
        }

        return false;
    }
}
