/*
 * Updates the user's registration for one auction and then reloads the user's details. onRun sends
 * the registration entry to the API and asks a new RefreshUserDetailsJob to refresh user data.
 * Only after that does it check the response. An error is rethrown as a Throwable, so
 * shouldReRunOnThrowable logs it and posts a ServiceErrorEvent; otherwise a success event is
 * posted.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.ServiceErrorEvent;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.job.maxspendable.RegisterToBidJob;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateRegistrationEntryJob extends BaseJob {
    /**
     * The log tag is taken from RegisterToBidJob, so log lines appear under that class's name.
     */
    private static final String TAG = RegisterToBidJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();

    private String mAuctionId;
    private RegistrationEntry mRequest;

    public UpdateRegistrationEntryJob(String auctionId, RegistrationEntry request) {
        // Shares the "register-to-bid" group with UserLoginJob, so logins and registration updates
        // run one at a time.
        super(new Params(1000).groupBy("register-to-bid"));
        mRequest = request;
        mAuctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        GenericServerResponse resp = apiService.updateRegistrationEntry(mAuctionId, mRequest);
        // The refresh runs before the error check, so it is attempted whether or not the update
        // succeeded. An exception from it skips the check and goes straight to the error path.
        RefreshUserDetailsJob refreshJob = new RefreshUserDetailsJob();
        refreshJob.refreshUserData();

        if (resp.hasError()) {
            // Throwing here, instead of posting, routes server errors through the same handler as
            // network failures, so subscribers receive one error event type.
            throw new Throwable(resp.getError().toString());
        }

        EventBus.getDefault().post(new UpdateAuctionRegistrationSuccessEvent());

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new ServiceErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
