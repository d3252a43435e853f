package com.fentazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The signed-in bidder in the seeded live auction's room, against the stand-in REST and live
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuctionRoomTest {

    private AppRun run;
    private Activity room;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        room = run.openLiveRoom("a1");
        assertTrue(AppRun.runUntil(() -> text(R.id.roomConnection).equals(room.getString(R.string.room_connected))
                && text(R.id.roomLot).equals("Lot 1: Harbour at Dusk"), 10000));
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void theRoomConnectsWithTheLotOnTheBlockAtItsStartingPrice() {
        assertEquals("Asking USD 100", text(R.id.roomAsking));
        assertEquals(room.getString(R.string.room_no_bids), text(R.id.roomHighBid));
    }

    @Test
    public void aBidAtTheAskingPriceBecomesTheHighestBid() throws Exception {
        room.findViewById(R.id.roomBid).performClick();

        assertTrue(AppRun.runUntil(() -> text(R.id.roomHighBid).equals("High bid USD 100, paddle 101: you are the highest bidder")
                && text(R.id.roomAsking).equals("Asking USD 110"), 10000));
    }

    @Test
    public void aBidBelowTheAskingPriceIsRefused() throws Exception {
        ((TextView) room.findViewById(R.id.roomAmount)).setText("50");
        room.findViewById(R.id.roomBid).performClick();

        assertTrue(AppRun.runUntil(() -> text(R.id.roomStatus).equals(room.getString(R.string.error_bid_low)), 10000));
        assertEquals(room.getString(R.string.room_no_bids), text(R.id.roomHighBid));
    }

    private String text(int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
