/*
 * Sends an UpdateCustomerRequest through the adapter and posts UpdateUserSuccessEvent, which
 * carries no data, once the call returns without throwing; the adapter's result is not read. Any
 * exception posts UpdateUserFailedEvent.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Sends the customer's changed details. The screen reloads the profile on success.
 */
public class UpdateUserJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private UpdateCustomerRequest mRequest;

    public UpdateUserJob(UpdateCustomerRequest request) {
        // Updates share the "update-user" group, so two edits never run together; there is no
        // network requirement.
        super(new Params(1000).groupBy("update-user"));
        mRequest = request;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        apiService.updateCustomerData(mRequest);
        EventBus.getDefault().post(new UpdateUserSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UpdateUserFailedEvent(throwable));
        // False means the edit is not retried, and the failure event is posted once.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
