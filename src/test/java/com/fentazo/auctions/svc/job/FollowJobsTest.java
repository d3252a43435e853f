package com.fentazo.auctions.svc.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentazo.auctions.event.GetArtistsResponseEvent;
import com.fentazo.auctions.event.GetCurrencySuccessEvent;
import com.fentazo.auctions.event.GetSavedSearchSuccessEvent;
import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.event.SignalEvent;
import com.fentazo.auctions.event.WatchArtistSuccessEvent;
import com.fentazo.auctions.svc.job.artist.GetArtistsJob;
import com.fentazo.auctions.svc.job.artist.WatchArtistJob;
import com.fentazo.auctions.svc.job.search.DeleteSearchJob;
import com.fentazo.auctions.svc.job.search.GetSavedSearchJob;
import com.fentazo.auctions.svc.job.search.SaveExistingSearchJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.JsonParser;
import com.path.android.jobqueue.JobManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Artists, saved searches and currencies: the jobs on the app's JobManager and controllers, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {

    private JobRun run;
    private JobManager jobs;

    @Before
    public void setUp() throws Exception {
        run = new JobRun();
        jobs = run.app.getJobManager();
        run.signIn();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void artistsListAndAnArtistIsWatchedThenDropped() throws Exception {
        jobs.addJobInBackground(new GetArtistsJob(run.server.getUrl() + "/artist/?q=varga"));
        assertFalse(run.await(GetArtistsResponseEvent.class).artistsResponse.hasError());

        String watchUrl = run.server.getUrl() + "/artist/ar1/watch/";
        ArtistSummaryEntry artist = JsonParser.getInstance().parse("{\"watch_url\":\"" + watchUrl + "\"}", ArtistSummaryEntry.class);
        jobs.addJobInBackground(new WatchArtistJob(true, artist));
        WatchArtistSuccessEvent watched = run.await(WatchArtistSuccessEvent.class);
        assertTrue(watched.watching);
        assertEquals(watchUrl, watched.artistId);
        run.app.getArtistController().loadArtistSummary(artist);
        assertFalse(run.await(WatchArtistSuccessEvent.class).watching);
    }

    @Test
    public void savedSearchesAreSavedUpdatedDeletedAndListed() throws Exception {
        run.app.getSavedSearchController().saveSearch(new SavedSearchEntry("Lemons", "lemon"));
        run.await(SaveSearchSuccessEvent.class);

        SavedSearchEntry harbour = new SavedSearchEntry("Harbour at dusk", "harbour");
        harbour.setId("ss1");
        jobs.addJobInBackground(new SaveExistingSearchJob(harbour));
        run.await(SaveSearchSuccessEvent.class);
        jobs.addJobInBackground(new DeleteSearchJob(harbour));
        run.await(SignalEvent.class);
        jobs.addJobInBackground(new SaveExistingSearchJob(harbour));
        assertEquals("No such saved search: ss1", run.await(SaveSearchErrorEvent.class).getError().getMessage());

        jobs.addJobInBackground(new GetSavedSearchJob());
        assertFalse(run.await(GetSavedSearchSuccessEvent.class).savedSearchResponse.hasError());
    }

    @Test
    public void currenciesReachTheUserController() throws Exception {
        jobs.addJobInBackground(new GetCurrencyJob());
        run.await(GetCurrencySuccessEvent.class);
        assertEquals(3, run.app.getUserController().currencies.size());
    }
}
