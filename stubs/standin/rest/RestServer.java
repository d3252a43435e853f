// Stands for the auction house's REST server (the calls AuctionsApiServiceAdapter makes), on 127.0.0.1 only; state in memory, seeded from seed.json.
package standin.rest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Paths, auth and envelopes follow /work/wt/rest-contract.md (see README): Bearer tokens it issued for user calls,
 * the client's Basic credentials for the others, errors as {"error":{"message","class","superclasses"}} with a 4xx
 * status ("SessionError" for an unknown or expired token, "BID_LOW" for a bid under the next increment).
 */
public class RestServer {
    private static final int NONE = 0, ANY = 1, USER = 2;
    private static final Pattern NOW = Pattern.compile("now([+-]\\d+)([mhd])");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final int port;
    private final String seedResource;
    private final List<Object[]> routes = new ArrayList<>();
    private HttpServer http;
    private String base;

    private JsonObject tenant, nmi;
    private JsonArray categories, currencies;
    private final Set<String> clients = new HashSet<>(), watches = new HashSet<>(), ndas = new HashSet<>();
    private final Map<String, JsonObject> customers = new LinkedHashMap<>(), cards = new LinkedHashMap<>(),
            auctions = new LinkedHashMap<>(), lots = new LinkedHashMap<>(), artists = new LinkedHashMap<>(),
            comments = new LinkedHashMap<>(), registrations = new LinkedHashMap<>(), bids = new LinkedHashMap<>(),
            searches = new LinkedHashMap<>(), documents = new LinkedHashMap<>(), devices = new LinkedHashMap<>(),
            images = new LinkedHashMap<>(), consignments = new LinkedHashMap<>(), reports = new LinkedHashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, String> auth0Sessions = new HashMap<>(), cardConnect = new HashMap<>(), docKeys = new HashMap<>();
    private long nextId = 1000;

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
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        load();
        http.createContext("/", this::exchange);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return base;
    }

    /** The NMI key the server owns, in the app's "***keyId|base64 X.509 certificate***" form. */
    public synchronized String getNmiKey() {
        return "***" + str(nmi, "key_id") + "|" + str(nmi, "certificate") + "***";
    }

    /** Switches the tenant's payment processor ("stripe", "cardconnect" or "nmi"). */
    public synchronized void setPaymentProcessor(String type) {
        tenant.addProperty("payment_processor", type);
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
        on("POST", "/customer/address/", USER, r -> wrap(setAddress(r, "home_address", null)));
        on("PUT", "/customer/address/{id}/", USER, r -> wrap(setAddress(r, null, r.g[0])));
        on("POST", "/customer/shipping-address/", USER, r -> wrap(setAddress(r, "shipping_address", null)));
        on("POST", "/customer/billing-address/", USER, r -> wrap(setAddress(r, "billing_address", null)));
        on("POST", "/customer/credit-card/", USER, this::addCard);
        on("PUT", "/customer/credit-card/{id}/", USER, this::editCard);
        on("DELETE", "/customer/credit-card/{id}/", USER, this::deleteCard);
        on("POST", "/customer/credit-card/{id}/preferred/", USER, r -> wrap(cardOut(prefer(ownCard(r)))));
        on("POST", "/cardconnect/token/", USER, this::cardConnectToken);
        on("GET", "/tenant/", ANY, r -> wrap(tenantOut()));
        on("GET", "/auction/upcoming/", ANY, r -> auctionList(r, false));
        on("GET", "/auction/past/", ANY, r -> auctionList(r, true));
        on("GET", "/auction/{id}/", ANY, r -> wrap(auctionOut(get(auctions, r.g[0], "auction"))));
        on("GET", "/auction/{id}/auction-lot/", ANY, r -> lotList(r, get(auctions, r.g[0], "auction").get("row_id").getAsString()));
        on("GET", "/auction-lot/upcoming/", ANY, r -> lotList(r, r.q("auction_id", null)));
        on("GET", "/auction-lot/{id}/", ANY, r -> wrap(lotOut(get(lots, r.g[0], "lot"), r.customer, true)));
        on("POST", "/auction-lot/{id}/watch/", USER, r -> watch(r, "lot", lots, true));
        on("DELETE", "/auction-lot/{id}/watch/", USER, r -> watch(r, "lot", lots, false));
        on("POST", "/artist/{id}/watch/", USER, r -> watch(r, "artist", artists, true));
        on("DELETE", "/artist/{id}/watch/", USER, r -> watch(r, "artist", artists, false));
        on("GET", "/artist/", ANY, this::artistList);
        on("GET", "/category/", ANY, this::categoryList);
        on("GET", "/currency/", ANY, r -> { JsonObject o = new JsonObject(); o.add("results", currencies.deepCopy()); return o; });
        on("GET", "/auction/{aid}/auction-lot/{lid}/comment/", ANY, this::commentList);
        on("POST", "/auction/{id}/comment/", USER, r -> postComment(r, null));
        on("PUT", "/auction/{id}/comment/{cid}/", USER, r -> postComment(r, r.g[1]));
        on("GET", "/auction-lot/{id}/condition-report/", ANY, this::conditionReport);
        on("POST", "/auction-lot/{id}/condition-report/", USER, this::requestConditionReport);
        on("POST", "/auction-lot/{id}/nda/", USER, r -> { ndas.add(id(r.customer) + "|" + str(get(lots, r.g[0], "lot"), "auction_id")); return new JsonObject(); });
        on("GET", "/document/{id}/url/", ANY, this::documentUrl);
        on("GET", "/document/{id}/file/", NONE, this::documentFile);
        on("POST", "/auction/{id}/registration/", USER, this::registerToBid);
        on("PUT", "/auction/{id}/registration/", USER, this::updateRegistration);
        on("PUT", "/auction/{id}/max-spendable/", USER, this::maxSpendable);
        on("PUT", "/auction-lot/{id}/quantity/", USER, this::quantity);
        on("POST", "/auction/{aid}/auction-lot/{lid}/bid/", USER, r -> wrap(bidOut(bid(r, r.g[0], r.g[1], r.obj()))));
        on("POST", "/auction/{aid}/bid/", USER, this::bidBatch);
        on("DELETE", "/auction/{aid}/bid/{bid}/", USER, this::deleteBid);
        on("DELETE", "/auction/{aid}/group/{name}/", USER, this::deleteGroup);
        on("GET", "/saved-search/", USER, r -> page(filter(searches, s -> owns(r, s)), r, this::searchOut));
        on("POST", "/saved-search/", USER, r -> saveSearch(r, null));
        on("PUT", "/saved-search/{id}/", USER, r -> saveSearch(r, r.g[0]));
        on("DELETE", "/saved-search/{id}/", USER, r -> { searches.remove(id(own(r, searches, r.g[0], "saved search"))); return new JsonObject(); });
        on("POST", "/device/", USER, this::device);
        on("POST", "/image/", USER, this::upload);
        on("POST", "/consignment/", USER, this::consign);
    }

    // ------------------------------------------------------------------ account

    private JsonElement token(Req r) throws Fail {
        String grant = r.field("grant_type");
        JsonObject c;
        if ("password".equals(grant)) {
            c = byEmail(r.field("username"));
            if (c == null || !str(c, "password").equals(r.field("password")))
                throw new Fail(401, "InvalidCredentialsError", "Invalid email address or password.", "AuthenticationError");
        } else if ("auth0".equals(grant) && tenant.has("auth0")) {
            String id = auth0Sessions.remove(String.valueOf(r.field("session_key")));
            if (id == null) throw new Fail(401, "InvalidCredentialsError", "Unknown or used Auth0 session.", "AuthenticationError");
            c = customers.get(id);
        } else throw bad("Unsupported grant_type: " + grant);
        return issue(c);
    }

    /** Stands for Auth0's hosted login: a one-time session key for a customer's credentials. */
    private JsonElement auth0Session(Req r) throws Fail {
        JsonObject c = byEmail(r.field("username"));
        if (!tenant.has("auth0") || c == null || !str(c, "password").equals(r.field("password")))
            throw new Fail(401, "InvalidCredentialsError", "Invalid email address or password.", "AuthenticationError");
        String key = random(24);
        auth0Sessions.put(key, id(c));
        JsonObject o = new JsonObject();
        o.addProperty("session_key", key);
        return o;
    }

    private JsonObject issue(JsonObject customer) {
        String t = random(32);
        long life = tenant.get("token_lifetime_seconds").getAsLong();
        tokens.put(t, new String[]{id(customer), String.valueOf(System.currentTimeMillis() + life * 1000)});
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", life);
        return o;
    }

    private JsonElement register(Req r) throws Fail {
        JsonObject b = r.obj();
        String email = str(b, "email_address", "email", "username"), pw = str(b, "password");
        Fail f = new Fail(400, "ValidationError", "Please correct the highlighted fields.", "ClientError");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) f.field("email_address", "Enter a valid email address.");
        else if (byEmail(email) != null) f.field("email_address", "An account with this email address already exists.");
        if (pw == null || pw.length() < 6) f.field("password", "The password needs at least 6 characters.");
        profile(b, f, true);
        if (f.error.size() > 3) throw f;
        JsonObject c = new JsonObject();
        c.addProperty("row_id", newId("c"));
        c.addProperty("email_address", email);
        c.addProperty("password", pw);
        copyProfile(b, c);
        customers.put(id(c), c);
        return issue(c);
    }

    private static final String[] PROFILE = {"given_name", "family_name", "username_alias", "company_name", "phone_number", "preferred_payment_method"};

    /** Names are required on sign-up, and may not be blanked later; a phone number must look like one. */
    private void profile(JsonObject b, Fail f, boolean create) {
        for (String k : new String[]{"given_name", "family_name"})
            if ((create || b.has(k)) && blank(str(b, k))) f.field(k, "This field is required.");
        String phone = str(b, "phone_number");
        if (!blank(phone) && !phone.matches("\\+?[0-9 ()./-]{5,20}")) f.field("phone_number", "Enter a valid phone number.");
    }

    private static void copyProfile(JsonObject from, JsonObject to) {
        for (String k : PROFILE) if (from.has(k) && !from.get(k).isJsonNull()) to.addProperty(k, from.get(k).getAsString());
    }

    private JsonElement updateCustomer(Req r) throws Fail {
        JsonObject b = r.obj();
        Fail f = new Fail(400, "ValidationError", "Please correct the highlighted fields.", "ClientError");
        profile(b, f, false);
        if (f.error.size() > 3) throw f;
        copyProfile(b, r.customer);
        return wrap(customerOut(r.customer));
    }

    /** Creates the address in slot, or (slot null) updates the customer's address with that id. */
    private JsonObject setAddress(Req r, String slot, String id) throws Fail {
        JsonObject b = r.obj(), c = r.customer;
        boolean any = false;
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            any |= e.getValue().isJsonPrimitive() && !blank(e.getValue().getAsString()) && !e.getKey().equals("row_id");
        if (!any) throw bad("The address is empty.");
        if (slot == null) {
            for (String s : new String[]{"home_address", "shipping_address", "billing_address"})
                if (c.get(s) instanceof JsonObject && id.equals(str(c.getAsJsonObject(s), "row_id"))) slot = s;
            if (slot == null) throw new Fail(404, "NotFoundError", "No such address: " + id, "ClientError");
        } else id = newId("addr");
        JsonObject a = b.deepCopy();
        a.addProperty("row_id", id);
        a.addProperty("self_url", base + "/customer/address/" + id + "/");
        c.add(slot, a);
        return a;
    }

    private JsonElement cardConnectToken(Req r) throws Fail {
        String pan = digits(str(r.obj(), "card_number", "account"));
        if (!luhn(pan)) throw bad("The card number is not valid.");
        String t;
        do t = "9" + String.format("%011d", RANDOM.nextLong() & Long.MAX_VALUE).substring(0, 11) + pan.substring(pan.length() - 4);
        while (cardConnect.containsKey(t));
        cardConnect.put(t, pan);
        JsonObject o = new JsonObject();
        o.addProperty("token", t);
        return o;
    }

    private JsonElement addCard(Req r) throws Fail {
        JsonObject b = r.obj(), card = new JsonObject();
        String type = str(b, "card_service", "processor_type", "processor", "payment_processor", "type"), token = str(b, "token", "card_token");
        if (blank(token)) throw bad("The card token is missing.");
        String pan = null;
        if ("cardconnect".equals(type)) {
            pan = cardConnect.get(token);
            if (pan == null) throw bad("Unknown CardConnect token.");
        } else if ("nmi".equals(type)) {
            String plain = nmiDecrypt(token);
            Matcher m = plain == null ? null : Pattern.compile("(\\d{12,19})\\D+(\\d{2})(\\d{2})").matcher(plain);
            if (m == null || !m.find() || !luhn(m.group(1))) throw bad("The encrypted card data could not be read.");
            pan = m.group(1);
            card.addProperty("expiration_month", Integer.parseInt(m.group(2)));
            card.addProperty("expiration_year", 2000 + Integer.parseInt(m.group(3)));
            checkExpiry(card);
        } else if (!"stripe".equals(type)) throw bad("Unsupported card processor or token: " + type);
        card.addProperty("row_id", newId("card"));
        card.addProperty("customer_id", id(r.customer));
        card.addProperty("card_service", type);
        card.addProperty("token", token);
        if (pan != null) {
            card.addProperty("last4", pan.substring(pan.length() - 4));
            card.addProperty("brand", pan.startsWith("4") ? "Visa" : pan.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                    : pan.matches("3[47].*") ? "American Express" : pan.startsWith("6") ? "Discover" : "Unknown");
        }
        card.addProperty("is_preferred", false);
        cards.put(id(card), card);
        if (filter(cards, c -> owns(r, c)).size() == 1) prefer(card);
        return wrap(cardOut(card));
    }

    private static final String[] CARD_FIELDS = {"cardholder_name", "address_line_one", "address_line_two", "address_city",
            "address_state", "address_postal_code", "address_country", "expiration_month", "expiration_year"};

    private JsonElement editCard(Req r) throws Fail {
        JsonObject card = ownCard(r), b = r.obj(), next = card.deepCopy();
        for (String k : CARD_FIELDS) if (b.has(k)) next.add(k, b.get(k));
        checkExpiry(next);
        for (String k : CARD_FIELDS) if (next.has(k)) card.add(k, next.get(k));
        return wrap(cardOut(card));
    }

    private void checkExpiry(JsonObject card) throws Fail {
        if (!card.has("expiration_month") || !card.has("expiration_year")) return;
        int m, y;
        try {
            m = card.get("expiration_month").getAsInt();
            y = card.get("expiration_year").getAsInt();
        } catch (RuntimeException e) {
            throw bad("The expiry date is not a number.");
        }
        java.time.YearMonth now = java.time.YearMonth.now(java.time.ZoneOffset.UTC);
        if (y < 100) y += 2000;
        if (m < 1 || m > 12 || java.time.YearMonth.of(y, m).isBefore(now))
            throw new Fail(400, "ValidationError", "The card has expired or the expiry date is not valid.", "ClientError").field("expiration_month", "Invalid");
    }

    private JsonElement deleteCard(Req r) throws Fail {
        JsonObject card = ownCard(r);
        cards.remove(id(card));
        List<JsonObject> left = filter(cards, c -> owns(r, c));
        if (card.get("is_preferred").getAsBoolean() && !left.isEmpty()) prefer(left.get(0));
        return new JsonObject();
    }

    private JsonObject ownCard(Req r) throws Fail {
        return own(r, cards, r.g[0], "credit card");
    }

    private JsonObject prefer(JsonObject card) {
        for (JsonObject c : cards.values())
            if (str(c, "customer_id").equals(str(card, "customer_id"))) c.addProperty("is_preferred", c == card);
        return card;
    }

    private String nmiDecrypt(String token) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(str(nmi, "private_key"))));
            for (String piece : token.split("[^A-Za-z0-9+/=_-]+")) {
                if (piece.length() < 40) continue;
                for (String alg : new String[]{"RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"}) {
                    try {
                        byte[] data = piece.matches(".*[-_].*") ? Base64.getUrlDecoder().decode(piece) : Base64.getDecoder().decode(piece);
                        Cipher cipher = Cipher.getInstance(alg);
                        cipher.init(Cipher.DECRYPT_MODE, key);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        for (int i = 0; i < data.length; i += 256) out.write(cipher.doFinal(data, i, Math.min(256, data.length - i)));
                        return out.toString("UTF-8");
                    } catch (Exception ignored) {
                        // not this piece or padding
                    }
                }
            }
        } catch (Exception ignored) {
            // unreadable key or token
        }
        return null;
    }

    // ------------------------------------------------------------------ catalogue

    private JsonElement auctionList(Req r, boolean past) throws Fail {
        String reg = r.q("is_registered", null), hasBids = r.q("has_bids", null), q = r.q("q", null);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : auctions.values()) {
            if (ended(a) != past) continue;
            boolean registered = registration(r.customer, id(a)) != null;
            boolean withBids = r.customer != null && !filter(bids, b -> str(b, "auction_id").equals(id(a)) && owns(r, b)).isEmpty();
            if (("always".equals(reg) && !registered) || (("never".equals(reg) || "newer".equals(reg)) && registered)) continue;
            if (("always".equals(hasBids) && !withBids) || ("never".equals(hasBids) && withBids)) continue;
            if (q != null && !matches(a, q, "title", "auction_code", "location_name")) continue;
            out.add(a);
        }
        out.sort(Comparator.comparing(a -> str(a, "time_start")));
        if (past) java.util.Collections.reverse(out);
        return page(out, r, this::auctionOut);
    }

    private JsonObject auctionOut(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("auto_approve");
        String id = id(a);
        o.addProperty("self_url", base + "/auction/" + id + "/");
        o.addProperty("detail_url", base + "/auction/" + id + "/");
        o.addProperty("lot_url", base + "/auction/" + id + "/auction-lot/");
        int count = 0, sold = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject l : lotsOf(id)) {
            count++;
            if ("sold".equals(lotStatus(l))) {
                sold++;
                total = total.add(soldPrice(l));
            }
        }
        o.addProperty("lot_count", count);
        o.addProperty("sold_lot_count", sold);
        o.addProperty("total_sold_value", total.toPlainString());
        o.addProperty("effective_end_time", iso(auctionEnd(a)));
        return o;
    }

    private JsonElement lotList(Req r, String auctionId) throws Fail {
        String q = r.q("q", null), cat = r.q("category", r.q("category_id", null)), status = r.q("status", null);
        String order = r.q("order_by", "lot_number");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lots.values()) {
            JsonObject a = auctions.get(str(l, "auction_id"));
            if (auctionId == null ? ended(a) : !auctionId.equals(id(a))) continue;
            if (q != null && !matches(l, q, "title", "description", "lot_number") && !matches(artists.get(str(l, "artist_id")), q, "name")) continue;
            if ((cat != null && !cat.equals(str(l, "category_id"))) || (status != null && !status.equals(lotStatus(l)))) continue;
            out.add(lotOut(l, r.customer, false));
        }
        Comparator<JsonObject> cmp = Comparator.comparing(o -> str(o.getAsJsonObject("auction"), "time_start"));
        for (String key : order.replace("auction_date", "lot_number").split("\\+"))
            cmp = cmp.thenComparing(o -> {
                String v = str(o, key);
                return v == null ? "" : v.matches("\\d+(\\.\\d+)?") ? String.format("%020.4f", new BigDecimal(v)) : v.toLowerCase(Locale.ROOT);
            });
        out.sort(cmp);
        if ("desc".equals(r.q("order", "asc"))) java.util.Collections.reverse(out);
        return page(out, r, o -> o);
    }

    private JsonObject lotOut(JsonObject l, JsonObject customer, boolean detail) {
        JsonObject o = l.deepCopy(), a = auctions.get(str(l, "auction_id"));
        String id = id(l);
        o.remove("condition_report");
        o.remove("reserve");
        o.addProperty("self_url", base + "/auction-lot/" + id + "/");
        o.addProperty("detail_url", base + "/auction-lot/" + id + "/");
        o.addProperty("watch_url", base + "/auction-lot/" + id + "/watch/");
        o.add("auction", auctionOut(a));
        o.addProperty("currency_code", str(a, "currency_code"));
        JsonObject artist = artists.get(str(l, "artist_id"));
        if (artist != null) o.addProperty("artist_name", str(artist, "name"));
        JsonArray imgs = l.getAsJsonArray("images");
        if (imgs != null && imgs.size() > 0) o.addProperty("thumbnail_url", str(imgs.get(0).getAsJsonObject(), "thumbnail_url"));
        String d = str(l, "description");
        if (d != null) o.addProperty("truncated_description", d.length() > 120 ? d.substring(0, 117) + "..." : d);
        Object[] st = standing(l);
        o.addProperty("current_bid", st[1] == null ? null : ((BigDecimal) st[1]).toPlainString());
        o.addProperty("bid_count", bidsOn(l).size());
        o.addProperty("next_bid", minimumBid(l).toPlainString());
        o.addProperty("status", lotStatus(l));
        if ("sold".equals(lotStatus(l))) o.addProperty("sold_price", soldPrice(l).toPlainString());
        o.addProperty("is_watched", customer != null && watches.contains(id(customer) + "|lot|" + id));
        o.addProperty("has_condition_report", l.has("condition_report"));
        if (!detail) {
            o.remove("description");
            o.remove("documents");
            return o;
        }
        JsonArray docs = new JsonArray();
        for (JsonElement e : l.has("documents") ? l.getAsJsonArray("documents") : new JsonArray()) {
            JsonObject doc = documents.get(e.getAsString()).deepCopy();
            doc.remove("content");
            doc.addProperty("self_url", base + "/document/" + id(doc) + "/url/");
            docs.add(doc);
        }
        o.add("documents", docs);
        o.addProperty("nda_confirmed", customer != null && ndas.contains(id(customer) + "|" + id(a)));
        o.addProperty("comment_count", filter(comments, c -> id.equals(str(c, "auction_lot_id"))).size());
        return o;
    }

    private JsonElement watch(Req r, String kind, Map<String, JsonObject> of, boolean on) throws Fail {
        String key = id(r.customer) + "|" + kind + "|" + id(get(of, r.g[0], kind));
        if (on) watches.add(key);
        else watches.remove(key);
        return new JsonObject();
    }

    private JsonElement artistList(Req r) throws Fail {
        String q = r.q("q", null);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : artists.values()) {
            if (q != null && !matches(a, q, "name")) continue;
            JsonObject o = a.deepCopy();
            o.addProperty("self_url", base + "/artist/" + id(a) + "/");
            o.addProperty("watch_url", base + "/artist/" + id(a) + "/watch/");
            o.addProperty("is_watched", r.customer != null && watches.contains(id(r.customer) + "|artist|" + id(a)));
            o.addProperty("lot_count", filter(lots, l -> id(a).equals(str(l, "artist_id"))).size());
            out.add(o);
        }
        return page(out, r, o -> o);
    }

    private JsonElement categoryList(Req r) throws Fail {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : categories) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("lot_count", filter(lots, l -> id(o).equals(str(l, "category_id")) && !ended(auctions.get(str(l, "auction_id")))).size());
            out.add(o);
        }
        return page(out, r, o -> o);
    }

    private JsonElement commentList(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[1], "lot");
        if (!str(lot, "auction_id").equals(r.g[0])) throw new Fail(404, "NotFoundError", "The lot is not in that auction.", "ClientError");
        List<JsonObject> out = filter(comments, c -> id(lot).equals(str(c, "auction_lot_id"))
                || (c.get("auction_lot_id") == null && r.g[0].equals(str(c, "auction_id"))));
        return page(out, r, this::commentOut);
    }

    /** The path's id names the lot (or, failing that, the auction) the comment belongs to. */
    private JsonElement postComment(Req r, String commentId) throws Fail {
        JsonObject b = r.obj(), c;
        String body = str(b, "body");
        if (blank(body)) throw new Fail(400, "ValidationError", "The comment is empty.", "ClientError").field("body", "This field is required.");
        if (commentId != null) {
            c = get(comments, commentId, "comment");
            if (!owns(r, c)) throw new Fail(403, "PermissionDeniedError", "Only the author can edit a comment.", "ClientError");
            c.addProperty("edited_at", iso(System.currentTimeMillis()));
        } else {
            c = new JsonObject();
            JsonObject lot = lots.get(r.g[0]);
            if (lot == null) lot = lots.get(str(b, "auction_lot_id", "lot_id"));
            JsonObject a = lot != null ? auctions.get(str(lot, "auction_id")) : get(auctions, r.g[0], "auction or lot");
            c.addProperty("row_id", newId("cm"));
            c.addProperty("auction_id", id(a));
            if (lot != null) c.addProperty("auction_lot_id", id(lot));
            c.addProperty("customer_id", id(r.customer));
            c.addProperty("created_at", iso(System.currentTimeMillis()));
            comments.put(id(c), c);
        }
        c.addProperty("body", body.trim());
        for (String k : new String[]{"title", "reply_to"}) {
            String v = str(b, k, k + "_id");
            if (v != null) c.addProperty(k, v);
        }
        return wrap(commentOut(c));
    }

    private JsonObject commentOut(JsonObject c) {
        JsonObject o = c.deepCopy(), who = customers.get(str(c, "customer_id"));
        o.addProperty("self_url", base + "/auction/" + str(c, "auction_id") + "/comment/" + id(c) + "/");
        o.addProperty("author", who == null ? null : str(who, "username_alias", "given_name"));
        return o;
    }

    private JsonElement conditionReport(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[0], "lot");
        if (!lot.has("condition_report")) throw new Fail(404, "NotFoundError", "This lot has no condition report yet.", "ClientError");
        JsonObject o = lot.getAsJsonObject("condition_report").deepCopy();
        o.addProperty("auction_lot_id", id(lot));
        return wrap(o);
    }

    private JsonElement requestConditionReport(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[0], "lot"), o = new JsonObject();
        String aid = str(r.obj(), "auctionId", "auction_id");
        if (aid != null && !aid.equals(str(lot, "auction_id"))) throw bad("The lot is not in that auction.");
        o.addProperty("row_id", newId("crr"));
        o.addProperty("auction_lot_id", id(lot));
        o.addProperty("customer_id", id(r.customer));
        o.addProperty("requested_at", iso(System.currentTimeMillis()));
        reports.put(id(o), o);
        return wrap(o);
    }

    private JsonElement documentUrl(Req r) throws Fail {
        JsonObject doc = get(documents, r.g[0], "document");
        JsonObject lot = filter(lots, l -> l.has("documents") && l.getAsJsonArray("documents").contains(new JsonPrimitive(id(doc)))).get(0);
        if (lot.has("requires_nda") && lot.get("requires_nda").getAsBoolean()
                && (r.customer == null || !ndas.contains(id(r.customer) + "|" + str(lot, "auction_id"))))
            throw new Fail(403, "NdaRequiredError", "Accept the non-disclosure agreement to see this document.", "PermissionDeniedError");
        String key = random(16);
        docKeys.put(key, id(doc));
        JsonObject o = new JsonObject();
        o.addProperty("row_id", id(doc));
        o.addProperty("name", str(doc, "name"));
        o.addProperty("url", base + "/document/" + id(doc) + "/file/?key=" + key);
        return wrap(o);
    }

    private JsonElement documentFile(Req r) throws Fail {
        if (!r.g[0].equals(docKeys.get(r.q("key", "")))) throw new Fail(403, "PermissionDeniedError", "Invalid document link.", "ClientError");
        return new JsonPrimitive(str(documents.get(r.g[0]), "content"));
    }

    // ------------------------------------------------------------------ bidding

    private JsonElement registerToBid(Req r) throws Fail {
        JsonObject a = get(auctions, r.g[0], "auction"), b = r.obj();
        if (ended(a)) throw new Fail(400, "AuctionClosedError", "This auction has ended.", "ClientError");
        if (registration(r.customer, id(a)) != null) throw new Fail(400, "AlreadyRegisteredError", "You are already registered for this auction.", "ClientError");
        String card = str(b, "credit_card_id", "card_id");
        if (card != null && !owns(r, cards.get(card))) throw bad("Unknown credit card: " + card);
        if (card == null) for (JsonObject c : filter(cards, c -> owns(r, c) && c.get("is_preferred").getAsBoolean())) card = id(c);
        if (card == null && a.has("requires_credit_card") && a.get("requires_credit_card").getAsBoolean())
            throw new Fail(400, "CreditCardRequiredError", "Add a credit card to register for this auction.", "ClientError");
        JsonObject reg = new JsonObject();
        reg.addProperty("row_id", newId("reg"));
        reg.addProperty("customer_id", id(r.customer));
        reg.addProperty("auction_id", id(a));
        reg.addProperty("paddle", String.valueOf(100 + filter(registrations, x -> id(a).equals(str(x, "auction_id"))).size() + 1));
        reg.addProperty("credit_card_id", card);
        reg.addProperty("max_spendable", amountOrNull(str(b, "max_spendable")));
        reg.addProperty("pickup_location", str(b, "pickup_location"));
        boolean auto = a.has("auto_approve") && a.get("auto_approve").getAsBoolean();
        reg.addProperty("approved", auto);
        if (auto) {
            reg.addProperty("reviewed_at", iso(System.currentTimeMillis()));
            reg.addProperty("approved_at", iso(System.currentTimeMillis()));
        }
        registrations.put(id(reg), reg);
        return wrap(regOut(reg));
    }

    private JsonElement updateRegistration(Req r) throws Fail {
        JsonObject reg = ownRegistration(r, r.g[0]), b = r.obj();
        String method = str(b, "shipping_method");
        if (method != null && !tenant.getAsJsonArray("shipping_methods").contains(new JsonPrimitive(method)))
            throw bad("Unknown shipping method: " + method);
        reg.addProperty("shipping_method", method);
        if (b.has("pickup_location")) reg.addProperty("pickup_location", str(b, "pickup_location"));
        if (b.has("max_spendable")) reg.addProperty("max_spendable", amountOrNull(str(b, "max_spendable")));
        return wrap(regOut(reg));
    }

    private JsonElement maxSpendable(Req r) throws Fail {
        JsonObject reg = ownRegistration(r, r.g[0]);
        reg.addProperty("max_spendable", amountOrNull(str(r.obj(), "max_spendable")));
        return wrap(regOut(reg));
    }

    private JsonElement quantity(Req r) throws Fail {
        JsonObject lot = get(lots, r.g[0], "lot"), reg = ownRegistration(r, str(lot, "auction_id")), b = r.obj();
        amountOrNull(str(b, "max_spendable"));
        for (JsonElement g : b.has("groups") ? b.getAsJsonArray("groups") : new JsonArray()) {
            if (str(g.getAsJsonObject(), "group_id") == null) throw bad("Every group needs a group_id.");
            count(str(g.getAsJsonObject(), "max_quantity"));
        }
        count(str(b, "max_quantity"));
        reg.add("either_or", b.deepCopy());
        return wrap(b);
    }

    private static void count(String v) throws Fail {
        if (v != null && !v.matches("[1-9]\\d{0,5}")) throw bad("max_quantity must be a positive whole number.");
    }

    private JsonElement bidBatch(Req r) throws Fail {
        if (r.body == null || !r.body.isJsonArray()) throw bad("Expected a JSON array of bids.");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.body.getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            out.add(bidOut(bid(r, r.g[0], str(b, "lot_id", "auction_lot_id"), b)));
        }
        JsonObject o = new JsonObject();
        o.add("result_page", out);
        return o;
    }

    /** Places (or raises) the customer's max bid on a lot, after the registration, timing, increment and limit rules. */
    private JsonObject bid(Req r, String auctionId, String lotId, JsonObject b) throws Fail {
        JsonObject a = get(auctions, auctionId, "auction"), lot = get(lots, String.valueOf(lotId), "lot");
        if (!id(a).equals(str(lot, "auction_id"))) throw new Fail(404, "NotFoundError", "The lot is not in that auction.", "ClientError");
        JsonObject reg = registration(r.customer, id(a));
        if (reg == null) throw new Fail(403, "NotRegisteredError", "Register for this auction before bidding.", "ClientError");
        if (!reg.get("approved").getAsBoolean()) throw new Fail(403, "RegistrationPendingError", "Your registration has not been approved yet.", "ClientError");
        long now = System.currentTimeMillis();
        if (lotEnd(lot) < now) throw new Fail(400, "AuctionClosedError", "Bidding on this lot has closed.", "ClientError");
        BigDecimal max = amount(str(b, "max_bid", "amount"));
        if (max.compareTo(minimumBid(lot, r.customer)) < 0)
            throw new Fail(400, "BID_LOW", "The bid must be at least " + minimumBid(lot, r.customer).toPlainString() + ".", "ClientError");
        String limit = str(reg, "max_spendable");
        if (limit != null && max.compareTo(new BigDecimal(limit)) > 0)
            throw new Fail(400, "MaxSpendableExceededError", "The bid is over your spending limit of " + limit + ".", "ClientError");
        String rowId = newId("bid");
        for (JsonObject old : bidsOn(lot))
            if (owns(r, old)) rowId = id(bids.remove(id(old)));
        JsonObject bid = new JsonObject();
        bid.addProperty("row_id", rowId);
        bid.addProperty("seq", nextId++);
        bid.addProperty("auction_id", id(a));
        bid.addProperty("lot_id", id(lot));
        bid.addProperty("registration_id", id(reg));
        bid.addProperty("customer_id", id(r.customer));
        bid.addProperty("max_bid", max.toPlainString());
        bid.addProperty("type", "timed".equals(str(a, "auction_type")) ? "timed_bid" : "absentee");
        for (String k : new String[]{"group_id", "plus_one", "confirmed"}) if (b.has(k)) bid.add(k, b.get(k));
        bid.addProperty("created_at", iso(now));
        bids.put(rowId, bid);
        if ("timed".equals(str(a, "auction_type")) && lotEnd(lot) - now < 120_000) lot.addProperty("extended_end_time", iso(now + 120_000));
        return bid;
    }

    private JsonElement deleteBid(Req r) throws Fail {
        JsonObject bid = own(r, bids, r.g[1], "bid");
        if (!r.g[0].equals(str(bid, "auction_id"))) throw new Fail(404, "NotFoundError", "The bid is not in that auction.", "ClientError");
        if ("timed_bid".equals(str(bid, "type")) || lotEnd(lots.get(str(bid, "lot_id"))) < System.currentTimeMillis())
            throw new Fail(400, "BidNotDeletableError", "This bid can no longer be withdrawn.", "ClientError");
        bids.remove(id(bid));
        JsonObject o = bidOut(bid);
        o.addProperty("is_leading", false);
        o.addProperty("deleted", true);
        return wrap(o);
    }

    private JsonElement deleteGroup(Req r) throws Fail {
        JsonObject reg = ownRegistration(r, r.g[0]);
        boolean found = bids.values().removeIf(b -> owns(r, b) && r.g[0].equals(str(b, "auction_id")) && r.g[1].equals(str(b, "group_id")));
        JsonObject eo = reg.getAsJsonObject("either_or");
        JsonArray groups = eo == null ? null : eo.getAsJsonArray("groups");
        for (int i = groups == null ? -1 : groups.size() - 1; i >= 0; i--)
            if (r.g[1].equals(str(groups.get(i).getAsJsonObject(), "group_id"))) {
                groups.remove(i);
                found = true;
            }
        if (!found) throw new Fail(404, "NotFoundError", "No such group: " + r.g[1], "ClientError");
        return new JsonObject();
    }

    /** Replays the lot's bids in order (proxy bidding): {leading bid or null, current price or null}. */
    private Object[] standing(JsonObject lot) {
        JsonObject leader = null;
        BigDecimal cur = null, lmax = null;
        for (JsonObject b : bidsOn(lot)) {
            BigDecimal m = new BigDecimal(str(b, "max_bid"));
            if (leader == null) cur = new BigDecimal(str(lot, "starting_price"));
            else if (str(leader, "customer_id").equals(str(b, "customer_id"))) {
                lmax = m;
                leader = b;
                continue;
            } else if (m.compareTo(lmax) <= 0) {
                cur = lmax.min(m.add(increment(lot, m)));
                continue;
            } else cur = m.min(lmax.add(increment(lot, lmax)));
            leader = b;
            lmax = m;
        }
        return new Object[]{leader, cur};
    }

    private BigDecimal minimumBid(JsonObject lot) {
        return minimumBid(lot, null);
    }

    /** The next increment over the current price (the starting price with no bids); the leader may raise to any higher max. */
    private BigDecimal minimumBid(JsonObject lot, JsonObject customer) {
        Object[] st = standing(lot);
        if (st[1] == null) return new BigDecimal(str(lot, "starting_price"));
        BigDecimal cur = (BigDecimal) st[1];
        if (customer != null && st[0] != null && id(customer).equals(str((JsonObject) st[0], "customer_id")))
            return new BigDecimal(str((JsonObject) st[0], "max_bid")).add(BigDecimal.ONE);
        return cur.add(increment(lot, cur));
    }

    /** bid_table (the auction's, else the tenant's): threshold -> increments; the first increment of the highest threshold at or below the price. */
    private BigDecimal increment(JsonObject lot, BigDecimal price) {
        JsonObject a = auctions.get(str(lot, "auction_id"));
        JsonObject table = a.get("bid_table") instanceof JsonObject ? a.getAsJsonObject("bid_table") : tenant.getAsJsonObject("bid_table");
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
        JsonObject o = b.deepCopy(), lot = lots.get(str(b, "lot_id"));
        o.remove("seq");
        o.addProperty("self_url", base + "/auction/" + str(b, "auction_id") + "/bid/" + id(b) + "/");
        o.addProperty("auction_lot_id", id(lot));
        o.addProperty("currency_code", str(auctions.get(str(lot, "auction_id")), "currency_code"));
        Object[] st = standing(lot);
        o.addProperty("amount", st[1] == null ? null : ((BigDecimal) st[1]).toPlainString());
        o.addProperty("is_leading", st[0] != null && id(b).equals(id((JsonObject) st[0])));
        return o;
    }

    // ------------------------------------------------------------------ searches, devices, images, consignments

    private JsonElement saveSearch(Req r, String id) throws Fail {
        JsonObject b = r.obj(), s = id == null ? new JsonObject() : own(r, searches, id, "saved search");
        String name = str(b, "name"), url = str(b, "base_url");
        if (blank(name)) throw new Fail(400, "ValidationError", "Give the search a name.", "ClientError").field("name", "This field is required.");
        if (url != null && !url.startsWith("/auction-lot/")) throw bad("base_url must be a lot query path.");
        JsonElement qp = b.get("query_params");
        if (qp != null && qp.isJsonPrimitive()) qp = JsonParser.parseString(qp.getAsString());
        if (qp != null && !qp.isJsonObject() && !qp.isJsonNull()) throw bad("query_params must be an object.");
        if (id == null) {
            s.addProperty("row_id", newId("ss"));
            s.addProperty("customer_id", id(r.customer));
            searches.put(id(s), s);
        }
        s.addProperty("name", name.trim());
        s.addProperty("period", str(b, "period"));
        s.addProperty("base_url", url == null ? "/auction-lot/upcoming/" : url);
        s.add("query_params", qp == null || qp.isJsonNull() ? new JsonObject() : qp);
        return wrap(searchOut(s));
    }

    private JsonObject searchOut(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.addProperty("self_url", base + "/saved-search/" + id(s) + "/");
        return o;
    }

    private JsonElement device(Req r) throws Fail {
        JsonObject b = r.obj();
        String regId = str(b, "registration_id", "registrationId", "token"), uuid = str(b, "uuid", "installation_uuid", "installation_id", "device_uuid");
        if (blank(regId) || blank(uuid)) throw bad("registration_id and uuid are required.");
        JsonObject d = devices.get(uuid) != null ? devices.get(uuid) : new JsonObject();
        if (!d.has("row_id")) d.addProperty("row_id", newId("dev"));
        d.addProperty("registration_id", regId);
        d.addProperty("uuid", uuid);
        d.addProperty("customer_id", id(r.customer));
        d.addProperty("platform", "android");
        devices.put(uuid, d);
        return wrap(d);
    }

    private JsonElement upload(Req r) throws Fail {
        JsonArray out = new JsonArray();
        for (String[] p : r.parts) {
            if (!p[0].equals("image[]")) continue;
            byte[] data = p[3].getBytes(StandardCharsets.ISO_8859_1);
            boolean jpeg = data.length > 3 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
            boolean png = data.length > 8 && p[3].startsWith("\u0089PNG");
            if (!jpeg && !png) throw bad("Only JPEG or PNG images can be uploaded.");
            JsonObject img = new JsonObject();
            img.addProperty("row_id", newId("img"));
            img.addProperty("image_id", id(img));
            img.addProperty("customer_id", id(r.customer));
            img.addProperty("file_name", p[1]);
            img.addProperty("content_type", jpeg ? "image/jpeg" : "image/png");
            img.addProperty("size", data.length);
            images.put(id(img), img);
            out.add(img);
        }
        if (out.size() == 0) throw bad("No image[] part in the upload.");
        JsonObject o = new JsonObject();
        o.add("response", out);
        return o;
    }

    private JsonElement consign(Req r) throws Fail {
        JsonObject b = r.obj(), c = b.deepCopy();
        JsonElement ids = b.has("images") ? b.get("images") : b.has("image_ids") ? b.get("image_ids") : new JsonArray();
        if (!ids.isJsonArray() || ids.getAsJsonArray().size() == 0) throw bad("Add at least one photo of the item.");
        for (JsonElement e : ids.getAsJsonArray()) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "image_id", "row_id") : e.getAsString();
            if (!owns(r, images.get(id))) throw bad("Unknown image: " + id);
        }
        c.addProperty("row_id", newId("cons"));
        c.addProperty("customer_id", id(r.customer));
        c.addProperty("created_at", iso(System.currentTimeMillis()));
        consignments.put(id(c), c);
        return wrap(c);
    }

    // ------------------------------------------------------------------ answers built from state

    private JsonObject customerOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("password");
        o.addProperty("self_url", base + "/customer/");
        JsonArray cs = new JsonArray(), regs = new JsonArray();
        for (JsonObject card : filter(cards, x -> id(c).equals(str(x, "customer_id")))) cs.add(cardOut(card));
        for (JsonObject reg : filter(registrations, x -> id(c).equals(str(x, "customer_id")))) regs.add(regOut(reg));
        o.add("credit_cards", cs);
        o.add("auction_registrations", regs);
        o.add("tenant", tenantOut());
        return o;
    }

    private JsonObject cardOut(JsonObject card) {
        JsonObject o = card.deepCopy();
        o.remove("token");
        o.addProperty("self_url", base + "/customer/credit-card/" + id(card) + "/");
        return o;
    }

    private JsonObject regOut(JsonObject reg) {
        JsonObject o = reg.deepCopy();
        JsonArray bs = new JsonArray();
        for (JsonObject b : filter(bids, b -> id(reg).equals(str(b, "registration_id")))) bs.add(bidOut(b));
        o.add("bids", bs);
        o.addProperty("self_url", base + "/auction/" + str(reg, "auction_id") + "/registration/");
        return o;
    }

    private JsonObject tenantOut() {
        JsonObject o = tenant.deepCopy();
        o.remove("token_lifetime_seconds");
        o.addProperty("auth0_login", tenant.has("auth0"));
        o.addProperty("nmi_public_key", getNmiKey());
        o.add("currencies", currencies.deepCopy());
        return o;
    }

    private JsonObject page(List<JsonObject> all, Req r, java.util.function.Function<JsonObject, JsonObject> out) throws Fail {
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
        JsonObject qi = new JsonObject(), o = new JsonObject();
        qi.addProperty("page_token", String.valueOf(start));
        qi.addProperty("page_size", size);
        qi.addProperty("total_count", all.size());
        qi.addProperty("next_page_token", start + size < all.size() ? String.valueOf(start + size) : null);
        o.add("result_page", page);
        o.add("query_info", qi);
        return o;
    }

    // ------------------------------------------------------------------ state helpers

    private boolean ended(JsonObject a) {
        return auctionEnd(a) < System.currentTimeMillis();
    }

    private long auctionEnd(JsonObject a) {
        long end = Instant.parse(str(a, "time_start")).toEpochMilli() + Duration.parse(str(a, "duration")).toMillis();
        for (JsonObject l : lotsOf(id(a))) if (l.has("end_time")) end = Math.max(end, lotEnd(l));
        return end;
    }

    private long lotEnd(JsonObject lot) {
        String t = str(lot, "extended_end_time", "end_time");
        if (t != null) return Instant.parse(t).toEpochMilli();
        JsonObject a = auctions.get(str(lot, "auction_id"));
        return Instant.parse(str(a, "time_start")).toEpochMilli() + Duration.parse(str(a, "duration")).toMillis();
    }

    private List<JsonObject> lotsOf(String auctionId) {
        return filter(lots, l -> auctionId.equals(str(l, "auction_id")));
    }

    private JsonObject registration(JsonObject customer, String auctionId) {
        if (customer == null) return null;
        for (JsonObject reg : registrations.values())
            if (id(customer).equals(str(reg, "customer_id")) && auctionId.equals(str(reg, "auction_id"))) return reg;
        return null;
    }

    private JsonObject ownRegistration(Req r, String auctionId) throws Fail {
        JsonObject reg = registration(r.customer, id(get(auctions, auctionId, "auction")));
        if (reg == null) throw new Fail(404, "NotRegisteredError", "You are not registered for this auction.", "ClientError");
        return reg;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject c : customers.values()) if (str(c, "email_address").equalsIgnoreCase(String.valueOf(email).trim())) return c;
        return null;
    }

    private static List<JsonObject> filter(Map<String, JsonObject> m, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : m.values()) if (p.test(o)) out.add(o);
        return out;
    }

    private static boolean owns(Req r, JsonObject o) {
        return o != null && id(r.customer).equals(str(o, "customer_id"));
    }

    private static JsonObject get(Map<String, JsonObject> m, String id, String what) throws Fail {
        JsonObject o = m.get(id);
        if (o == null) throw new Fail(404, "NotFoundError", "No such " + what + ": " + id, "ClientError");
        return o;
    }

    private static JsonObject own(Req r, Map<String, JsonObject> m, String id, String what) throws Fail {
        JsonObject o = get(m, id, what);
        if (!owns(r, o)) throw new Fail(404, "NotFoundError", "No such " + what + ": " + id, "ClientError");
        return o;
    }

    private static boolean matches(JsonObject o, String q, String... keys) {
        if (o == null) return false;
        for (String k : keys) {
            String v = str(o, k);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private static String id(JsonObject o) {
        return str(o, "row_id");
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static BigDecimal amount(String v) throws Fail {
        try {
            BigDecimal d = new BigDecimal(v.trim());
            if (d.signum() > 0) return d;
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw bad("Not a positive amount: " + v);
    }

    private static String amountOrNull(String v) throws Fail {
        return blank(v) ? null : amount(v).toPlainString();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[\\s-]", "");
    }

    private static boolean luhn(String pan) {
        if (!pan.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String iso(long ms) {
        return Instant.ofEpochMilli(ms).toString().replaceFirst("(:\\d\\d)Z$", "$1.000Z");
    }

    private static String random(int hexChars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < hexChars) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    private static JsonObject wrap(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("response", e);
        return o;
    }

    private static Fail bad(String message) {
        return new Fail(400, "ValidationError", message, "ClientError");
    }

    /** Reads the seed: "now+2d"-style strings become ISO times, "{base}" becomes this server's URL. */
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
        Object[][] tables = {{"customers", customers}, {"credit_cards", cards}, {"auctions", auctions}, {"lots", lots}, {"artists", artists},
                {"comments", comments}, {"registrations", registrations}, {"bids", bids}, {"saved_searches", searches}, {"documents", documents}};
        for (Object[] t : tables) {
            @SuppressWarnings("unchecked") Map<String, JsonObject> m = (Map<String, JsonObject>) t[1];
            for (JsonElement e : seed.getAsJsonArray((String) t[0])) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("seq")) nextId = Math.max(nextId, o.get("seq").getAsLong() + 1);
                m.put(id(o), o);
            }
        }
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(resolve(m.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolve(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long unit = m.group(2).equals("m") ? 60_000L : m.group(2).equals("h") ? 3_600_000L : 86_400_000L;
                return new JsonPrimitive(iso(System.currentTimeMillis() / 1000 * 1000 + Long.parseLong(m.group(1)) * unit));
            }
            return new JsonPrimitive(e.getAsString().replace("{base}", base));
        }
        return e;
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
            out = new JsonObject();
            out.getAsJsonObject().add("error", f.error);
        } catch (RuntimeException e) {
            status = 500;
            out = new Fail(500, "InternalServerError", String.valueOf(e), "ServerError").error;
            JsonObject o = new JsonObject();
            o.add("error", out);
            out = o;
        }
        boolean text = out.isJsonPrimitive();
        byte[] bytes = (text ? out.getAsString() : new Gson().toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement dispatch(HttpExchange ex) throws IOException, Fail {
        String path = ex.getRequestURI().getRawPath();
        if (!path.endsWith("/")) path += "/";
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route[0].equals(ex.getRequestMethod())) continue;
            Req r = new Req(ex, m);
            if ((int) route[2] != NONE) auth(r, (int) route[2]);
            return ((H) route[3]).run(r);
        }
        throw pathKnown ? new Fail(405, "MethodNotAllowedError", ex.getRequestMethod() + " is not allowed on " + path, "ClientError")
                : new Fail(404, "NotFoundError", "No such path: " + path, "ClientError");
    }

    private void auth(Req r, int level) throws Fail {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.startsWith("Bearer ")) {
            String[] s = tokens.get(h.substring(7).trim());
            if (s == null) throw new Fail(401, "SessionError", "Your session is not known; please sign in again.");
            if (Long.parseLong(s[1]) < System.currentTimeMillis()) {
                tokens.remove(h.substring(7).trim());
                throw new Fail(401, "SessionExpiredError", "Your session has expired; please sign in again.", "SessionError");
            }
            r.customer = customers.get(s[0]);
        } else {
            String cred = null;
            try {
                if (h != null && h.startsWith("Basic ")) cred = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // reported below
            }
            if (cred == null || !clients.contains(cred)) throw new Fail(401, "InvalidClientError", "Unknown or missing client credentials.", "AuthenticationError");
        }
        if (level == USER && r.customer == null) throw new Fail(401, "AuthenticationRequiredError", "Sign in to do this.", "AuthenticationError");
    }

    /** One request: path groups, query, parsed body (JSON, form or multipart parts) and the signed-in customer. */
    private static final class Req {
        final HttpExchange ex;
        final String[] g;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final List<String[]> parts = new ArrayList<>();
        JsonElement body;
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
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String raw = buf.toString(type.startsWith("multipart/") ? "ISO-8859-1" : "UTF-8");
            if (type.contains("x-www-form-urlencoded")) decodeForm(raw, form);
            else if (type.startsWith("multipart/")) multipart(raw);
            else if (!raw.trim().isEmpty()) {
                try {
                    body = JsonParser.parseString(raw);
                } catch (RuntimeException e) {
                    throw bad("The request body is not valid JSON.");
                }
            }
        }

        String q(String name, String fallback) {
            return query.containsKey(name) ? query.get(name) : fallback;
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
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** Parts as {name, filename, content type, bytes as ISO-8859-1 text}. */
        private void multipart(String raw) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!b.find()) return;
            for (String part : raw.split("--" + Pattern.quote(b.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(head), file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head),
                        ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                parts.add(new String[]{name.find() ? name.group(1) : "", file.find() ? file.group(1) : null, ct.find() ? ct.group(1) : null, data});
            }
        }
    }

    /** An error answer: status and the {"message","class","superclasses"} object (plus per-field messages). */
    private static final class Fail extends Exception {
        final int status;
        final String cls;
        final JsonObject error = new JsonObject();

        Fail(int status, String cls, String message, String... superclasses) {
            super(message);
            this.status = status;
            this.cls = cls;
            error.addProperty("message", message);
            error.addProperty("class", cls);
            JsonArray s = new JsonArray();
            for (String c : superclasses) s.add(c);
            error.add("superclasses", s);
        }

        Fail field(String name, String message) {
            error.addProperty(name, message);
            return this;
        }
    }
}
