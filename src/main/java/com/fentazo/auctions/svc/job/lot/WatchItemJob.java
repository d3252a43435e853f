/*
 * Adds a lot to the user's watch list or removes it, then reports the result on the default
 * EventBus. The boolean chosen at construction picks between the watch and unwatch calls, and both
 * calls are addressed by the lot summary's watch URL. The success and failure events both carry
 * the same flag, URL, summary and list position.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class WatchItemJob extends BaseJob {
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private boolean watch;
    private AuctionLotSummaryEntry lotSummary;
    /**
     * The two-argument constructor sets this to -1. The value is passed through to both events
     * untouched.
     */
    private int position;

    public WatchItemJob(final boolean watch, final AuctionLotSummaryEntry lotSummary) {
        this(watch, lotSummary, -1);
    }

    public WatchItemJob(final boolean watch, final AuctionLotSummaryEntry lotSummary, final int position) {
        super(new Params(1000).groupBy("watch-item"));

        this.watch = watch;
        this.lotSummary = lotSummary;
        this.position = position;
    }

    @Override
    public final void onAdded() { }

    @Override
    public final void onRun() throws Throwable {
        if (this.watch) {
            // No response is examined, so returning without an exception counts as success.
            apiService.watchItem(lotSummary.getWatchUrl());
        } else {
            apiService.unwatchItem(lotSummary.getWatchUrl());
        }

        EventBus.getDefault().post(new WatchItemSuccessEvent(this.watch, lotSummary.getWatchUrl(), lotSummary, position));
    }

    @Override
    protected final boolean shouldReRunOnThrowable(final Throwable throwable) {
        EventBus.getDefault().post(new WatchItemFailedEvent(throwable, this.watch, lotSummary.getWatchUrl(), lotSummary, position));
        return false;
    }

    @Override
    protected final void onCancel() { }
}
