/*
 * Deletes a stored card through the adapter. If the call returns without throwing, the job posts
 * DeleteCreditCardSuccessEvent with the id it was given; the adapter's return value is ignored.
 * Any thrown exception is posted as DeleteCreditCardErrorEvent.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Deletes one of the customer's cards. Success carries the card id, so the screen can drop the
 * card from its copy of the profile.
 */
public class DeleteCreditCardJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String mCardId;

    public DeleteCreditCardJob(String cardId) {
        // Shares the "update-credit_card" group with RegisterCreditCardJob, so adding and deleting
        // a card never run at once. No network requirement is set, so the job is not held back
        // while offline.
        super(new Params(1000).groupBy("update-credit_card"));
        mCardId = cardId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        apiService.deleteCreditCard(mCardId);
        EventBus.getDefault().post(new DeleteCreditCardSuccessEvent(mCardId));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new DeleteCreditCardErrorEvent(throwable));
        // No retry; the error event is posted once.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
