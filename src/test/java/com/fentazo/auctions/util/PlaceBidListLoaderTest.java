package com.fentazo.auctions.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.job.maxspendable.StandInRest;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bid ladder for lots the stand-in serves, with ada's profile (and so the tenant's bid table)
 * loaded: timed a2 has its own table (10 up to 1000, then 100), live a1 uses the tenant's (5 up to
 * 100, then 10).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceBidListLoaderTest {

    @Rule
    public final StandInRest rest = new StandInRest();

    private UserController users;

    @Before
    public void signIn() throws Exception {
        rest.signIn("ada@example.com", "secret-ada");
        users = rest.app.getUserController();
    }

    @Test
    public void timedLadderClimbsFromTheBaseBidOnTheAuctionsOwnTable() throws Exception {
        List<String> amounts = new PlaceBidListLoader(rest.app, users, lot("l4"), null, "990").loadInBackground();

        assertEquals(List.of("990", "1000", "1100"), amounts.subList(0, 3));
        assertEquals(BidTableEntryParserUtil.STEPS, amounts.size());
    }

    @Test
    public void liveLadderStaysOnTheTenantsGridAndStartsAtTheOpeningWhenLowerBidsAreAllowed() throws Exception {
        AuctionLotSummaryEntry lot = lot("l1");
        assertEquals("160", new PlaceBidListLoader(rest.app, users, lot, "155", null).loadInBackground().get(0));

        rest.app.getSharedPreferences(DefaultBuildRules.SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean(DefaultBuildRules.KEY_ALLOWING_LOWER_BIDS, true).commit();
        List<String> amounts = new PlaceBidListLoader(rest.app, users, lot, "155", null).loadInBackground();
        assertEquals(List.of("100", "110"), amounts.subList(0, 2));
        assertEquals("150", amounts.get(5));
    }

    @Test
    public void percentagesShowAtMostTwoDecimalsAndUnreadableTextAsZero() {
        assertEquals("7.46%", PercentageUtils.getPercentageString("7.456"));
        assertEquals("0%", PercentageUtils.getPercentageString("n/a"));
        assertEquals("5 - 12.5%", PercentageUtils.getEstimateString("5", "12.5"));
    }

    private AuctionLotSummaryEntry lot(String id) throws Exception {
        return rest.app.getApiService().getAuctionLotDetails(id).response;
    }
}
