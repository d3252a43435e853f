package com.fentazo.auctions.svc.api.timed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TimedResponseCache;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.timed.TimedSocketServer;

/**
 * The app starts TimedAuctionService with the timed-socket URL setting pointed at the stand-in timed
 * socket server; the service connects, registers on the first heartbeat and turns the server's
 * frames into events on the timed bus and into TimedResponseCache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TimedAuctionServiceTest {

    /** EventBus calls public methods of a public class. */
    public static class Collector {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        public void onEvent(TimedAuctionEvent.Bid event) {
            events.add(event);
        }

        public void onEvent(TimedAuctionEvent.Outbid event) {
            events.add(event);
        }
    }

    private TimedSocketServer timed;
    private BaseApplication app;
    private ServiceController<TimedAuctionService> service;
    private final Collector collector = new Collector();

    @Before
    public void setUp() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        timed = new TimedSocketServer();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_TIMED_SOCKET_URL, timed.url()).commit();

        app.startTimedSocketServiceIfNeeded();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimedAuctionService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TimedAuctionService.class, started).create().startCommand(0, 1);
        app.getTimedAuctionSocketEventBus().register(collector);
        assertTrue("the service registers on the first heartbeat", await(() -> timed.registeredClients() == 1));
    }

    @After
    public void tearDown() throws Exception {
        app.getTimedAuctionSocketEventBus().unregister(collector);
        service.destroy();
        timed.close();
    }

    @Test
    public void bidByAnotherBidderArrivesAsBidAndAsOutbidForTheBidderItBeat() throws Exception {
        // The seeded timed auction a2: c2 outbids c1's high bid on lot l4.
        timed.onBid("a2", "l4", "bid9", "c2", "160", "c1");

        Object bid = collector.events.poll(10, TimeUnit.SECONDS);
        Object outbid = collector.events.poll(10, TimeUnit.SECONDS);
        assertTrue(bid instanceof TimedAuctionEvent.Bid);
        assertFalse(((TimedAuctionEvent.Bid) bid).bid instanceof RTOutbid);
        assertTrue(outbid instanceof TimedAuctionEvent.Outbid);
        assertNotNull(((TimedAuctionEvent.Outbid) outbid).outbid);
        // The service posts each event before it caches the message.
        assertTrue(await(() -> TimedResponseCache.getInstance().getRTOutbid() != null));
        assertSame(((TimedAuctionEvent.Bid) bid).bid, TimedResponseCache.getInstance().getRTTimedBid());
        assertSame(((TimedAuctionEvent.Outbid) outbid).outbid, TimedResponseCache.getInstance().getRTOutbid());
    }

    @Test
    public void disconnectClosesTheSocket() throws Exception {
        app.getTimedAuctionSocketEventBus().post(new TimedAuctionEvent.Disconnect());

        assertTrue("the stand-in sees the socket close", await(() -> timed.registeredClients() == 0));
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
