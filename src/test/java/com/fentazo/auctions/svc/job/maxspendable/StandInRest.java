package com.fentazo.auctions.svc.job.maxspendable;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LoginSuccessEvent;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.rest.RestServer;

/**
 * Test rule: the stand-in REST server with the app's server-URL setting pointed at it, and the
 * events the app posts on the default EventBus. Waits are bounded (10 s) and run the main looper,
 * so the controllers' onEventMainThread handlers run meanwhile; a subscriber's exception fails the wait.
 */
public class StandInRest extends ExternalResource {

    private static final long WAIT_MILLIS = 10_000;

    public final RestServer server = new RestServer(0);
    public BaseApplication app;
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Override
    protected void before() throws Throwable {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        server.start();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, server.getUrl()).commit();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** Signs in through UserController.login, which also loads the profile. */
    public void signIn(String email, String password) throws InterruptedException {
        UserController.login(app, email, password);
        await(LoginSuccessEvent.class);
    }

    /** The next posted event of this type (earlier ones of other types are dropped). */
    public <T> T await(Class<T> type) throws InterruptedException {
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; System.currentTimeMillis() < end; ) {
            Object event = events.poll(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (event instanceof SubscriberExceptionEvent) {
                throw new AssertionError("a subscriber failed", ((SubscriberExceptionEvent) event).throwable);
            }
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " within " + WAIT_MILLIS + " ms");
    }

    /** The signed-in customer as the server holds it (GET /customer/ with the stored token). */
    public JsonObject customer() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/customer/").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + AuthController.getInstance().getAuthToken());
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("response");
        }
    }

    public void setting(String key, Object value) {
        SharedPreferences.Editor settings = app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            settings.putBoolean(key, (Boolean) value);
        } else {
            settings.putString(key, (String) value);
        }
        settings.commit();
    }

    public boolean until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
