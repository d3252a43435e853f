/*
 * Changes a stored credit card in one of two modes, chosen by the constructor that built the job.
 * With an EditCreditCardRequest, onRun sends the edit for the given card id and posts the updated
 * card on the default EventBus. With only a card entry, it marks that card as preferred and posts
 * nothing on success. Exceptions in either mode post a failure event and are not retried.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class UpdateCreditCardJob extends BaseJob {


    private static final String TAG = "UpdateCreditCardJob";
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private CreditCardEntry mCreditCardEntry;
    private EditCreditCardRequest mRequest;
    private String mCardId;

    public UpdateCreditCardJob(CreditCardEntry cardEntry) {
        super(new Params(1000).groupBy("update-credit_card"));
        mCardId = cardEntry.getId();
        mCreditCardEntry = cardEntry;
    }

    public UpdateCreditCardJob(EditCreditCardRequest creditCardRequest, String cardId) {
        super(new Params(1000).groupBy("update-credit_card"));
        mRequest = creditCardRequest;
        mCardId = cardId;

    }
    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // mRequest is null exactly when the single-argument constructor was used, and that is what
        // selects the preferred-card branch.
        if (mRequest != null) {
            CreditCardEntry resp = apiService.updateCreditCard(mRequest, mCardId);
            EventBus.getDefault().post(new EditCardSuccessEvent(resp));
        } else {
            // A successful preferred-card change sends no event, so only failures reach listeners
            // in this mode.
            apiService.setPreferredCreditCard(mCardId);
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new EditCardFailedEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
