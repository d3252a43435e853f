package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.ui.AuctionRoomFinishedActivity;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.live.LiveServer;
import standin.rest.RestServer;

/**
 * The signed-in bidder opens the seeded live auction's room, as the home list opens it, against
 * the stand-in REST and live servers; the room starts LiveAuctionService with the join answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionRoomTest {

    private final RestServer rest = new RestServer(0);
    private LiveServer live;
    private BaseApplication app;
    private ActivityController<AuctionRoomFinishedActivity> screen;
    private ServiceController<LiveAuctionService> service;
    private Activity room;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer(rest::getUrl);
        rest.setLiveUrl(live.getUrl());
        rest.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putString(TenantBuildRules.KEY_SERVER_URL, rest.getUrl()).commit();
        AnalyticsUtils.init(app); // as the splash screen does
        UserController.login(app, "ada@example.com", "secret-ada");
        assertTrue(runUntil(() -> AuthController.getInstance().getAuthToken() != null));

        Intent open = new Intent(app, AuctionRoomFinishedActivity.class)
                .putExtra(AuctionRoomFinishedActivity.USER_STATE_KEY, AuctionRoomFinishedActivity.ROOM_FRAGMENT_TAG)
                .putExtra(LiveAuctionService.EXTRA_AUCTION, app.getApiService().getAuction("a1"));
        screen = Robolectric.buildActivity(AuctionRoomFinishedActivity.class, open).setup();
        room = screen.get();
        final Intent[] started = new Intent[1];
        assertTrue(runUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null));
        service = Robolectric.buildService(LiveAuctionService.class, started[0]).create().startCommand(0, 1);
        assertTrue(runUntil(() -> text(R.id.roomConnection).equals(app.getString(R.string.room_connected))
                && text(R.id.roomLot).equals("Lot 1: Harbour at Dusk")));
    }

    @After
    public void tearDown() throws Exception {
        screen.pause().stop().destroy();
        service.destroy();
        live.close();
        rest.stop();
    }

    @Test
    public void theRoomConnectsWithTheLotOnTheBlockAtItsStartingPrice() {
        assertEquals("Asking USD 100", text(R.id.roomAsking));
        assertEquals(app.getString(R.string.room_no_bids), text(R.id.roomHighBid));
    }

    @Test
    public void aBidAtTheAskingPriceBecomesTheHighestBid() throws Exception {
        room.findViewById(R.id.roomBid).performClick();

        assertTrue(runUntil(() -> text(R.id.roomHighBid).equals("High bid USD 100, paddle 101: you are the highest bidder")));
        assertTrue(runUntil(() -> text(R.id.roomAsking).equals("Asking USD 110")));
    }

    @Test
    public void aBidBelowTheAskingPriceIsRefused() throws Exception {
        ((TextView) room.findViewById(R.id.roomAmount)).setText("50");
        room.findViewById(R.id.roomBid).performClick();

        assertTrue(runUntil(() -> text(R.id.roomStatus).equals(app.getString(R.string.error_bid_low))));
        assertEquals(app.getString(R.string.room_no_bids), text(R.id.roomHighBid));
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the background work goes on, until done holds (10 s at most). */
    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }
}
