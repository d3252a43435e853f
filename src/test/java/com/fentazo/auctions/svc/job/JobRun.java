package com.fentazo.auctions.svc.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.rest.RestServer;

/**
 * The test's application pointed (by its server-URL setting) at a fresh stand-in REST server, and
 * every event posted on the default bus, read with a bounded wait that lets the main looper run.
 */
public final class JobRun {

    public final RestServer server = new RestServer(0);
    public final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    public JobRun() throws Exception {
        server.start();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, server.getUrl()).commit();
        EventBus.getDefault().register(this);
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    /** The next event of the type (others are skipped), within 10 s; fails otherwise. */
    public <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(20, TimeUnit.MILLISECONDS);
            if (type.isInstance(event)) {
                shadowOf(Looper.getMainLooper()).idle();
                return type.cast(event);
            }
        }
        assertNotNull("no " + type.getSimpleName() + " within 10 s", null);
        return null;
    }

    /** Signs a seeded customer in through UserController.login, as the sign-in screen does. */
    public void signIn(String email, String password) throws InterruptedException {
        UserController.login(app, email, password);
        await(LoginSuccessEvent.class);
    }

    /** Signs the seeded customer Ada in (registered for a1 and a2, with a bid on l4). */
    public void signIn() throws InterruptedException {
        signIn("ada@example.com", "secret-ada");
    }

    /** Waits (10 s at most) until the app's JobManager holds no job, for jobs that post nothing on success. */
    public void awaitNoJobs() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (app.getJobManager().count() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("jobs left", 0, app.getJobManager().count());
    }

    public void close() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }
}
