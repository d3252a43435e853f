// Stands for the live auctions' realtime server (the other side of LiveAuctionApi and LiveAuctionService), on 127.0.0.1: HTTP /v1/timestamp, /v1/auctions/{id}/users and /v1/auctions/{id}/bids, and each room's WebSocket feed of {type, message} frames.
package standin.live;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ws.WebSocketServer;

/**
 * A room opens on its first join with the auction's lots, read from the REST server with the joining
 * request's Authorization (a Bearer token names the bidder, through GET /customer/; the client's
 * Basic credentials join without one). The first lot is on the block, asking its starting price.
 * A bid at or above the asking price becomes the high bid and the asking price moves 10% above it;
 * a lower one is refused as BID_LOW. The clerk's steps come from {@link #clerk}. Each change goes
 * out as "bid", "state" and "lot" frames; "heartbeat" every 4 s (the service expects one in 5).
 */
public class LiveServer implements WebSocketServer.Handler, Closeable {

    private static final Pattern AUCTION_PATH = Pattern.compile("/v1/auctions/([^/]+)/(users|bids|feed)");

    private final Supplier<String> restUrl;
    private final HttpServer http;
    private final WebSocketServer ws;
    private final ScheduledExecutorService heartbeats = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "live-standin-heartbeat");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, JsonObject> bidders = new HashMap<>(); // Authorization -> customer
    private long nextBidId = 1;

    private static class Room {
        JsonArray lots;
        int lot;
        boolean active = true;
        String status, announcement;
        Long fairWarningUntil;
        JsonObject highBid;
        BigDecimal asking;
    }

    /** @param restUrl the REST stand-in's base URL, read when a room opens. */
    public LiveServer(Supplier<String> restUrl) throws IOException {
        this.restUrl = restUrl;
        ws = new WebSocketServer(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.start();
        heartbeats.scheduleAtFixedRate(() -> {
            for (WebSocketServer.Connection c : ws.connections()) c.send(frame("heartbeat", new JsonObject()));
        }, 4, 4, TimeUnit.SECONDS);
    }

    /** The realtime_server_url of the seeded live auction (RestServer.setLiveUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * A clerk's step on the auction's lot on the block: "fair_warning", "last_call", "sold", "passed",
     * or "next" (the next lot opens).
     */
    public synchronized void clerk(String auctionId, String step) {
        Room r = rooms.get(auctionId);
        if (step.equals("next")) {
            if (r.lot + 1 < r.lots.size()) openLot(auctionId, r, r.lot + 1);
            return;
        }
        r.announcement = step.equals("last_call") ? "last_call" : null;
        r.fairWarningUntil = step.equals("fair_warning") ? System.currentTimeMillis() + 10000 : null;
        if (step.equals("sold") || step.equals("passed")) {
            r.active = false;
            r.status = step.equals("sold") ? "closed" : "passed";
        }
        broadcast(auctionId, frame("state", state(r)));
    }

    @Override
    public void close() throws IOException {
        heartbeats.shutdownNow();
        http.stop(0);
        ws.close();
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try (InputStream in = ex.getRequestBody()) {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            out = answer(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("Authorization"),
                    body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    private synchronized JsonObject answer(String method, String path, String auth, JsonObject body) throws IOException {
        Matcher m = AUCTION_PATH.matcher(path);
        if (method.equals("GET") && path.equals("/v1/timestamp")) {
            JsonObject o = new JsonObject();
            o.addProperty("timestamp", now());
            return o;
        } else if (method.equals("POST") && m.matches() && m.group(2).equals("users")) {
            return join(m.group(1), auth);
        } else if (method.equals("POST") && m.matches() && m.group(2).equals("bids")) {
            return bid(m.group(1), auth, body);
        }
        throw new Fail(404, "NotFoundError", "No such path: " + path);
    }

    private JsonObject join(String auctionId, String auth) throws IOException {
        JsonObject user = auth != null && auth.startsWith("Bearer ") ? rest("/customer/", auth).getAsJsonObject("response") : null;
        if (user != null) bidders.put(auth, user);
        if (!rooms.containsKey(auctionId)) {
            Room r = new Room();
            r.lots = rest("/auction/" + auctionId + "/auction-lot/", auth).getAsJsonArray("result_page");
            openLot(auctionId, r, 0);
            rooms.put(auctionId, r);
        }
        JsonObject joined = new JsonObject();
        joined.addProperty("ws_url", ws.url("/v1/auctions/" + auctionId + "/feed"));
        joined.add("user", user);
        joined.addProperty("auction_id", auctionId);
        joined.addProperty("user_can_bid_off_increment", false);
        joined.add("auction", rest("/auction/" + auctionId + "/", auth).get("response"));
        JsonObject o = new JsonObject();
        o.add("response", joined);
        return o;
    }

    private JsonObject bid(String auctionId, String auth, JsonObject body) throws Fail {
        Room r = rooms.get(auctionId);
        JsonObject user = bidders.get(auth);
        if (r == null || user == null) throw new Fail(403, "NotInRoom", "Join the room to bid.");
        if (!r.active || !lotId(r).equals(str(body, "lot_id"))) throw new Fail(400, "LotClosed", "Bidding on this lot is closed.");
        // The app sends the amount through a double (100 as 100.0): kept without trailing zeros.
        BigDecimal amount = body.has("bid") ? body.get("bid").getAsBigDecimal().stripTrailingZeros() : BigDecimal.ZERO;
        amount = amount.scale() < 0 ? amount.setScale(0) : amount;
        if (amount.compareTo(r.asking) < 0) throw new Fail(400, "BID_LOW", "The bid must be at least " + r.asking.toPlainString() + ".");
        JsonObject bid = new JsonObject();
        bid.addProperty("id", "lb" + nextBidId++);
        bid.addProperty("user_id", str(user, "row_id"));
        bid.addProperty("paddle", paddle(user, auctionId));
        bid.addProperty("bid", amount);
        bid.addProperty("type", "internet");
        bid.addProperty("active", true);
        bid.add("txts", body.get("txts"));
        bid.addProperty("rxts", now());
        r.highBid = bid;
        r.asking = amount.add(amount.divide(BigDecimal.TEN, 0, RoundingMode.CEILING).max(BigDecimal.ONE));
        r.announcement = "asking_price";
        r.fairWarningUntil = null;
        broadcast(auctionId, frame("bid", bid));
        broadcast(auctionId, frame("state", state(r)));
        JsonObject o = new JsonObject();
        o.add("response", bid);
        return o;
    }

    private void openLot(String auctionId, Room r, int index) {
        r.lot = index;
        r.active = true;
        r.status = r.announcement = null;
        r.fairWarningUntil = null;
        r.highBid = null;
        JsonElement start = r.lots.get(index).getAsJsonObject().get("starting_price");
        r.asking = start == null || start.isJsonNull() ? BigDecimal.ONE : start.getAsBigDecimal();
        broadcast(auctionId, lotFrame(r));
    }

    /** GET on the REST stand-in; its error answer is passed on as this server's. */
    private JsonObject rest(String path, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(restUrl.get() + path).openConnection();
        if (auth != null) c.setRequestProperty("Authorization", auth);
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (code >= 400) throw new Fail(code, o);
            return o;
        }
    }

    // ------------------------------------------------------------------ WebSocket

    @Override
    public synchronized void onOpen(WebSocketServer.Connection c) {
        Matcher m = AUCTION_PATH.matcher(c.path());
        Room r = m.matches() ? rooms.get(m.group(1)) : null;
        if (r == null) {
            c.close(1008, "no such room");
            return;
        }
        c.attachment = m.group(1);
        c.send(lotFrame(r));
        c.send(frame("heartbeat", new JsonObject()));
    }

    @Override
    public void onText(WebSocketServer.Connection c, String text) {
    }

    @Override
    public void onClose(WebSocketServer.Connection c) {
    }

    private void broadcast(String auctionId, String frame) {
        for (WebSocketServer.Connection c : ws.connections()) {
            if (auctionId.equals(c.attachment)) c.send(frame);
        }
    }

    private String lotFrame(Room r) {
        JsonObject lot = new JsonObject();
        lot.addProperty("id", lotId(r));
        lot.add("state", state(r));
        return frame("lot", lot);
    }

    private static JsonObject state(Room r) {
        JsonObject s = new JsonObject();
        s.addProperty("active", r.active);
        s.addProperty("status", r.status);
        s.addProperty("announcement", r.announcement);
        s.addProperty("fair_warning_until", r.fairWarningUntil == null ? null : Instant.ofEpochMilli(r.fairWarningUntil).toString());
        s.add("high_bid", r.highBid == null ? JsonNull.INSTANCE : r.highBid);
        s.addProperty("asking_price", r.asking);
        return s;
    }

    /** With milliseconds at most, as the app's ServerDateFormat reads them. */
    private static String now() {
        return Instant.ofEpochMilli(System.currentTimeMillis()).toString();
    }

    private static String frame(String type, JsonElement message) {
        JsonObject f = new JsonObject();
        f.addProperty("type", type);
        f.add("message", message);
        return f.toString();
    }

    private static String lotId(Room r) {
        return str(r.lots.get(r.lot).getAsJsonObject(), "row_id");
    }

    private static String paddle(JsonObject user, String auctionId) {
        JsonArray regs = user.getAsJsonArray("auction_registrations");
        for (int i = 0; regs != null && i < regs.size(); i++) {
            if (auctionId.equals(str(regs.get(i).getAsJsonObject(), "auction_id"))) return str(regs.get(i).getAsJsonObject(), "paddle");
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static class Fail extends IOException {
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        Fail(int status, String errorClass, String message) {
            this(status, new JsonObject());
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            error.addProperty("class", errorClass);
            error.add("superclasses", new JsonArray());
            body.add("error", error);
        }
    }
}
