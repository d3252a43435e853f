package com.fentazo.auctions.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.GcmDeviceRegistrationSuccessEvent;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.ui.SplashScreenActivity;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.Installation;
import com.fentazo.auctions.util.Prefs;
import com.fentazo.auctions.util.TenantBuildRules;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.rest.RestServer;

/**
 * Device registration after sign-in against the stand-in REST server, and pushes handed to
 * GcmService ending as system notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private RestServer server;
    private BaseApplication app;
    private SharedPreferences prefs;
    private final AtomicInteger deviceCalls = new AtomicInteger();
    private int logins;
    private Throwable loginError;

    @Before
    public void setUp() throws Exception {
        server = new RestServer(0);
        server.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, server.getUrl()).commit();
        prefs = Prefs.get(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public void onEvent(GcmDeviceRegistrationSuccessEvent event) {
        deviceCalls.incrementAndGet();
    }

    public void onEventMainThread(LoginSuccessEvent event) {
        logins++;
    }

    public void onEventMainThread(LoginErrorEvent event) {
        loginError = event.getError();
    }

    @Test
    public void signingInRegistersTheDeviceOnceAndAgainAfterAVersionChange() throws Exception {
        signIn();
        await(() -> prefs.getBoolean("deviceRegistered", false));
        List<JsonObject> devices = server.getDevices("c1");
        assertEquals(1, devices.size());
        assertEquals(Installation.id(app), devices.get(0).get("uuid").getAsString());
        assertEquals(prefs.getString("registrationId", null), devices.get(0).get("registration_id").getAsString());

        assertEquals(1, deviceCalls.get());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        signIn();
        await(() -> deviceCalls.get() == 2 && prefs.getBoolean("deviceRegistered", false));
        signIn();
        assertEquals(2, deviceCalls.get());
        assertEquals(1, server.getDevices("c1").size());
    }

    @Test
    public void aSessionErrorForgetsTheDeviceStepUntilTheNextSignIn() throws Exception {
        signIn();
        await(() -> prefs.getBoolean("deviceRegistered", false));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        AuthController.getInstance().setAuthToken("revoked-by-server", 3600);
        app.getUserController().refreshUserDetails();
        await(() -> AuthController.getInstance().getAuthToken() == null);
        assertFalse(prefs.getBoolean("deviceRegistered", true));
        assertNotNull(prefs.getString("registrationId", null));

        signIn();
        await(() -> prefs.getBoolean("deviceRegistered", false));
        assertEquals(2, deviceCalls.get());
    }

    @Test
    public void pushWithAnEventTypeIsBroadcastAndShown() {
        receive(PushNotification.MSG_AUCTION_LOT_WON, "You won lot 7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("You won lot 7", onlyNotificationTitle());
    }

    @Test
    public void pushWithoutAnEventTypeIsShownDirectly() {
        receive(null, "Spring sale catalogue is out");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals("Spring sale catalogue is out", onlyNotificationTitle());
    }

    private void receive(String eventType, String title) {
        Bundle data = new Bundle();
        data.putString("event_type", eventType);
        data.putString("title", title);
        data.putString("message", "See the app for details.");
        Robolectric.buildService(GcmService.class).create().get().onMessageReceived("sender", data);
    }

    private String onlyNotificationTitle() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        return String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void signIn() throws InterruptedException {
        int before = logins;
        UserController.login(app, "ada@example.com", "secret-ada");
        await(() -> logins > before || loginError != null);
        assertNull(loginError);
    }

    /** Runs the main looper (where EventBus delivers onEventMainThread) until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
