package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.job.JobRun;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen against the stand-in REST server: its auction list and a tap on an auction. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private JobRun run;

    @Before
    public void setUp() throws Exception {
        run = new JobRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void listsTheUpcomingAuctionsAndATapOpensTheRoomForIt() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        run.await(GetAuctionsResponseEvent.class);
        ListView list = (ListView) home.findViewById(R.id.auction_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lblAuctionTitle);
        assertEquals("Modern Paintings", title.getText().toString());

        shadowOf(list).performItemClick(1);
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(AuctionRoomFinishedActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("a1", ((AuctionSummaryEntry) room.getParcelableExtra(HomeActivity.EXTRA_AUCTION)).getId());
        assertEquals(AuctionRoomFinishedActivity.ROOM_FRAGMENT_TAG, room.getStringExtra(AuctionRoomFinishedActivity.USER_STATE_KEY));
    }
}
