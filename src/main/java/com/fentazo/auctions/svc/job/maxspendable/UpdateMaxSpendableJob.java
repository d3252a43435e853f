/*
 * Sends a maximum spendable amount for one auction to the auctions API and posts a response or
 * error event keyed by the auction id. A missing or zero amount is sent as null, and any thrown
 * failure is reported once without a rerun.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import android.text.TextUtils;

import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.MaxSpendableEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * JobManager job for updating user maximum spendable amount
 */
public final class UpdateMaxSpendableJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService;
    private String amount;
    private String auctionId;

    public UpdateMaxSpendableJob(String auctionId, String amount) {
        super(new Params(1000).groupBy("update-max-spendable"));
        this.apiService = BaseApplication.getAppInstance().getApiService();

        this.amount = amount;
        this.auctionId = auctionId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Null, empty or zero amounts become null: "0.00" parses to 0.0 and is cleared, while "25"
        // is kept. Text that is not a number makes Float.valueOf throw, which ends in
        // shouldReRunOnThrowable.
        if (amount == null || TextUtils.isEmpty(amount) || Float.valueOf(amount) == 0) {
            amount = null;
        }
        MaxSpendableEntry maxSpendableEntry = new MaxSpendableEntry(amount);

        // A server-reported error posts the event with only the auction id, while a thrown failure
        // also carries the throwable.
        if(apiService.updateMaxSpendable(auctionId, maxSpendableEntry).hasError()) {
            EventBus.getDefault().post(new UpdateMaxSpendableErrorEvent(auctionId));
        } else {
            EventBus.getDefault().post(new UpdateMaxSpendableResponseEvent(auctionId));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UpdateMaxSpendableErrorEvent(throwable, auctionId));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
