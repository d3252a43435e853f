/*
 * Loads one page of comments for a lot and publishes it on the default EventBus. The constructor
 * captures the auction id, lot id and page token, and onRun passes them unchanged to the API
 * adapter. It then logs the response and posts its result page together with its query info. If
 * the call throws, shouldReRunOnThrowable logs the failure and posts a LotCommentsErrorEvent. It
 * returns false, so the job is not retried.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.event.LotCommentsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotCommentsResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class LotCommentsJob extends BaseJob {
    private transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    private static final String TAG = "LotCommentsJob";
    private String auctionId;
    private String lotId;
    private String pageToken;

    public LotCommentsJob(final String auctionId, final String lotId, final String pageToken) {
        // Same group as PostLotCommentJob, so loading and posting comments never run side by side.
        // requireNetwork holds the job in the queue until a connection is available.
        super(new Params(1000).setGroupId("query-auction-lots-comments").requireNetwork());
        this.auctionId = auctionId;
        this.lotId = lotId;
        this.pageToken = pageToken;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionLotCommentsResponse response = apiService.getAuctionLotComments(auctionId, lotId, pageToken);

        LogUtil.LOGD(TAG, "Response: " + response);
        // A null response makes this line throw, which routes the job to the error path in
        // shouldReRunOnThrowable.
        EventBus.getDefault().post(new LotCommentsResponseEvent(response.result_page, response.query_info));
    }

    @Override
    protected boolean shouldReRunOnThrowable(final Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Error querying lot comments.");
        EventBus.getDefault().post(new LotCommentsErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
