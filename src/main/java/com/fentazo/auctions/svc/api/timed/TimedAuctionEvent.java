/*
 * Groups the event objects exchanged over the timed-auction event bus. TimedAuctionService
 * receives Connect and Disconnect to open or reset its socket. It posts the others, which wrap
 * parsed socket messages or report a socket error or late heartbeats. Each class that carries a
 * payload holds it in one field set by its constructor.
 */
package com.fentazo.auctions.svc.api.timed;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;

public final class TimedAuctionEvent {

    public static class Connect { }

    public static class Disconnect { }

    public static class Bid {
        public RTTimedBid bid;
        public Bid(RTTimedBid bid) { this.bid = bid; }
    }

    public static class Outbid {
        public RTOutbid outbid;
        public Outbid(RTOutbid outbid) { this.outbid = outbid; }
    }

    public static class AuctionEnd {
        public RTAuctionEnd auctionEnd;
        public AuctionEnd(RTAuctionEnd auctionEnd) { this.auctionEnd = auctionEnd; }

        /**
         * The string form names the payload by its RT field name.
         */
        @Override
        public String toString() {
            return "AuctionEnd{" +
                    "rtAuctionEnd=" + auctionEnd +
                    '}';
        }
    }

    public static class AuctionLotEnd {
        public RTAuctionLotEnd lotEnd;
        public AuctionLotEnd(RTAuctionLotEnd lotEnd) { this.lotEnd = lotEnd; }

        @Override
        public String toString() {
            return "AuctionLotEnd{" +
                    "rtAuctionLotEnd=" + lotEnd +
                    '}';
        }
    }

    public static class AuctionLotGroupExtendedEndTime {
        public RTAuctionLotGroupExtendedEndTime extendedEndTime;
        public AuctionLotGroupExtendedEndTime(RTAuctionLotGroupExtendedEndTime extendedEndTime) { this.extendedEndTime = extendedEndTime; }

        @Override
        public String toString() {
            return "AuctionLotGroupExtendedEndTime{" +
                    "rtAuctionLotGroupExtendedEndTime=" + extendedEndTime +
                    '}';
        }
    }

    public static final class ServiceErrorEvent {
        /**
         * Package-private, so only code in this package can read the error.
         */
        Exception error;
        public ServiceErrorEvent(Exception error) { this.error = error; }
    }

    /**
     * Carries no data; it is posted once a second while more than 21 s have passed since the last
     * heartbeat.
     */
    public static final class HeartbeatDelayedEvent {

    }

}
