package com.fentazo.auctions.svc.api.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The adapter's error and credential rules, through the OkHttpClient and adapter BaseApplication
 * builds, against a local HTTP server that answers every request with one canned status and body.
 * The application is created in setUp, after Picasso's process-wide singleton (which
 * BaseApplication.onCreate sets once per process) is cleared; tearDown clears it again for the
 * next test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuctionsApiServiceAdapterTest {

    private HttpServer server;
    private volatile int status;
    private volatile String body;
    private final List<String> authorizations = new ArrayList<>();
    private final List<String> sessionErrors = new ArrayList<>();
    private AuctionsApiServiceAdapter api;

    @Before
    public void setUp() throws Exception {
        clearPicassoSingleton();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (authorizations) {
                authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();
        api = app.getApiService();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.stop(0);
        clearPicassoSingleton();
    }

    private static void clearPicassoSingleton() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    public void onEvent(SessionErrorEvent event) {
        sessionErrors.add(event.getError().getMessage());
    }

    @Test
    public void errorBodyBecomesServerExceptionWithItsMessage() throws IOException {
        status = 404;
        body = "{\"error\":{\"message\":\"No such auction\",\"class\":\"NOT_FOUND\"}}";
        try {
            api.getAuction("a-404");
            fail("expected a ServerException");
        } catch (ServerException e) {
            assertFalse(e instanceof SessionException);
            assertEquals("No such auction", e.getMessage());
        }
        assertTrue(sessionErrors.isEmpty());
    }

    @Test
    public void sessionErrorBecomesSessionExceptionAndPostsSessionErrorEvent() throws IOException {
        status = 401;
        body = "{\"error\":{\"message\":\"Session expired\",\"class\":\"TOKEN_EXPIRED\",\"superclasses\":[\"SessionError\"]}}";
        try {
            api.watchItem(AuctionsApiURLs.getLotsURL() + "l-1/watch/");
            fail("expected a SessionException");
        } catch (SessionException e) {
            assertEquals("Session expired", e.getMessage());
        }
        assertEquals(Arrays.asList("Session expired"), sessionErrors);
    }

    @Test
    public void bearerTokenWhenSignedInElseClientBasicCredentials() throws IOException {
        status = 200;
        body = "{\"result_page\":[],\"query_info\":{}}";
        AuthController.getInstance().setAuthToken("token-1", 3600);
        api.getAuctions(AuctionsApiURLs.getUpcomingAuctionsURL(), true);
        AuthController.getInstance().clearTokens();
        api.getAuctions(AuctionsApiURLs.getUpcomingAuctionsURL(), true);

        String basic = "Basic " + Base64.getEncoder().encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("Bearer token-1", basic), authorizations);
    }
}
