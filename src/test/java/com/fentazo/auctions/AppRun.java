package com.fentazo.auctions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.HomeActivity;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.live.LiveServer;
import standin.rest.RestServer;

/**
 * Runs the app as the launcher starts it, against the stand-in REST server on 127.0.0.1. For test
 * classes with {@code @LazyApplication(ON)}: the application is created in the constructor, after
 * Picasso's process-wide singleton (which BaseApplication.onCreate sets) is cleared.
 */
public final class AppRun {

    public final RestServer server = new RestServer(0);
    /** The seeded live auction's realtime server. */
    public final LiveServer live;
    public final BaseApplication app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public AppRun() throws Exception {
        clearPicassoSingleton();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        live = new LiveServer(server::getUrl);
        server.setLiveUrl(live.getUrl());
        server.start();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, server.getUrl()).commit();
    }

    /** The manifest's MAIN/LAUNCHER intent, as the home screen sends it. */
    public Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Signs the seeded bidder in, taps the auction on the home screen's list, opens the room the
     * tap starts and runs the LiveAuctionService the room starts with its join answer.
     */
    public Activity openLiveRoom(String auctionId) throws Exception {
        AnalyticsUtils.init(app); // the splash screen's step
        UserController.login(app, "ada@example.com", "secret-ada");
        runUntil(() -> AuthController.getInstance().getAuthToken() != null, 10000);
        Activity home = launch(new Intent(app, HomeActivity.class));
        ListView list = (ListView) home.findViewById(R.id.auction_list);
        final int[] at = {-1};
        runUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (auctionId.equals(((AuctionSummaryEntry) list.getItemAtPosition(i)).getId())) at[0] = i;
            }
            return at[0] >= 0;
        }, 10000);
        shadowOf(list).performItemClick(at[0]);
        Activity room = launch(nextScreen(home, 10000));
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 10000);
        Robolectric.buildService(LiveAuctionService.class, started[0]).create().startCommand(0, 1);
        return room;
    }

    /** Runs the activity's posted steps until it starts another screen; that screen's intent, or null. */
    public Intent nextScreen(Activity activity, long timeoutMillis) throws InterruptedException {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /**
     * Lets the main looper run what falls due, 50 ms of its clock at a time, while background work
     * goes on, until done holds or timeoutMillis of real time pass. Returns done's last answer.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /** Closes the launched screens, stops the servers and clears Picasso's singleton again. */
    public void close() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        live.close();
        clearPicassoSingleton();
    }

    private static void clearPicassoSingleton() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }
}
