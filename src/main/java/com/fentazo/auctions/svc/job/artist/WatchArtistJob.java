/*
 * Watches or unwatches an artist on the server, depending on the flag given at construction, and
 * announces the result on the EventBus. Both outcome events carry the flag and the artist's watch
 * URL, so a subscriber can tell which toggle finished. An exception from the API call skips the
 * success event and is posted as a WatchArtistFailedEvent, with no retry.
 */
package com.fentazo.auctions.svc.job.artist;

import com.fentazo.auctions.event.WatchArtistFailedEvent;
import com.fentazo.auctions.event.WatchArtistSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class WatchArtistJob extends BaseJob {

    private ArtistSummaryEntry artist;
    private boolean watch;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public WatchArtistJob(final boolean watch, final ArtistSummaryEntry artist) {
        // Without requireNetwork the queue does not wait for a connection before running this job.
        // Jobs in the "watch-artist" group still run one after another.
        super(
                new Params(1000).groupBy(
                        "watch-artist"));
        this.watch = watch;
        this.artist = artist;
    }

    @Override
    public final void onAdded() {

    }

    @Override
    public final void onRun() throws Throwable {
        if (watch) {
            apiService.watchItem(artist.getWatchUrl());
        } else {
            apiService.unwatchItem(artist.getWatchUrl());
        }
        // Reached only when the watch or unwatch call returned without throwing; its response is
        // not inspected.
        EventBus.getDefault().post(new WatchArtistSuccessEvent(watch, artist.getWatchUrl()));
    }

    @Override
    protected final void onCancel() {

    }

    @Override protected final boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new WatchArtistFailedEvent(throwable, watch, artist.getWatchUrl()));
        return false;
    }
}
