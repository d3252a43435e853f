package com.fentazo.auctions;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.rest.RestServer;

/**
 * Shared by the job tests: the stand-in REST server on a free port with the app's server-URL
 * setting pointed at it, and every event posted on the default EventBus, awaited for a bounded time.
 */
public final class StandInRest {

    public final RestServer server = new RestServer(0);
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /** Call from @Before, once the test's application exists. */
    public static StandInRest start() throws IOException {
        StandInRest rest = new StandInRest();
        rest.server.start();
        setting(TenantBuildRules.KEY_SERVER_URL, rest.server.getUrl());
        EventBus.getDefault().register(rest);
        return rest;
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** The first event of that type, waiting up to 5 s; main-thread deliveries run meanwhile. A subscriber's exception fails the test. */
    public <T> T await(Class<T> type) {
        long deadline = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object e : events) {
                if (e instanceof SubscriberExceptionEvent) {
                    throw new AssertionError("A subscriber failed", ((SubscriberExceptionEvent) e).throwable);
                }
                if (type.isInstance(e)) {
                    events.remove(e);
                    shadowOf(Looper.getMainLooper()).idle();
                    return type.cast(e);
                }
            }
            sleep();
        } while (System.currentTimeMillis() < deadline);
        fail("No " + type.getSimpleName() + " within 5 s; got " + events);
        return null;
    }

    /** Signs in through the adapter and stores the token, as a precondition for the account calls. */
    public static void signIn(String email, String password) throws IOException {
        AuthObject auth = BaseApplication.getAppInstance().getApiService().login(email, password);
        AuthController.getInstance().setAuthToken(auth.getAccessToken(), auth.getExpiresIn());
    }

    /** The signed-in customer as the server holds it (GET /customer/ with the stored token). */
    public JsonObject customer() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/customer/").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + AuthController.getInstance().getAuthToken());
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("response");
        }
    }

    public static void setting(String key, Object value) {
        SharedPreferences.Editor editor = BaseApplication.getAppInstance()
                .getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.commit();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
