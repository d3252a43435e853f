// Stand-in for the timed-auction WebSocket server (the other side of TimedAuctionService, at the app's timed-socket URL): it accepts the socket, waits for the register message, sends heartbeats, and tells registered clients of the bids, outbids, lot ends, extended end times and auction ends that the stand-in REST server reports on its timed auctions.
package standin.timed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.ws.WebSocketServer;

/**
 * Frames are {"type": ..., "message": {...}} as the app's RTMessageDeserializer reads them. A client
 * gets a heartbeat at once and then every heartbeat period; it gets the auction frames only once it
 * has sent {"type": "register", ...}. Anything else before that closes the socket (1008).
 */
public class TimedSocketServer implements WebSocketServer.Handler, Closeable {

    /** The period the app expects (TimedAuctionService: every 20 s, late after 21 s). */
    public static final long HEARTBEAT_MILLIS = 20000L;

    private static final Object REGISTERED = new Object();

    private final WebSocketServer server;
    private final ScheduledExecutorService heartbeats;
    private final List<String> registrations = new CopyOnWriteArrayList<>();

    public TimedSocketServer() throws IOException {
        this(HEARTBEAT_MILLIS);
    }

    public TimedSocketServer(long heartbeatMillis) throws IOException {
        server = new WebSocketServer(this);
        heartbeats = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "timed-standin-heartbeat");
            t.setDaemon(true);
            return t;
        });
        heartbeats.scheduleAtFixedRate(() -> {
            for (WebSocketServer.Connection c : server.connections()) {
                c.send(frame("heartbeat", new JsonObject()));
            }
        }, heartbeatMillis, heartbeatMillis, TimeUnit.MILLISECONDS);
    }

    /** The URL to give the app's timed-socket setting. */
    public String url() {
        return server.url("/timed");
    }

    /** The register messages received so far, as sent. */
    public List<String> registrations() {
        return registrations;
    }

    /** Number of open sockets that have registered. */
    public int registeredClients() {
        int n = 0;
        for (WebSocketServer.Connection c : server.connections()) {
            if (c.attachment == REGISTERED) {
                n++;
            }
        }
        return n;
    }

    /**
     * A bid was accepted on a timed auction's lot: sends "bid" with the new high bid and, when it beat
     * another bidder's high bid, "outbid" addressed to that bidder (outbidUserId; null when there was
     * none or it was the same bidder).
     */
    public void onBid(String auctionId, String auctionLotId, String bidId, String userId, String amount,
                      String outbidUserId) {
        JsonObject bid = bid(auctionId, auctionLotId, bidId, userId, amount);
        broadcast(frame("bid", bid));
        if (outbidUserId != null && !outbidUserId.equals(userId)) {
            JsonObject outbid = bid(auctionId, auctionLotId, bidId, outbidUserId, amount);
            outbid.addProperty("outbid_by_user_id", userId);
            broadcast(frame("outbid", outbid));
        }
    }

    /** A timed lot's bidding closed (winningBidId and soldPrice null when it passed unsold). */
    public void onLotEnd(String auctionId, String auctionLotId, String lotNumber, String winningBidId,
                         String winnerUserId, String soldPrice, String status, String extendedEndTime) {
        JsonObject end = new JsonObject();
        end.addProperty("id", auctionLotId);
        end.addProperty("row_id", auctionLotId);
        end.addProperty("lot_number", lotNumber);
        end.addProperty("winning_bid_id", winningBidId);
        if (winningBidId != null) {
            JsonObject winning = bid(auctionId, auctionLotId, winningBidId, winnerUserId, soldPrice);
            end.add("winning_bid", winning);
        }
        end.addProperty("sold_price", soldPrice);
        end.addProperty("status", status);
        end.addProperty("extended_end_time", extendedEndTime);
        broadcast(frame("auction-lot-end", end));
    }

    /** A late bid pushed back the end time of a group of lots (soft close). */
    public void onExtendedEndTime(String auctionId, String bidGroup, String extendedEndTime) {
        JsonObject ext = new JsonObject();
        ext.addProperty("id", auctionId);
        ext.addProperty("auction_id", auctionId);
        ext.addProperty("bid_group", bidGroup);
        ext.addProperty("extended_end_time", extendedEndTime);
        broadcast(frame("auction-lot-group-extended-end-time", ext));
    }

    /** The whole timed auction closed. */
    public void onAuctionEnd(String auctionId) {
        JsonObject end = new JsonObject();
        end.addProperty("id", auctionId);
        end.addProperty("auction_id", auctionId);
        broadcast(frame("auction-end", end));
    }

    @Override
    public void close() throws IOException {
        heartbeats.shutdownNow();
        server.close();
    }

    @Override
    public void onOpen(WebSocketServer.Connection connection) {
        // The client registers on its first heartbeat, so the first one goes out at once.
        connection.send(frame("heartbeat", new JsonObject()));
    }

    @Override
    public void onText(WebSocketServer.Connection connection, String text) {
        String type = null;
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject() && json.getAsJsonObject().has("type")) {
                type = json.getAsJsonObject().get("type").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: refused below
        }
        if ("register".equals(type)) {
            connection.attachment = REGISTERED;
            registrations.add(text);
        } else if (connection.attachment != REGISTERED) {
            connection.close(1008, "register first");
        }
    }

    @Override
    public void onClose(WebSocketServer.Connection connection) {
    }

    private static JsonObject bid(String auctionId, String auctionLotId, String bidId, String userId, String amount) {
        JsonObject bid = new JsonObject();
        bid.addProperty("id", bidId);
        bid.addProperty("auction_id", auctionId);
        bid.addProperty("auction_lot_id", auctionLotId);
        bid.addProperty("user_id", userId);
        bid.addProperty("amount", amount);
        return bid;
    }

    private static String frame(String type, JsonObject message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("message", message);
        return frame.toString();
    }

    private void broadcast(String frame) {
        for (WebSocketServer.Connection c : server.connections()) {
            if (c.attachment == REGISTERED) {
                c.send(frame);
            }
        }
    }
}
