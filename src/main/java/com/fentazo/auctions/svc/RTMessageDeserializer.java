/*
 * Gson deserializer for real-time auction messages. Each incoming JSON object has a "type" string
 * and a "message" payload, and the type picks the RTMessage subclass the payload is parsed into.
 * The flag passed at construction decides whether "bid" becomes RTTimedBid or RTBid. Array
 * payloads are wrapped in an object under "message" before being parsed. The raw type string is
 * stored on the result, and unknown types give null.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTOffIncrementBidding;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTPendingBids;
import com.fentazo.auctions.svc.node.RTRejectedBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class RTMessageDeserializer implements JsonDeserializer {
    private static final String TAG = "RTMessageDeserializer";

    /**
     * Fixed for the life of the instance and consulted only for "bid" messages.
     */
    private boolean useTimedBids;

    public RTMessageDeserializer(boolean useTimedBids) {
        this.useTimedBids = useTimedBids;
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException for a non-object element. A missing "type"
        // member makes get return null, and getAsString then throws NullPointerException.
        JsonObject object = jsonElement.getAsJsonObject();
        String messageType = object.get("type").getAsString();
        JsonElement contentsElement = object.get("message");
        // If "message" is neither a JsonObject nor a JsonArray, contentsObject stays null and that null
        // is what gets deserialized.
        JsonObject contentsObject = contentsElement instanceof JsonObject ? (JsonObject) contentsElement : null;
        JsonArray contentsArray = contentsElement instanceof JsonArray ? (JsonArray) contentsElement : null;
        RTMessage rtMessage = null;

        // For example, {"type":"pending-bids","message":[...]} is parsed as RTPendingBids from the
        // payload {"message":[...]}, so the target class sees its list under a named member.
        if (contentsArray != null) {
            // Wrap these contents in a new object under "message" so they can be deserialized
            contentsObject = new JsonObject();
            contentsObject.add("message", contentsArray);
        }

        if ("bid".equals(messageType)) {
            if (useTimedBids) {
                rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTTimedBid.class);
            }
            else {
                rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTBid.class);
            }
        } else if ("state".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTState.class);
        } else if ("lot".equals(messageType) || "lot-update".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTLotMessage.class);
        } else if ("heartbeat".equals(messageType)) {
            // No payload is read for heartbeats.
            rtMessage = new RTHeartbeat();
        } else if ("pending-bids".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTPendingBids.class);
        } else if ("pending-bid".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTPendingBid.class);
        } else if ("rejected-bid".equals(messageType)) {
            // A rejected bid is parsed with the same shape as a pending bid and then wrapped.
            RTPendingBid pendingBid = jsonDeserializationContext.deserialize(contentsObject, RTPendingBid.class);
            rtMessage = new RTRejectedBid(pendingBid);
        } else if ("current-absentee-bid".equals(messageType)) {
            // An absentee bid payload is parsed as a plain BidEntry and then wrapped.
            BidEntry absenteeBid = jsonDeserializationContext.deserialize(contentsObject, BidEntry.class);
            rtMessage = new RTCurrentAbsenteeBid(absenteeBid);
        } else if ("outbid".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTOutbid.class);
        } else if ("auction-end".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTAuctionEnd.class);
        } else if ("auction-lot-end".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTAuctionLotEnd.class);
        } else if ("auction-lot-group-extended-end-time".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTAuctionLotGroupExtendedEndTime.class);
        } else if ("off-increment-bidding".equals(messageType)) {
            rtMessage = jsonDeserializationContext.deserialize(contentsObject, RTOffIncrementBidding.class);
        }
        // The result is null for unrecognised types or when the context returns null. Otherwise
        // the raw type is kept, so "lot" and "lot-update" can still be told apart after both
        // become RTLotMessage.
        if (rtMessage != null) {
            rtMessage.messageType = messageType;
        }
        return rtMessage;
    }

}
