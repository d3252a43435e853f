// Stands for the auction house's REST server (the calls AuctionsApiServiceAdapter makes), on 127.0.0.1 only; state in memory, seeded from seed.json.
package standin.rest;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.*;
import java.util.*;
import java.util.function.*;
import java.util.regex.*;

import javax.crypto.Cipher;

/**
 * Paths, auth and envelopes as the app's AuctionsApi uses them: Bearer tokens it issued for user calls, the
 * client's Basic credentials for the rest; errors are {"error":{"message","class","superclasses"}} with a 4xx status
 * ("SessionError" for an unknown or expired token, "BID_LOW" for a bid under the next increment).
 */
public class RestServer {
    private static final int NONE = 0, ANY = 1, USER = 2;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] PROFILE = {"given_name", "family_name", "username_alias", "company_name", "phone_number", "preferred_payment_method"};
    private static final String[] CARD_FIELDS = {"cardholder_name", "address_line_one", "address_line_two", "address_city", "address_state",
            "address_postal_code", "address_country", "expiration_month", "expiration_year"};

    private final int port;
    private final String seedResource;
    private final List<Object[]> routes = new ArrayList<>();
    private HttpServer http;
    private String base;
    private String liveUrl;
    private long nextId = 1000;

    private JsonObject tenant, nmi;
    private JsonArray categories, currencies;
    private final Set<String> clients = new HashSet<>(), watches = new HashSet<>(), ndas = new HashSet<>();
    private final Map<String, JsonObject> customers = new LinkedHashMap<>(), cards = new LinkedHashMap<>(), auctions = new LinkedHashMap<>(),
            lots = new LinkedHashMap<>(), artists = new LinkedHashMap<>(), comments = new LinkedHashMap<>(), registrations = new LinkedHashMap<>(),
            bids = new LinkedHashMap<>(), searches = new LinkedHashMap<>(), documents = new LinkedHashMap<>(), devices = new LinkedHashMap<>(), reportRequests = new LinkedHashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, JsonObject> consignments = new LinkedHashMap<>();
    private final Map<String, String> auth0Sessions = new HashMap<>(), cardConnect = new HashMap<>();
    private standin.timed.TimedSocketServer timedSocket;

    public RestServer(int port) {
        this(port, "standin/rest/seed.json");
    }

    /** @param port 0 takes a free port; seedResource is a class-path JSON file shaped like seed.json. */
    public RestServer(int port, String seedResource) {
        this.port = port;
        this.seedResource = seedResource;
        routes();
    }

    public static void main(String[] args) throws IOException {
        RestServer server = new RestServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("Stand-in REST server at " + server.getUrl());
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        load();
        http.createContext("/", this::exchange);
        http.createContext("/media/", this::media);
        http.start();
    }

    /** Not synchronized: HttpServer.stop waits for a request in hand, and that request needs the lock. */
    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return base;
    }

    /** The live realtime stand-in's URL, for "{live}" in the seed (the live auction's realtime_server_url); set before start(). */
    public void setLiveUrl(String url) {
        liveUrl = url;
    }

    /** The NMI key the server owns, in the app's "***keyId|base64 X.509 certificate***" form. */
    public synchronized String getNmiKey() {
        return "***" + str(nmi, "key_id") + "|" + str(nmi, "certificate") + "***";
    }

    /** The stand-in timed socket that hears the bids placed on timed auctions. */
    public synchronized void setTimedSocket(standin.timed.TimedSocketServer t) {
        this.timedSocket = t;
    }

    /** Switches the tenant's payment processor ("stripe", "cardconnect" or "nmi"). */
    public synchronized void setPaymentProcessor(String type) {
        tenant.addProperty("payment_processor", type);
    }

    /** Copies of the devices registered for a customer (row_id): no call lists them, so tests read them here. */
    public synchronized List<JsonObject> getDevices(String customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : filter(devices, d -> customerId.equals(str(d, "customer_id")))) out.add(d.deepCopy());
        return out;
    }

    /** Copies of the uploaded images' bytes by image id: no call lists them, so tests read them here. */
    public synchronized Map<String, byte[]> getImages() {
        Map<String, byte[]> out = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> e : images.entrySet()) out.put(e.getKey(), e.getValue().clone());
        return out;
    }

    /** Copies of the consignments received (the app's ConsignmentRecord + row_id, customer_id), oldest first. */
    public synchronized List<JsonObject> getConsignments() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : consignments.values()) out.add(c.deepCopy());
        return out;
    }

    // ------------------------------------------------------------------ routes

    private interface H { JsonElement run(Req r) throws Fail; }

    private void on(String method, String path, int level, H h) {
        routes.add(new Object[]{method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), level, h});
    }

    private void routes() {
        on("POST", "/oauth/token/", ANY, this::token);
        on("POST", "/auth0/session/", ANY, this::auth0Session);
        on("POST", "/customer/register/", ANY, this::register);
        on("GET", "/customer/", USER, r -> wrap(customerOut(r.customer)));
        on("PUT", "/customer/", USER, this::updateCustomer);
        on("POST", "/customer/address/", USER, r -> wrap(setAddress(r, "home_address")));
        on("PUT", "/customer/address/{id}/", USER, r -> wrap(setAddress(r, null)));
        on("POST", "/customer/shipping-address/", USER, r -> wrap(setAddress(r, "shipping_address")));
        on("POST", "/customer/billing-address/", USER, r -> wrap(setAddress(r, "billing_address")));
        on("POST", "/customer/credit-card/", USER, this::addCard);
        on("PUT", "/customer/credit-card/{id}/", USER, this::editCard);
        on("DELETE", "/customer/credit-card/{id}/", USER, this::deleteCard);
        on("POST", "/customer/credit-card/{id}/preferred/", USER, r -> wrap(cardOut(prefer(own(r, cards, "credit card")))));
        on("POST", "/cardconnect/token/", USER, this::cardConnectToken);
        on("GET", "/tenant/", ANY, r -> wrap(tenantOut()));
        on("GET", "/auction/upcoming/", ANY, r -> auctionList(r, false));
        on("GET", "/auction/past/", ANY, r -> auctionList(r, true));
        on("GET", "/auction/{id}/", ANY, r -> wrap(auctionOut(get(auctions, r.g[0], "auction"))));
        on("GET", "/auction/{id}/auction-lot/", ANY, r -> lotList(r, id(get(auctions, r.g[0], "auction"))));
        on("GET", "/auction-lot/upcoming/", ANY, r -> lotList(r, r.q("auction_id", null)));
        on("GET", "/auction-lot/{id}/", ANY, r -> wrap(lotOut(get(lots, r.g[0], "lot"), r.customer, true)));
        on("POST", "/auction-lot/{id}/watch/", USER, r -> watch(r, "lot", lots, true));
        on("DELETE", "/auction-lot/{id}/watch/", USER, r -> watch(r, "lot", lots, false));
        on("POST", "/artist/{id}/watch/", USER, r -> watch(r, "artist", artists, true));
        on("DELETE", "/artist/{id}/watch/", USER, r -> watch(r, "artist", artists, false));
        on("GET", "/artist/", ANY, this::artistList);
        on("GET", "/category/", ANY, r -> page(list(categories), r, o -> o));
        on("GET", "/currency/", ANY, r -> put(new JsonObject(), "results", currencies.deepCopy()));
        on("GET", "/auction/{aid}/auction-lot/{lid}/comment/", ANY, this::commentList);
        on("POST", "/auction/{id}/comment/", USER, r -> postComment(r, null));
        on("PUT", "/auction/{id}/comment/{cid}/", USER, r -> postComment(r, get(comments, r.g[1], "comment")));
        on("GET", "/auction-lot/{id}/condition-report/", ANY, this::conditionReport);
        on("POST", "/auction-lot/{id}/condition-report/", USER, this::requestConditionReport);
        on("POST", "/auction-lot/{id}/nda/", USER, r -> {
            ndas.add(id(r.customer) + "|" + str(get(lots, r.g[0], "lot"), "auction_id"));
            return new JsonObject();
        });
        on("GET", "/document/{id}/url/", ANY, this::documentUrl);
        on("GET", "/document/{id}/file/", NONE, r -> new JsonPrimitive(str(get(documents, r.g[0], "document"), "content")));
        on("POST", "/auction/{id}/registration/", USER, this::registerToBid);
        on("PUT", "/auction/{id}/registration/", USER, this::updateRegistration);
        on("PUT", "/auction/{id}/max-spendable/", USER, r -> {
            JsonObject reg = ownRegistration(r, r.g[0]);
            return wrap(regOut(put(reg, "max_spendable", amountOrNull(str(r.obj(), "max_spendable")))));
        });
        on("PUT", "/auction-lot/{id}/quantity/", USER, this::quantity);
        on("POST", "/auction/{aid}/auction-lot/{lid}/bid/", USER, r -> wrap(bidOut(bid(r, r.g[1], r.obj()))));
        on("POST", "/auction/{aid}/bid/", USER, this::bidBatch);
        on("DELETE", "/auction/{aid}/bid/{bid}/", USER, this::deleteBid);
        on("DELETE", "/auction/{aid}/group/{name}/", USER, this::deleteGroup);
        on("GET", "/saved-search/", USER, r -> page(filter(searches, s -> owns(r, s)), r, this::searchOut));
        on("POST", "/saved-search/", USER, r -> saveSearch(r, new JsonObject()));
        on("PUT", "/saved-search/{id}/", USER, r -> saveSearch(r, own(r, searches, "saved search")));
        on("DELETE", "/saved-search/{id}/", USER, r -> {
            searches.remove(id(own(r, searches, "saved search")));
            return new JsonObject();
        });
        on("POST", "/device/", USER, this::device);
        on("POST", "/image/", USER, this::uploadImages);
        on("POST", "/consignment/", USER, this::consign);
    }

    // ------------------------------------------------------------------ account

    private JsonElement token(Req r) throws Fail {
        String grant = r.field("grant_type");
        JsonObject c;
        if ("password".equals(grant)) {
            c = signIn(r);
        } else if ("auth0".equals(grant)) {
            c = customers.get(auth0Sessions.remove(String.valueOf(r.field("session_key"))));
            if (c == null) throw new Fail(401, "InvalidCredentialsError", "Unknown or used Auth0 session.");
        } else throw bad("Unsupported grant_type: " + grant);
        return issue(c);
    }

    /** Stands for Auth0's hosted login: a one-time session key for a customer's credentials. */
    private JsonElement auth0Session(Req r) throws Fail {
        String key = random(24);
        auth0Sessions.put(key, id(signIn(r)));
        return put(new JsonObject(), "session_key", key);
    }

    private JsonObject signIn(Req r) throws Fail {
        JsonObject c = byEmail(r.field("username"));
        if (c == null || !String.valueOf(str(c, "password")).equals(r.field("password"))) throw new Fail(401, "InvalidCredentialsError", "Invalid email address or password.");
        return c;
    }

    private JsonObject issue(JsonObject customer) {
        String t = random(32);
        long life = tenant.get("token_lifetime_seconds").getAsLong();
        tokens.put(t, new String[]{id(customer), String.valueOf(System.currentTimeMillis() + life * 1000)});
        return put(new JsonObject(), "access_token", t, "token_type", "Bearer", "expires_in", life);
    }

    /** The app sends only the profile; an email address and password, when given, must be valid and the address new. */
    private JsonElement register(Req r) throws Fail {
        JsonObject b = r.obj();
        String email = str(b, "email_address"), pw = str(b, "password");
        Fail f = invalid();
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) f.field("email_address", "Enter a valid email address.");
        else if (email != null && byEmail(email) != null) f.field("email_address", "An account with this email address already exists.");
        if (pw != null && pw.length() < 6) f.field("password", "The password needs at least 6 characters.");
        JsonObject c = profile(b, put(new JsonObject(), "row_id", newId("c"), "email_address", email, "password", pw), f, true);
        customers.put(id(c), c);
        return issue(c);
    }

    private JsonElement updateCustomer(Req r) throws Fail {
        return wrap(customerOut(profile(r.obj(), r.customer, invalid(), false)));
    }

    /** Names are required on sign-up and may not be blanked later; a phone number must look like one. Copies the profile fields. */
    private static JsonObject profile(JsonObject b, JsonObject into, Fail f, boolean create) throws Fail {
        for (String k : new String[]{"given_name", "family_name"})
            if ((create || b.has(k)) && blank(str(b, k))) f.field(k, "This field is required.");
        String phone = str(b, "phone_number");
        if (!blank(phone) && !phone.matches("\\+?[0-9 ()./-]{5,20}")) f.field("phone_number", "Enter a valid phone number.");
        if (f.error.size() > 3) throw f;
        for (String k : PROFILE) if (str(b, k) != null) into.addProperty(k, str(b, k));
        return into;
    }

    /** Creates the address in slot, or (slot null) replaces the customer's address with the path's id. */
    private JsonObject setAddress(Req r, String slot) throws Fail {
        JsonObject b = r.obj(), c = r.customer;
        String id = slot == null ? r.g[0] : newId("addr");
        if (b.entrySet().stream().noneMatch(e -> e.getValue().isJsonPrimitive() && !blank(e.getValue().getAsString()))) throw bad("The address is empty.");
        for (String s : new String[]{"home_address", "shipping_address", "billing_address"})
            if (slot == null && c.get(s) instanceof JsonObject && id.equals(id(c.getAsJsonObject(s)))) slot = s;
        if (slot == null) throw notFound("address", id);
        JsonObject a = put(b.deepCopy(), "row_id", id, "self_url", base + "/customer/address/" + id + "/");
        c.add(slot, a);
        return a;
    }

    private JsonElement cardConnectToken(Req r) throws Fail {
        String pan = String.valueOf(str(r.obj(), "card_number")).replaceAll("[\\s-]", ""), t;
        if (!luhn(pan)) throw bad("The card number is not valid.");
        do t = "9" + String.format("%015d", RANDOM.nextLong() & Long.MAX_VALUE).substring(0, 11) + pan.substring(pan.length() - 4);
        while (cardConnect.containsKey(t));
        cardConnect.put(t, pan);
        return put(new JsonObject(), "token", t);
    }

    /** Registers a processor token: a CardConnect token from /cardconnect/token/, NMI data encrypted with the server's key, or a Stripe stand-in token. */
    private JsonElement addCard(Req r) throws Fail {
        JsonObject b = r.obj(), card = new JsonObject();
        String type = str(b, "card_service", "processor_type", "processor"), token = str(b, "token"), pan = null;
        if (blank(token)) throw bad("The card token is missing.");
        if ("cardconnect".equals(type)) {
            if ((pan = cardConnect.get(token)) == null) throw bad("Unknown CardConnect token.");
        } else if ("nmi".equals(type)) {
            String plain = nmiDecrypt(token);
            Matcher m = Pattern.compile("(\\d{12,19})\\D+(\\d\\d)(\\d\\d)").matcher(String.valueOf(plain));
            if (!m.find() || !luhn(m.group(1))) throw bad("The encrypted card data could not be read.");
            pan = m.group(1);
            checkExpiry(put(card, "expiration_month", Integer.parseInt(m.group(2)), "expiration_year", 2000 + Integer.parseInt(m.group(3))));
        } else if ("stripe".equals(type)) {
            // the Stripe stand-in's token names the number's first two and last four digits and the expiry
            Matcher m = Pattern.compile("tok_[0-9a-f]+_(\\d{6})_(\\d{1,2})_(\\d{2,4})").matcher(token);
            if (!m.matches()) throw bad("Unknown Stripe token.");
            pan = m.group(1);
            checkExpiry(put(card, "expiration_month", Integer.parseInt(m.group(2)), "expiration_year", Integer.parseInt(m.group(3))));
        } else throw bad("Unsupported card processor: " + type);
        put(card, "row_id", newId("card"), "customer_id", id(r.customer), "card_service", type, "token", token, "is_preferred", false);
        if (pan != null) put(card, "last4", pan.substring(pan.length() - 4), "brand", pan.startsWith("4") ? "Visa"
                : pan.matches("5[1-5].*") ? "MasterCard" : pan.matches("3[47].*") ? "American Express" : pan.startsWith("6") ? "Discover" : "Unknown");
        cards.put(id(card), card);
        if (filter(cards, c -> owns(r, c)).size() == 1) prefer(card);
        return wrap(cardOut(card));
    }

    private JsonElement editCard(Req r) throws Fail {
        JsonObject card = own(r, cards, "credit card"), b = r.obj(), next = card.deepCopy();
        for (String k : CARD_FIELDS) if (b.has(k)) next.add(k, b.get(k));
        checkExpiry(next);
        for (String k : CARD_FIELDS) if (next.has(k)) card.add(k, next.get(k));
        return wrap(cardOut(card));
    }

    private static void checkExpiry(JsonObject card) throws Fail {
        if (!card.has("expiration_month") || !card.has("expiration_year")) return;
        try {
            int m = card.get("expiration_month").getAsInt(), y = card.get("expiration_year").getAsInt();
            if (m >= 1 && m <= 12 && !YearMonth.of(y < 100 ? 2000 + y : y, m).isBefore(YearMonth.now(ZoneOffset.UTC))) return;
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw invalid().field("expiration_month", "The card has expired or the expiry date is not valid.");
    }

    private JsonElement deleteCard(Req r) throws Fail {
        JsonObject card = own(r, cards, "credit card");
        cards.remove(id(card));
        List<JsonObject> left = filter(cards, c -> owns(r, c));
        if (card.get("is_preferred").getAsBoolean() && !left.isEmpty()) prefer(left.get(0));
        return new JsonObject();
    }

    private JsonObject prefer(JsonObject card) {
        for (JsonObject c : cards.values())
            if (str(c, "customer_id").equals(str(card, "customer_id"))) c.addProperty("is_preferred", c == card);
        return card;
    }

    /** RSA (PKCS#1) decryption with the server's NMI key of the base64 piece of the token, block by block; null if none reads. */
    private String nmiDecrypt(String token) {
        try {
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(str(nmi, "private_key"))));
            int block = key.getModulus().bitLength() / 8;
            for (String piece : token.split("[^A-Za-z0-9+/=_-]+")) {
                if (piece.length() < 16) continue;
                try {
                    byte[] data = piece.matches(".*[-_].*") ? Base64.getUrlDecoder().decode(piece) : Base64.getDecoder().decode(piece);
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, key);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int i = 0; i < data.length; i += block) out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
                    return out.toString("UTF-8");
                } catch (Exception ignored) {
                    // not the encrypted piece
                }
            }
        } catch (Exception ignored) {
            // unreadable key
        }
        return null;
    }

    // ------------------------------------------------------------------ catalogue

    private JsonElement auctionList(Req r, boolean past) throws Fail {
        String reg = r.q("is_registered", ""), withBids = r.q("has_bids", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : auctions.values()) {
            boolean registered = registration(r.customer, id(a)) != null;
            boolean hasBids = !filter(bids, b -> id(a).equals(str(b, "auction_id")) && r.customer != null && owns(r, b)).isEmpty();
            if (ended(a) == past && !(reg.equals("always") && !registered) && !(reg.matches("never|newer") && registered)
                    && !(withBids.equals("always") && !hasBids) && !(withBids.equals("never") && hasBids)) out.add(a);
        }
        out.sort(Comparator.comparing(a -> str(a, "time_start")));
        if (past) Collections.reverse(out);
        return page(out, r, this::auctionOut);
    }

    private JsonObject auctionOut(JsonObject a) {
        String url = base + "/auction/" + id(a) + "/";
        int sold = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject l : lotsOf(id(a)))
            if ("sold".equals(lotStatus(l))) {
                sold++;
                total = total.add(soldPrice(l));
            }
        JsonObject o = put(a.deepCopy(), "self_url", url, "detail_url", url, "lot_url", url + "auction-lot/", "lot_count", lotsOf(id(a)).size(),
                "sold_lot_count", sold, "total_sold_value", total, "effective_end_time", iso(auctionEnd(a)));
        o.remove("auto_approve");
        return o;
    }

    /** Lots of one auction, or (auctionId null) of every auction that has not ended; q, category, status, order_by (+-joined keys), order. */
    private JsonElement lotList(Req r, String auctionId) throws Fail {
        String q = r.q("q", null), cat = r.q("category", null), status = r.q("status", null);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lots.values()) {
            JsonObject a = auctions.get(str(l, "auction_id"));
            if ((auctionId == null ? !ended(a) : auctionId.equals(id(a))) && (cat == null || cat.equals(str(l, "category_id")))
                    && (q == null || matches(l, q, "title", "description", "lot_number") || matches(artists.get(str(l, "artist_id")), q, "name"))
                    && (status == null || status.equals(lotStatus(l)))) out.add(lotOut(l, r.customer, false));
        }
        Comparator<JsonObject> cmp = Comparator.comparing(o -> str(o.getAsJsonObject("auction"), "time_start"));
        for (String key : r.q("order_by", "lot_number").replace("auction_date", "lot_number").split("\\+"))
            cmp = cmp.thenComparing(o -> {
                String v = str(o, key);
                return v == null ? "" : v.matches("\\d+(\\.\\d+)?") ? String.format("%020.4f", new BigDecimal(v)) : v.toLowerCase(Locale.ROOT);
            });
        out.sort(cmp);
        if ("desc".equals(r.q("order", "asc"))) Collections.reverse(out);
        return page(out, r, o -> o);
    }

    private JsonObject lotOut(JsonObject l, JsonObject customer, boolean detail) {
        JsonObject a = auctions.get(str(l, "auction_id")), artist = artists.get(str(l, "artist_id"));
        JsonArray imgs = new JsonArray();
        for (JsonElement c : l.getAsJsonArray("images")) {
            String file = base + "/media/" + id(l) + "-" + imgs.size();
            imgs.add(put(new JsonObject(), "index", imgs.size(), "caption", c.getAsString(), "thumbnail_url", file + "-thumb.jpg", "detail_url", file + ".jpg"));
        }
        String url = base + "/auction-lot/" + id(l) + "/", d = String.valueOf(str(l, "description")), status = lotStatus(l);
        Object[] st = standing(l);
        JsonObject o = put(l.deepCopy(), "self_url", url, "detail_url", url, "watch_url", url + "watch/", "auction", auctionOut(a),
                "currency_code", str(a, "currency_code"), "artist_name", artist == null ? null : str(artist, "name"),
                "images", imgs, "thumbnail_url", imgs.size() == 0 ? null : str(imgs.get(0).getAsJsonObject(), "thumbnail_url"),
                "truncated_description", d.length() > 120 ? d.substring(0, 117) + "..." : d, "current_bid", st[1], "bid_count", bidsOn(l).size(),
                "status", status, "sold_price", "sold".equals(status) ? soldPrice(l) : null, "has_condition_report", l.has("condition_report"),
                "is_watched", customer != null && watches.contains(id(customer) + "|lot|" + id(l)));
        o.remove("condition_report");
        o.remove("reserve");
        o.remove("documents");
        if (!detail) {
            o.remove("description");
            o.remove("threesixty_images");
            return o;
        }
        JsonArray docs = new JsonArray();
        for (JsonElement e : l.has("documents") ? l.getAsJsonArray("documents") : new JsonArray()) {
            JsonObject doc = documents.get(e.getAsString()).deepCopy();
            doc.remove("content");
            docs.add(doc);
        }
        return put(o, "documents", docs, "next_bid", minimumBid(l, customer),
                "nda_confirmed", customer != null && ndas.contains(id(customer) + "|" + id(a)));
    }

    private JsonElement watch(Req r, String kind, Map<String, JsonObject> of, boolean on) throws Fail {
        String key = id(r.customer) + "|" + kind + "|" + id(get(of, r.g[0], kind));
        if (on) watches.add(key);
        else watches.remove(key);
        return new JsonObject();
    }

    private JsonElement artistList(Req r) throws Fail {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : artists.values())
            if (r.q("q", null) == null || matches(a, r.q("q", null), "name"))
                out.add(put(a.deepCopy(), "self_url", base + "/artist/" + id(a) + "/", "watch_url", base + "/artist/" + id(a) + "/watch/",
                        "is_watched", r.customer != null && watches.contains(id(r.customer) + "|artist|" + id(a))));
        return page(out, r, o -> o);
    }

    /** The lot's comments and its auction's comments that name no lot. */
    private JsonElement commentList(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[1], "lot");
        if (!r.g[0].equals(str(lot, "auction_id"))) throw notFound("lot in auction " + r.g[0], r.g[1]);
        return page(filter(comments, c -> id(lot).equals(str(c, "auction_lot_id"))
                || (str(c, "auction_lot_id") == null && r.g[0].equals(str(c, "auction_id")))), r, this::commentOut);
    }

    /** New comments: the path's id names the lot (or, failing that, the auction); edits: the author's own comment. */
    private JsonElement postComment(Req r, JsonObject c) throws Fail {
        JsonObject b = r.obj();
        String body = str(b, "body");
        if (blank(body)) throw invalid().field("body", "The comment is empty.");
        if (c != null && !owns(r, c)) throw new Fail(403, "PermissionDeniedError", "Only the author can edit a comment.");
        if (c != null) c.addProperty("edited_at", iso(System.currentTimeMillis()));
        else {
            JsonObject lot = lots.get(r.g[0]), a = lot != null ? auctions.get(str(lot, "auction_id")) : get(auctions, r.g[0], "auction or lot");
            c = put(new JsonObject(), "row_id", newId("cm"), "auction_id", id(a), "auction_lot_id", lot == null ? null : id(lot),
                    "customer_id", id(r.customer), "created_at", iso(System.currentTimeMillis()));
            comments.put(id(c), c);
        }
        return wrap(commentOut(put(c, "body", body.trim(), "title", str(b, "title"), "reply_to", str(b, "reply_to", "reply_to_id"))));
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject who = customers.get(str(c, "customer_id"));
        return put(c.deepCopy(), "self_url", base + "/auction/" + str(c, "auction_id") + "/comment/" + id(c) + "/",
                "author", who == null ? null : str(who, "username_alias", "given_name"));
    }

    private JsonElement conditionReport(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[0], "lot");
        if (!lot.has("condition_report")) throw notFound("condition report for lot", id(lot));
        return wrap(put(lot.getAsJsonObject("condition_report").deepCopy(), "auction_lot_id", id(lot)));
    }

    private JsonElement requestConditionReport(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[0], "lot");
        String aid = str(r.obj(), "auctionId");
        if (aid != null && !aid.equals(str(lot, "auction_id"))) throw bad("The lot is not in that auction.");
        JsonObject o = put(new JsonObject(), "row_id", newId("crr"), "auction_lot_id", id(lot), "customer_id", id(r.customer),
                "requested_at", iso(System.currentTimeMillis()));
        reportRequests.put(id(o), o);
        return wrap(o);
    }

    /** The document's link; a lot that requires the NDA needs the customer's confirmation for its auction. */
    private JsonElement documentUrl(Req r) throws Fail {
        JsonObject doc = get(documents, r.g[0], "document");
        for (JsonObject lot : filter(lots, l -> l.has("documents") && l.getAsJsonArray("documents").contains(new JsonPrimitive(id(doc)))))
            if (lot.has("requires_nda") && (r.customer == null || !ndas.contains(id(r.customer) + "|" + str(lot, "auction_id"))))
                throw new Fail(403, "NdaRequiredError", "Accept the non-disclosure agreement to see this document.");
        return wrap(put(new JsonObject(), "row_id", id(doc), "name", str(doc, "name"), "url", base + "/document/" + id(doc) + "/file/"));
    }


    // ------------------------------------------------------------------ bidding

    private JsonElement registerToBid(Req r) throws Fail {
        JsonObject a = get(auctions, r.g[0], "auction"), b = r.obj();
        if (ended(a)) throw new Fail(400, "AuctionClosedError", "This auction has ended.");
        if (registration(r.customer, id(a)) != null) throw new Fail(400, "AlreadyRegisteredError", "You are already registered for this auction.");
        String card = str(b, "credit_card_id", "card_id");
        if (card != null && !owns(r, cards.get(card))) throw bad("Unknown credit card: " + card);
        for (JsonObject c : filter(cards, c -> owns(r, c) && c.get("is_preferred").getAsBoolean())) card = card == null ? id(c) : card;
        if (card == null && a.has("requires_credit_card")) throw new Fail(400, "CreditCardRequiredError", "Add a credit card to register for this auction.");
        boolean auto = a.has("auto_approve") && a.get("auto_approve").getAsBoolean();
        String now = iso(System.currentTimeMillis());
        JsonObject reg = put(new JsonObject(), "row_id", newId("reg"), "customer_id", id(r.customer), "auction_id", id(a),
                "paddle", String.valueOf(101 + filter(registrations, x -> id(a).equals(str(x, "auction_id"))).size()), "credit_card_id", card,
                "max_spendable", amountOrNull(str(b, "max_spendable")), "pickup_location", str(b, "pickup_location"), "approved", auto,
                "reviewed_at", auto ? now : null, "approved_at", auto ? now : null);
        registrations.put(id(reg), reg);
        return wrap(regOut(reg));
    }

    private JsonElement updateRegistration(Req r) throws Fail {
        JsonObject reg = ownRegistration(r, r.g[0]), b = r.obj();
        String method = str(b, "shipping_method");
        if (method != null && !tenant.getAsJsonArray("shipping_methods").contains(new JsonPrimitive(method))) throw bad("Unknown shipping method: " + method);
        put(reg, "shipping_method", method);
        if (b.has("pickup_location")) put(reg, "pickup_location", str(b, "pickup_location"));
        if (b.has("max_spendable")) put(reg, "max_spendable", amountOrNull(str(b, "max_spendable")));
        return wrap(regOut(reg));
    }

    /** Either/or quantities of the registration for the lot's auction: positive whole quantities, every group with a group_id. */
    private JsonElement quantity(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[0], "lot"), reg = ownRegistration(r, str(lot, "auction_id")), b = r.obj();
        amountOrNull(str(b, "max_spendable"));
        List<JsonObject> all = new ArrayList<>(Collections.singletonList(b));
        for (JsonElement g : b.has("groups") ? b.getAsJsonArray("groups") : new JsonArray()) {
            if (str(g.getAsJsonObject(), "group_id") == null) throw bad("Every group needs a group_id.");
            all.add(g.getAsJsonObject());
        }
        for (JsonObject o : all)
            if (str(o, "max_quantity") != null && !str(o, "max_quantity").matches("[1-9]\\d{0,5}")) throw bad("max_quantity must be a positive whole number.");
        reg.add("either_or", b.deepCopy());
        return wrap(b);
    }

    private JsonElement bidBatch(Req r) throws Fail {
        if (r.body == null || !r.body.isJsonArray()) throw bad("Expected a JSON array of bids.");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.body.getAsJsonArray()) out.add(bidOut(bid(r, str(e.getAsJsonObject(), "lot_id", "auction_lot_id"), e.getAsJsonObject())));
        return put(new JsonObject(), "result_page", out);
    }

    /** Places (or raises) the customer's max bid on a lot, after the registration, closing-time, increment and spending-limit rules. */
    private JsonObject bid(Req r, String lotId, JsonObject b) throws Fail {
        JsonObject a = get(auctions, r.g[0], "auction"), lot = get(lots, String.valueOf(lotId), "lot"), reg = registration(r.customer, id(a));
        if (!id(a).equals(str(lot, "auction_id"))) throw notFound("lot in auction " + id(a), lotId);
        if (reg == null) throw new Fail(403, "NotRegisteredError", "Register for this auction before bidding.");
        if (!reg.get("approved").getAsBoolean()) throw new Fail(403, "RegistrationPendingError", "Your registration has not been approved yet.");
        long now = System.currentTimeMillis();
        if (lotEnd(lot) < now) throw new Fail(400, "AuctionClosedError", "Bidding on this lot has closed.");
        BigDecimal max = amount(str(b, "max_bid", "amount")), min = minimumBid(lot, r.customer);
        if (max.compareTo(min) < 0) throw new Fail(400, "BID_LOW", "The bid must be at least " + min.toPlainString() + ".");
        if (str(reg, "max_spendable") != null && max.compareTo(new BigDecimal(str(reg, "max_spendable"))) > 0)
            throw new Fail(400, "MaxSpendableExceededError", "The bid is over your spending limit of " + str(reg, "max_spendable") + ".");
        Object[] before = standing(lot);
        String rowId = newId("bid");
        for (JsonObject old : bidsOn(lot)) if (owns(r, old)) rowId = id(bids.remove(id(old)));
        boolean timed = "timed".equals(str(a, "auction_type"));
        JsonObject bid = put(new JsonObject(), "row_id", rowId, "seq", nextId++, "auction_id", id(a), "lot_id", id(lot), "registration_id", id(reg),
                "customer_id", id(r.customer), "max_bid", max, "type", timed ? "timed_bid" : "absentee", "group_id", str(b, "group_id"),
                "plus_one", b.get("plus_one"), "created_at", iso(now));
        bids.put(rowId, bid);
        boolean extended = timed && lotEnd(lot) - now < 120_000;
        if (extended) lot.addProperty("extended_end_time", iso(now + 120_000));
        if (timed && timedSocket != null) {
            Object[] after = standing(lot);
            JsonObject was = (JsonObject) before[0], lead = (JsonObject) after[0];
            String beaten = lead != bid ? id(r.customer) : was == null ? null : str(was, "customer_id");
            timedSocket.onBid(id(a), id(lot), id(lead), str(lead, "customer_id"), ((BigDecimal) after[1]).toPlainString(), beaten);
            if (extended) timedSocket.onExtendedEndTime(id(a), str(lot, "bid_group"), iso(now + 120_000));
        }
        return bid;
    }

    private JsonElement deleteBid(Req r) throws Fail {
        JsonObject bid = own(r, bids, r.g[1], "bid");
        if (!r.g[0].equals(str(bid, "auction_id"))) throw notFound("bid in auction " + r.g[0], r.g[1]);
        if ("timed_bid".equals(str(bid, "type")) || lotEnd(lots.get(str(bid, "lot_id"))) < System.currentTimeMillis())
            throw new Fail(400, "BidNotDeletableError", "This bid can no longer be withdrawn.");
        bids.remove(id(bid));
        return wrap(put(bidOut(bid), "is_leading", false, "deleted", true));
    }

    private JsonElement deleteGroup(Req r) throws Fail {
        JsonObject reg = ownRegistration(r, r.g[0]), eo = reg.getAsJsonObject("either_or");
        boolean found = bids.values().removeIf(b -> owns(r, b) && r.g[0].equals(str(b, "auction_id")) && r.g[1].equals(str(b, "group_id")));
        JsonArray groups = eo == null || !eo.has("groups") ? new JsonArray() : eo.getAsJsonArray("groups");
        for (int i = groups.size() - 1; i >= 0; i--)
            if (r.g[1].equals(str(groups.get(i).getAsJsonObject(), "group_id"))) found = groups.remove(i) != null;
        if (!found) throw notFound("group", r.g[1]);
        return new JsonObject();
    }

    /** Replays the lot's bids in order (proxy bidding; a tie keeps the earlier bid): {leading bid or null, current price or null}. */
    private Object[] standing(JsonObject lot) {
        JsonObject leader = null;
        BigDecimal cur = null, lmax = null;
        for (JsonObject b : bidsOn(lot)) {
            BigDecimal m = new BigDecimal(str(b, "max_bid"));
            boolean same = leader != null && str(leader, "customer_id").equals(str(b, "customer_id"));
            if (leader != null && !same && m.compareTo(lmax) <= 0) {
                cur = lmax.min(m.add(increment(lot, m)));
                continue;
            }
            if (leader == null) cur = new BigDecimal(str(lot, "starting_price"));
            else if (!same) cur = m.min(lmax.add(increment(lot, lmax)));
            leader = b;
            lmax = m;
        }
        return new Object[]{leader, cur};
    }

    /** The starting price, else the next increment over the current price; the leader only has to raise the own max. */
    private BigDecimal minimumBid(JsonObject lot, JsonObject customer) {
        Object[] st = standing(lot);
        if (st[0] == null) return new BigDecimal(str(lot, "starting_price"));
        if (customer != null && id(customer).equals(str((JsonObject) st[0], "customer_id")))
            return new BigDecimal(str((JsonObject) st[0], "max_bid")).add(BigDecimal.ONE);
        return ((BigDecimal) st[1]).add(increment(lot, (BigDecimal) st[1]));
    }

    /** bid_table (the auction's, else the tenant's) maps thresholds to increments: the first increment of the highest threshold at or below the price. */
    private BigDecimal increment(JsonObject lot, BigDecimal price) {
        JsonObject a = auctions.get(str(lot, "auction_id")), table = (a.has("bid_table") ? a : tenant).getAsJsonObject("bid_table");
        BigDecimal best = null, inc = BigDecimal.ONE;
        for (Map.Entry<String, JsonElement> e : table.entrySet()) {
            BigDecimal t = new BigDecimal(e.getKey());
            if (t.compareTo(price) <= 0 && (best == null || t.compareTo(best) > 0)) {
                best = t;
                inc = new BigDecimal(e.getValue().getAsJsonArray().get(0).getAsString());
            }
        }
        return inc;
    }

    private List<JsonObject> bidsOn(JsonObject lot) {
        List<JsonObject> out = filter(bids, b -> id(lot).equals(str(b, "lot_id")));
        out.sort(Comparator.comparingLong(b -> b.get("seq").getAsLong()));
        return out;
    }

    private String lotStatus(JsonObject lot) {
        if (lot.has("status")) return str(lot, "status");
        if (lotEnd(lot) > System.currentTimeMillis()) return "active";
        Object[] st = standing(lot);
        if (st[0] == null) return "expired";
        return lot.has("reserve") && ((BigDecimal) st[1]).compareTo(new BigDecimal(str(lot, "reserve"))) < 0 ? "reserve_not_met" : "sold";
    }

    private BigDecimal soldPrice(JsonObject lot) {
        return lot.has("sold_price") ? new BigDecimal(str(lot, "sold_price")) : (BigDecimal) standing(lot)[1];
    }

    private JsonObject bidOut(JsonObject b) {
        JsonObject lot = lots.get(str(b, "lot_id")), o = b.deepCopy();
        Object[] st = standing(lot);
        o.remove("seq");
        return put(o, "self_url", base + "/auction/" + str(b, "auction_id") + "/bid/" + id(b) + "/", "auction_lot_id", id(lot),
                "currency_code", str(auctions.get(str(lot, "auction_id")), "currency_code"), "amount", st[1],
                "is_leading", st[0] != null && id(b).equals(id((JsonObject) st[0])));
    }

    // ------------------------------------------------------------------ saved searches, devices

    private JsonElement saveSearch(Req r, JsonObject s) throws Fail {
        JsonObject b = r.obj();
        String name = str(b, "name"), url = str(b, "base_url");
        JsonElement qp = b.get("query_params");
        if (blank(name)) throw invalid().field("name", "Give the search a name.");
        if (url != null && !url.startsWith("/auction-lot/")) throw bad("base_url must be a lot query path.");
        if (qp != null && !qp.isJsonObject() && !qp.isJsonNull()) throw bad("query_params must be an object.");
        if (!s.has("row_id")) searches.put(id(put(s, "row_id", newId("ss"), "customer_id", id(r.customer))), s);
        return wrap(searchOut(put(s, "name", name.trim(), "period", str(b, "period"), "base_url", url == null ? "/auction-lot/upcoming/" : url,
                "query_params", qp == null || qp.isJsonNull() ? new JsonObject() : qp)));
    }

    private JsonObject searchOut(JsonObject s) {
        return put(s.deepCopy(), "self_url", base + "/saved-search/" + id(s) + "/");
    }

    /** One device per installation uuid, re-pointed at the signed-in customer and the newest registration id. */
    private JsonElement device(Req r) throws Fail {
        JsonObject b = r.obj();
        String regId = str(b, "registration_id"), uuid = str(b, "uuid");
        if (blank(regId) || blank(uuid)) throw bad("registration_id and uuid are required.");
        JsonObject d = devices.containsKey(uuid) ? devices.get(uuid) : put(new JsonObject(), "row_id", newId("dev"));
        devices.put(uuid, put(d, "registration_id", regId, "uuid", uuid, "customer_id", id(r.customer)));
        return wrap(d);
    }

    // ------------------------------------------------------------------ consignments

    /** Multipart form: each file part named image[] is stored; the answer gives their ids in order, {"response":[{"image_id"}]}. */
    private JsonElement uploadImages(Req r) throws Fail {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type")));
        if (r.raw == null || !boundary.find()) throw bad("Expected a multipart/form-data body.");
        JsonArray out = new JsonArray();
        for (String part : new String(r.raw, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"image[]\"")) continue;
            String id = newId("img");
            images.put(id, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            out.add(put(new JsonObject(), "image_id", id));
        }
        if (out.size() == 0) throw invalid().field("image[]", "No image was sent.");
        return put(new JsonObject(), "response", out);
    }

    /** A consignment names its photos by the ids their upload answered; an unknown id is refused. */
    private JsonElement consign(Req r) throws Fail {
        JsonObject c = r.obj().deepCopy();
        JsonArray ids = c.has("image_ids") && c.get("image_ids").isJsonArray() ? c.getAsJsonArray("image_ids") : new JsonArray();
        for (JsonElement id : ids)
            if (!id.isJsonPrimitive() || !images.containsKey(id.getAsString())) throw invalid().field("image_ids", "No such image: " + id);
        String id = newId("con");
        consignments.put(id, put(c, "row_id", id, "customer_id", id(r.customer)));
        return new JsonObject();
    }

    // ------------------------------------------------------------------ answers built from state

    private JsonObject customerOut(JsonObject c) {
        JsonArray cs = new JsonArray(), regs = new JsonArray();
        for (JsonObject card : filter(cards, x -> id(c).equals(str(x, "customer_id")))) cs.add(cardOut(card));
        for (JsonObject reg : filter(registrations, x -> id(c).equals(str(x, "customer_id")))) regs.add(regOut(reg));
        JsonObject o = put(c.deepCopy(), "self_url", base + "/customer/", "credit_cards", cs, "auction_registrations", regs, "tenant", tenantOut());
        o.remove("password");
        return o;
    }

    private JsonObject cardOut(JsonObject card) {
        JsonObject o = put(card.deepCopy(), "self_url", base + "/customer/credit-card/" + id(card) + "/");
        o.remove("token");
        return o;
    }

    private JsonObject regOut(JsonObject reg) {
        JsonArray bs = new JsonArray();
        for (JsonObject b : filter(bids, b -> id(reg).equals(str(b, "registration_id")))) bs.add(bidOut(b));
        return put(reg.deepCopy(), "bids", bs, "self_url", base + "/auction/" + str(reg, "auction_id") + "/registration/");
    }

    private JsonObject tenantOut() {
        JsonObject o = put(tenant.deepCopy(), "nmi_public_key", getNmiKey(), "currencies", currencies.deepCopy());
        o.remove("token_lifetime_seconds");
        return o;
    }

    /** {"result_page":[..],"query_info":{..}}: page_token is the offset ("0" first), next_page_token is absent on the last page. */
    private static JsonObject page(List<JsonObject> all, Req r, Function<JsonObject, JsonObject> out) throws Fail {
        int start, size;
        try {
            start = Integer.parseInt(r.q("page_token", "0"));
            size = Integer.parseInt(r.q("page_size", "20"));
        } catch (NumberFormatException e) {
            throw bad("page_token and page_size must be numbers.");
        }
        if (start < 0 || size < 1 || (start > 0 && start >= all.size())) throw bad("No page at page_token " + start + ".");
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) page.add(out.apply(all.get(i)));
        return put(new JsonObject(), "result_page", page, "query_info", put(new JsonObject(), "page_token", String.valueOf(start), "page_size", size,
                "total_count", all.size(), "next_page_token", start + size < all.size() ? String.valueOf(start + size) : null));
    }

    // ------------------------------------------------------------------ state helpers

    private boolean ended(JsonObject a) {
        return auctionEnd(a) < System.currentTimeMillis();
    }

    private long auctionEnd(JsonObject a) {
        long end = Instant.parse(str(a, "time_start")).toEpochMilli() + Duration.parse(str(a, "duration")).toMillis();
        for (JsonObject l : lotsOf(id(a))) end = Math.max(end, lotEnd(l));
        return end;
    }

    private long lotEnd(JsonObject lot) {
        JsonObject a = auctions.get(str(lot, "auction_id"));
        String t = str(lot, "extended_end_time", "end_time");
        return t != null ? Instant.parse(t).toEpochMilli() : Instant.parse(str(a, "time_start")).toEpochMilli() + Duration.parse(str(a, "duration")).toMillis();
    }

    private List<JsonObject> lotsOf(String auctionId) {
        return filter(lots, l -> auctionId.equals(str(l, "auction_id")));
    }

    private JsonObject registration(JsonObject customer, String auctionId) {
        for (JsonObject reg : registrations.values())
            if (customer != null && id(customer).equals(str(reg, "customer_id")) && auctionId.equals(str(reg, "auction_id"))) return reg;
        return null;
    }

    private JsonObject ownRegistration(Req r, String auctionId) throws Fail {
        JsonObject reg = registration(r.customer, id(get(auctions, auctionId, "auction")));
        if (reg == null) throw new Fail(404, "NotRegisteredError", "You are not registered for this auction.");
        return reg;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject c : customers.values()) if (String.valueOf(email).trim().equalsIgnoreCase(str(c, "email_address"))) return c;
        return null;
    }

    private static List<JsonObject> filter(Map<String, JsonObject> m, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : m.values()) if (p.test(o)) out.add(o);
        return out;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static boolean owns(Req r, JsonObject o) {
        return o != null && id(r.customer).equals(str(o, "customer_id"));
    }

    private static JsonObject get(Map<String, JsonObject> m, String id, String what) throws Fail {
        if (!m.containsKey(id)) throw notFound(what, id);
        return m.get(id);
    }

    /** The customer's own entity with the path's (last) id; another customer's answers as not found. */
    private static JsonObject own(Req r, Map<String, JsonObject> m, String what) throws Fail {
        return own(r, m, r.g[r.g.length - 1], what);
    }

    private static JsonObject own(Req r, Map<String, JsonObject> m, String id, String what) throws Fail {
        if (!owns(r, m.get(id))) throw notFound(what, id);
        return m.get(id);
    }

    private static boolean matches(JsonObject o, String q, String... keys) {
        for (String k : keys) if (o != null && String.valueOf(str(o, k)).toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private static String id(JsonObject o) {
        return str(o, "row_id");
    }

    private String newId(String prefix) {
        return prefix + nextId++;
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    /** Sets key/value pairs: JSON as is, booleans and numbers as JSON, BigDecimal amounts and the rest as strings, null as null. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof BigDecimal ? new JsonPrimitive(((BigDecimal) v).toPlainString()) : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonObject wrap(JsonElement e) {
        return put(new JsonObject(), "response", e);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static BigDecimal amount(String v) throws Fail {
        try {
            if (new BigDecimal(v.trim()).signum() > 0) return new BigDecimal(v.trim());
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw bad("Not a positive amount: " + v);
    }

    private static String amountOrNull(String v) throws Fail {
        return blank(v) ? null : amount(v).toPlainString();
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = (pan.charAt(pan.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return pan.matches("\\d{12,19}") && sum % 10 == 0;
    }

    private static String iso(long ms) {
        return Instant.ofEpochMilli(ms).toString().replaceFirst("(:\\d\\d)Z$", "$1.000Z");
    }

    private static String random(int hexChars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < hexChars) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    private static Fail bad(String message) {
        return new Fail(400, "ValidationError", message);
    }

    private static Fail invalid() {
        return bad("");
    }

    private static Fail notFound(String what, String id) {
        return new Fail(404, "NotFoundError", "No such " + what + ": " + id);
    }

    /** Reads the seed: "now+2d"-style strings (m, h, d) become ISO times, "{base}" becomes this server's URL, "{live}" the live stand-in's. */
    private void load() throws IOException {
        InputStream in = RestServer.class.getClassLoader().getResourceAsStream(seedResource);
        if (in == null) throw new IOException("Seed not found on the class path: " + seedResource);
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = resolve(JsonParser.parseReader(reader)).getAsJsonObject();
        }
        tenant = seed.getAsJsonObject("tenant");
        nmi = seed.getAsJsonObject("nmi");
        categories = seed.getAsJsonArray("categories");
        currencies = seed.getAsJsonArray("currencies");
        for (JsonElement e : seed.getAsJsonArray("clients")) clients.add(str(e.getAsJsonObject(), "id") + ":" + str(e.getAsJsonObject(), "secret"));
        Object[] tables = {"customers", customers, "credit_cards", cards, "auctions", auctions, "lots", lots, "artists", artists, "comments", comments,
                "registrations", registrations, "bids", bids, "saved_searches", searches, "documents", documents};
        for (int i = 0; i < tables.length; i += 2)
            for (JsonElement e : seed.getAsJsonArray((String) tables[i])) {
                @SuppressWarnings("unchecked") Map<String, JsonObject> m = (Map<String, JsonObject>) tables[i + 1];
                m.put(id(e.getAsJsonObject()), e.getAsJsonObject());
            }
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolve(m.getValue()));
        if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return e;
        Matcher m = Pattern.compile("now([+-]\\d+)([mhd])").matcher(e.getAsString());
        if (!m.matches()) return new JsonPrimitive(e.getAsString().replace("{base}", base).replace("{live}", String.valueOf(liveUrl)));
        long unit = m.group(2).equals("m") ? 60_000L : m.group(2).equals("h") ? 3_600_000L : 86_400_000L;
        return new JsonPrimitive(iso(System.currentTimeMillis() / 1000 * 1000 + Long.parseLong(m.group(1)) * unit));
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            synchronized (this) {
                out = dispatch(ex);
            }
        } catch (Fail f) {
            status = f.status;
            out = put(new JsonObject(), "error", f.error);
        } catch (RuntimeException e) {
            status = 500;
            out = put(new JsonObject(), "error", new Fail(500, "InternalServerError", String.valueOf(e)).error);
        }
        boolean text = out.isJsonPrimitive();
        byte[] bytes = (text ? out.getAsString() : out.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The lots' image files, /media/{lot}-{index}[-thumb].jpg (no auth): a plain JPEG, 32 + index pixels wide and 24 high. */
    private void media(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/media/[^/]+-(\\d+)(-thumb)?\\.jpg").matcher(ex.getRequestURI().getPath());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (m.matches()) javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32 + Integer.parseInt(m.group(1)), 24,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(m.matches() ? 200 : 404, m.matches() ? jpeg.size() : -1);
        try (OutputStream os = ex.getResponseBody()) {
            jpeg.writeTo(os);
        }
    }

    private JsonElement dispatch(HttpExchange ex) throws IOException, Fail {
        String path = ex.getRequestURI().getRawPath().replaceFirst("/?$", "/");
        boolean known = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!m.matches()) continue;
            known = true;
            if (!route[0].equals(ex.getRequestMethod())) continue;
            Req r = new Req(ex, m);
            if ((int) route[2] != NONE) auth(r, (int) route[2]);
            return ((H) route[3]).run(r);
        }
        throw known ? new Fail(405, "MethodNotAllowedError", ex.getRequestMethod() + " is not allowed on " + path) : notFound("path", path);
    }

    /** Bearer: a token this server issued and that has not expired; otherwise the client's Basic credentials (not enough for USER calls). */
    private void auth(Req r, int level) throws Fail {
        String h = String.valueOf(r.ex.getRequestHeaders().getFirst("Authorization")), cred = null;
        if (h.startsWith("Bearer ")) {
            String[] s = tokens.get(h.substring(7).trim());
            if (s == null) throw new Fail(401, "SessionError", "Your session is not known; please sign in again.");
            if (Long.parseLong(s[1]) < System.currentTimeMillis()) {
                tokens.remove(h.substring(7).trim());
                throw new Fail(401, "SessionExpiredError", "Your session has expired; please sign in again.");
            }
            r.customer = customers.get(s[0]);
            return;
        }
        try {
            if (h.startsWith("Basic ")) cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // reported below
        }
        if (!clients.contains(cred)) throw new Fail(401, "InvalidClientError", "Unknown or missing client credentials.");
        if (level == USER) throw new Fail(401, "AuthenticationRequiredError", "Sign in to do this.");
    }

    /** One request: path groups, query, parsed body (JSON or form) and the signed-in customer. */
    private static final class Req {
        final HttpExchange ex;
        final String[] g;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonElement body;
        byte[] raw;
        JsonObject customer;

        Req(HttpExchange ex, Matcher m) throws IOException, Fail {
            this.ex = ex;
            g = new String[m.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), "UTF-8");
            decodeForm(ex.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try (InputStream in = ex.getRequestBody()) {
                for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) decodeForm(buf.toString("UTF-8"), form);
            else if (type.startsWith("multipart/")) raw = buf.toByteArray();
            else if (buf.size() > 0) {
                try {
                    body = JsonParser.parseString(buf.toString("UTF-8"));
                } catch (RuntimeException e) {
                    throw bad("The request body is not valid JSON.");
                }
            }
        }

        String q(String name, String fallback) {
            return query.getOrDefault(name, fallback);
        }

        /** A form field, or the same key of a JSON body. */
        String field(String name) {
            return form.containsKey(name) ? form.get(name) : body != null && body.isJsonObject() ? str(body.getAsJsonObject(), name) : null;
        }

        JsonObject obj() throws Fail {
            if (body == null || !body.isJsonObject()) throw bad("Expected a JSON object in the request body.");
            return body.getAsJsonObject();
        }

        private static void decodeForm(String s, Map<String, String> into) throws IOException {
            for (String pair : s == null ? new String[0] : s.split("&"))
                if (pair.indexOf('=') > 0)
                    into.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }

    }

    /** An error answer: status and {"message","class","superclasses"} (plus per-field messages); a session class lists "SessionError". */
    private static final class Fail extends Exception {
        final int status;
        final JsonObject error = new JsonObject();

        Fail(int status, String cls, String message) {
            super(message);
            this.status = status;
            JsonArray s = new JsonArray();
            if (!cls.equals("SessionError")) s.add(cls.startsWith("Session") ? "SessionError" : status >= 500 ? "ServerError" : "ClientError");
            put(error, "message", message, "class", cls, "superclasses", s);
        }

        /** A per-field message; the first also becomes the error's message. */
        Fail field(String name, String message) {
            if (str(error, "message").isEmpty()) error.addProperty("message", message);
            error.addProperty(name, message);
            return this;
        }
    }
}
