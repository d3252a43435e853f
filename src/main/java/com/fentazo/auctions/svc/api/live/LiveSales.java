/*
 * Defines the message types for the live-sale flow as nested classes. Some are signals with no
 * data, such as connection requests and room markers; the rest wrap a response node, a real-time
 * node or an exception. Each class keeps the references handed to its constructor, and most expose
 * them through public non-final fields. Three abstract bases, for errors, bids and RTState
 * snapshots, let several kinds share one payload field, and the subclasses differ only by type.
 */
package com.fentazo.auctions.svc.api.live;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.VideoMetaData;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public final class LiveSales {

    /**
     * The empty signal classes here and below carry their meaning by type alone.
     */
    public static class RequestWebSocketConnectionEvent {
    }

    public static class ConnectionSuccess {
    }

    public static class ConnectionError {
        public Exception error;

        public ConnectionError(Exception error) {
            this.error = error;
        }
    }

    /**
     * Carries the parsed LiveBidResponse of a bid request.
     */
    public static class BidSentEvent {
        public LiveBidResponse response;

        public BidSentEvent(LiveBidResponse response) {
            this.response = response;
        }
    }

    /**
     * amount and lotId are package-private, so only code in this package can read them.
     */
    public static class BidEvent {

        BigDecimal amount;
        String lotId;

        public BidEvent(String lotId, BigDecimal amount) {
            this.amount = amount;
            this.lotId = lotId;
        }

    }

    public static class BidEventError {

        public Exception error;
        public BidEventError(Exception error) {
            this.error = error;
        }

    }

    public static class JoinRoomEvent {
    }

    /**
     * At construction it copies the user details and video metadata out of the response, so those
     * fields reflect the response as it was then. The response must not be null, because its
     * getters are called here.
     */
    public static class JoinRoomResponseEvent {
        public CustomerDetailRecord customer;
        public VideoMetaData video;
        public JoinRoomResponse response;
        public AuctionSummaryEntry auction;

        /**
         * auction stays null with this constructor.
         */
        public JoinRoomResponseEvent(JoinRoomResponse response) {
            customer = response.getUserDetails();
            video = response.getVideoMetaData();
            this.response = response;
        }

        public JoinRoomResponseEvent(JoinRoomResponse response, AuctionSummaryEntry auction) {
            customer = response.getUserDetails();
            video = response.getVideoMetaData();
            this.response = response;
            this.auction = auction;
        }

    }

    public static abstract class ErrorBaseEvent {
        public Exception error;

        public ErrorBaseEvent(Exception error) {
            this.error = error;
        }
    }

    /**
     * Adds optional context to an error: auction and key stay null unless a constructor that takes
     * them is used.
     */
    public static class JoinRoomErrorEvent extends ErrorBaseEvent {

        public AuctionSummaryEntry auction;
        public String key;

        public JoinRoomErrorEvent(Exception error) {
            super(error);
        }

        public JoinRoomErrorEvent(Exception error, AuctionSummaryEntry entry) {
            super(error);
            this.auction = entry;
        }

        /**
         * The parameter order here is error, key, auction, while the two-argument form takes the
         * auction second.
         */
        public JoinRoomErrorEvent(Exception error, String key, AuctionSummaryEntry auction) {
            super(error);
            this.auction = auction;
            this.key = key;
        }
    }

    public static class LeaveRoomEvent {
    }

    public static final class RoomMarkerEvent {
    }

    /**
     * Shared base for events about a single RTBid; its protected constructor lets only subclasses
     * build it.
     */
    public static abstract class BidBaseEvent {
        public RTBid bid;

        protected BidBaseEvent(RTBid bid) {
            this.bid = bid;
        }
    }

    public static class NewBidEvent extends BidBaseEvent {
        public NewBidEvent(RTBid bid) {
            super(bid);
        }
    }

    public static class CancelledBidEvent extends BidBaseEvent {
        public CancelledBidEvent(RTBid bid) {
            super(bid);
        }
    }

    /**
     * Holds the caller's map itself, not a copy; as a LinkedHashMap, it iterates lot summaries in
     * insertion order.
     */
    public static final class LotSummaryHolder {

        public LinkedHashMap<String, AuctionLotSummaryEntry> lotSummaries;

        public LotSummaryHolder(LinkedHashMap<String, AuctionLotSummaryEntry> lotSummaries) {
            this.lotSummaries = lotSummaries;
        }
    }

    /**
     * Base for events driven by an RTState snapshot; the subclasses add nothing, so handlers tell
     * the sale stage apart by class, not by payload.
     */
    public static abstract class StateBaseEvent {
        public RTState state;

        protected StateBaseEvent(RTState state) {
            this.state = state;
        }
    }

    public static class AskingPriceChangedEvent extends StateBaseEvent {
        public AskingPriceChangedEvent(RTState state) {
            super(state);
        }
    }

    /**
     * Carries no state, unlike LotResumedEvent.
     */
    public static class LotPausedEvent {

    }

    public static class OffIncrementBiddingEvent {
        public RTOffIncrementBidding offIncrementBidding;

        public OffIncrementBiddingEvent(RTOffIncrementBidding offIncrementBidding) {
            this.offIncrementBidding = offIncrementBidding;
        }
    }

    /**
     * Holds an RTState like the StateBaseEvent kinds but does not extend that base, so code that
     * handles StateBaseEvent does not see it.
     */
    public static class LotResumedEvent {

        public LotResumedEvent(RTState state) {
            this.state = state;
        }

        public RTState state;
    }

    public static class LotClosedEvent extends StateBaseEvent {
        public LotClosedEvent(RTState state) {
            super(state);
        }
    }

    public static class LotPassedEvent extends StateBaseEvent {
        public LotPassedEvent(RTState state) {
            super(state);
        }
    }

    public static class WonLotEvent extends StateBaseEvent {
        public WonLotEvent(RTState state) {
            super(state);
        }
    }

    public static class FairWarningEvent extends StateBaseEvent {

        public FairWarningEvent(RTState state) {
            super(state);
        }

    }

    public static class LastCallEvent extends StateBaseEvent {
        public LastCallEvent(RTState state) {
            super(state);
        }
    }

    public static class PlainMessageEvent extends StateBaseEvent {
        public PlainMessageEvent(RTState state) {
            super(state);
        }
    }

    public static class HighestBidderEvent extends StateBaseEvent {
        public HighestBidderEvent(RTState state){
            super(state);
        }
    }

    public static class LotMessageEvent {
        public RTLotMessage message;

        public LotMessageEvent(RTLotMessage message) {
            this.message = message;
        }
    }

    /**
     * PendingBidsEvent and RejectedBidEvent carry the same RTPendingBid type and are told apart
     * only by class.
     */
    public static class PendingBidsEvent {
        public RTPendingBid pendingBid;

        public PendingBidsEvent(RTPendingBid pendingBid) {
            this.pendingBid = pendingBid;
        }
    }

    public static class RejectedBidEvent {
        public RTPendingBid pendingBid;

        public RejectedBidEvent(RTPendingBid pendingBid) {
            this.pendingBid = pendingBid;
        }
    }

    public static class CurrentAbsenteeBidEvent {
        public RTCurrentAbsenteeBid absenteeBid;

        public CurrentAbsenteeBidEvent(RTCurrentAbsenteeBid absenteeBid) {
            this.absenteeBid = absenteeBid;
        }
    }

}
