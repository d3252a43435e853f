package com.fentazo.auctions.svc.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.ConditionReportRequestSuccessEvent;
import com.fentazo.auctions.event.ConditionReportSuccessEvent;
import com.fentazo.auctions.event.GetDocumentUrlErrorEvent;
import com.fentazo.auctions.event.GetDocumentUrlSuccessEvent;
import com.fentazo.auctions.event.LotCommentResponseEvent;
import com.fentazo.auctions.event.LotCommentsResponseEvent;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.job.lot.GetConditionReportJob;
import com.fentazo.auctions.svc.job.lot.PostLotCommentJob;
import com.fentazo.auctions.svc.job.lot.SendRequestConditionReportJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lot and everything about it, through LotController (built by BaseApplication) and the lot jobs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LotJobsTest {

    private JobRun run;
    private LotController lots;

    @Before
    public void setUp() throws Exception {
        run = new JobRun();
        lots = run.app.getLotController();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private List<AuctionLotSummaryEntry> loadLots(String auctionIdOrUrl) throws InterruptedException {
        lots.loadAuctionLots(auctionIdOrUrl, true);
        LotQueryResponseEvent event = run.await(LotQueryResponseEvent.class);
        assertEquals(auctionIdOrUrl, event.key);
        return new ArrayList<>(event.lots);
    }

    private static List<String> ids(List<AuctionLotSummaryEntry> page) {
        List<String> ids = new ArrayList<>();
        for (AuctionLotSummaryEntry lot : page) {
            ids.add(lot.getId());
        }
        return ids;
    }

    private static String page(String token) {
        return new AuctionsApiUrlParamBuilder(AuctionsApiURLs.getAuctionLotsUrl("a1"))
                .addParameter("page_size", "2").addParameter("page_token", token).build();
    }

    @Test
    public void auctionLotsComePageByPage() throws Exception {
        assertEquals(Arrays.asList("l1", "l2"), ids(loadLots(page("0"))));
        assertEquals(Arrays.asList("l3"), ids(loadLots(page("2"))));
    }

    @Test
    public void signedInLotsCarryTheCustomersOwnBid() throws Exception {
        run.signIn();
        List<AuctionLotSummaryEntry> page = loadLots("a2");
        assertEquals(Arrays.asList("l4", "l5"), ids(page));
        assertTrue(JsonParser.getInstance().toJson(page.get(0)).contains("\"bid1\""));
        assertFalse(JsonParser.getInstance().toJson(page.get(1)).contains("_bidEntry"));
    }

    @Test
    public void lotDetailsAndAnUnknownLotsError() throws Exception {
        lots.loadLotDetails("l1");
        LotDetailsResponseEvent details = run.await(LotDetailsResponseEvent.class);
        assertEquals("Harbour at Dusk", details.lotDetails.getTitle());
        assertEquals("Elena Varga", details.lotDetails.getArtistName());
        assertFalse(lots.isLoadingLotDetails("l1"));

        lots.loadLotDetails("l404");
        assertEquals("l404", run.await(LotDetailsErrorEvent.class).lotId);
    }

    @Test
    public void postedCommentJoinsTheListAndItsAuthorEditsOne() throws Exception {
        run.signIn();
        lots.loadLotComments("a1", "l1");
        assertEquals(1, run.await(LotCommentsResponseEvent.class).comments.size());
        run.app.getJobManager().addJobInBackground(new PostLotCommentJob("a1", null, "What is the provenance?", false));
        run.await(LotCommentResponseEvent.class);
        lots.loadLotComments("a1", "l1");
        assertEquals(2, run.await(LotCommentsResponseEvent.class).comments.size());

        run.signIn("grace@example.com", "secret-grace");
        run.app.getJobManager().addJobInBackground(new PostLotCommentJob("a1", "cm1", "Is the frame period?", true));
        run.await(LotCommentResponseEvent.class);
    }

    @Test
    public void conditionReportIsReadAndRequested() throws Exception {
        run.signIn();
        run.app.getJobManager().addJobInBackground(new GetConditionReportJob("l1"));
        assertFalse(run.await(ConditionReportSuccessEvent.class).conditionReport.hasError());
        run.app.getJobManager().addJobInBackground(new SendRequestConditionReportJob(
                new SendRequestConditionReportJob.RequestConditionReportRequest("l3", "a1"), "l3"));
        run.await(ConditionReportRequestSuccessEvent.class);
    }

    @Test
    public void ndaGatedDocumentOpensOnceTheNdaIsConfirmed() throws Exception {
        run.signIn();
        lots.loadDocumentUrl("doc1");
        assertEquals("Accept the non-disclosure agreement to see this document.",
                run.await(GetDocumentUrlErrorEvent.class).getError().getMessage());

        lots.confirmNda("l2");
        run.app.getUserController().setNdaAccepted("a1");
        run.awaitNoJobs();
        assertTrue(run.app.getUserController().isNdaStored("a1"));
        lots.loadDocumentUrl("doc1");
        assertFalse(run.await(GetDocumentUrlSuccessEvent.class).documentUrlResponse.hasError());
    }

    @Test
    public void watchAndUnwatchChangeTheLotsWatchedFlag() throws Exception {
        run.signIn();
        AuctionLotSummaryEntry lot = loadLots("a1").get(0);
        assertFalse(lot.isWatched());
        lots.watchItem(lot, 0);
        assertTrue(run.await(WatchItemSuccessEvent.class).watching);
        assertTrue(loadLots("a1").get(0).isWatched());

        lots.unwatchItem(lot, 0);
        assertFalse(run.await(WatchItemSuccessEvent.class).watching);
        assertFalse(loadLots("a1").get(0).isWatched());
    }
}
