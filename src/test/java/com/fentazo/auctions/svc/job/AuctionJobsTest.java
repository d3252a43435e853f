package com.fentazo.auctions.svc.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fentazo.auctions.controller.AuctionRoomController;
import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.event.GetCategoriesResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.job.auction.GetAuctionsJob;
import com.fentazo.auctions.svc.job.auction.GetCategoriesJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing auctions and categories: the jobs on the app's JobManager against the stand-in REST server. */
@RunWith(RobolectricTestRunner.class)
public class AuctionJobsTest {

    private JobRun run;
    private JobManager jobs;

    @Before
    public void setUp() throws Exception {
        run = new JobRun();
        jobs = run.app.getJobManager();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static List<String> ids(GetAuctionsResponseEvent event) {
        List<String> ids = new ArrayList<>();
        for (AuctionSummaryEntry auction : event.auctions) {
            ids.add(auction.getId());
        }
        return ids;
    }

    @Test
    public void upcomingAndByUrlListTheSeededSales() throws Exception {
        String past = run.server.getUrl() + "/auction/past/";
        jobs.addJobInBackground(new GetAuctionsJob());
        jobs.addJobInBackground(new GetAuctionsJob(past));

        GetAuctionsResponseEvent upcoming = run.await(GetAuctionsResponseEvent.class);
        assertEquals(AuctionsApiURLs.getUpcomingAuctionsURL(), upcoming.cursor);
        assertEquals(Arrays.asList("a2", "a1"), ids(upcoming));
        assertEquals("Modern Paintings", upcoming.auctions.get(1).getTitle());
        GetAuctionsResponseEvent byUrl = run.await(GetAuctionsResponseEvent.class);
        assertEquals(past, byUrl.cursor);
        assertEquals(Arrays.asList("a3"), ids(byUrl));
    }

    @Test
    public void registeredAndWithBidsFollowTheSignedInCustomer() throws Exception {
        run.signIn();
        String upcoming = AuctionsApiURLs.getUpcomingAuctionsURL();
        jobs.addJobInBackground(new GetAuctionsJob(upcoming, GetAuctionsJob.IsRegistered.ALWAYS));
        jobs.addJobInBackground(new GetAuctionsJob(upcoming, GetAuctionsJob.HasBids.ALWAYS));
        jobs.addJobInBackground(new GetAuctionsJob(upcoming, GetAuctionsJob.IsRegistered.NEWER));

        assertEquals(Arrays.asList("a2", "a1"), ids(run.await(GetAuctionsResponseEvent.class)));
        assertEquals(Arrays.asList("a2"), ids(run.await(GetAuctionsResponseEvent.class)));
        assertEquals(Arrays.asList(), ids(run.await(GetAuctionsResponseEvent.class)));
    }

    @Test
    public void loadAuctionAnswersTheAuctionAndAnUnknownIdTheError() throws Exception {
        AuctionRoomController rooms = run.app.getAuctionRoomController();
        rooms.loadAuction("a2");
        AuctionSummaryEntry auction = run.await(AuctionResponseEvent.class).auction;
        assertEquals("Jewellery and Watches", auction.getTitle());

        rooms.loadAuction("a404");
        AuctionRequestErrorEvent error = run.await(AuctionRequestErrorEvent.class);
        assertEquals("a404", error.requestId);
        assertEquals("No such auction: a404", error.getError().getMessage());
        assertFalse(rooms.requestedAuctions.contains("a404"));
    }

    @Test
    public void categoriesArrive() throws Exception {
        jobs.addJobInBackground(new GetCategoriesJob(run.server.getUrl() + "/category/"));
        assertFalse(run.await(GetCategoriesResponseEvent.class).categoriesResponse.hasError());
    }
}
