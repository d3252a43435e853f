/*
 * Loads full details for one lot and publishes them on the default EventBus. For a registered
 * user, it first attaches that user's bid on the lot. onRun fetches the detail entry from the API
 * adapter, looks the bid up in the user controller by the entry's auction id and lot id, and posts
 * a response event keyed by the requested lot id. Failures post an error event carrying the same
 * lot id and are not retried.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class LotDetailsJob extends BaseJob {
    private static final String TAG = "LotDetailsJob";
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private String lotId;

    public LotDetailsJob(final String lotId) {
        super(new Params(1000).groupBy("load-lot-details").requireNetwork());
        this.lotId = lotId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        // A null id ends the job silently: no response or error event is posted, so a listener
        // waiting on this lot hears nothing.
        if (lotId == null) {
            return;
        }
        AuctionLotDetailEntry lot = apiService.getAuctionLotDetails(lotId).response;

        if (AuthController.getInstance().isRegistered()) {
            // These ids are read from the returned entry. The local lotId shadows the field only
            // inside this block, so the event below still carries the id the job was built with.
            String auctionId = lot.getAuction().getId();
            String lotId = lot.getId();
            lot.setBidEntry(userController.findBid(auctionId, lotId));
        }

        EventBus.getDefault().post(new LotDetailsResponseEvent(lotId, lot));
    }

    @Override
    protected boolean shouldReRunOnThrowable(final Throwable throwable) {
        EventBus.getDefault().post(new LotDetailsErrorEvent(throwable, lotId));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
