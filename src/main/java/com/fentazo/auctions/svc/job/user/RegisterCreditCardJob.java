/*
 * Adds a card in two steps. First PaymentProcessorUtil, built from the application, its
 * UserController and the adapter, tokenises the Stripe Card. Then the adapter registers the token
 * and returns the stored entry, which is posted in RegisterCreditCardSuccessEvent. A null token
 * and any exception from either step reach shouldReRunOnThrowable and are posted as
 * RegisterCreditCardFailedEvent.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.PaymentProcessorUtil;
import com.path.android.jobqueue.Params;
import com.stripe.android.model.Card;

import de.greenrobot.event.EventBus;

/**
 * Adds a card: it is tokenised by the tenant's saved payment processor (Stripe, CardConnect or
 * NMI) and only the token is sent to the server.
 */
public class RegisterCreditCardJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    /**
     * Card object from the Stripe library; it is handed to the tokeniser unchanged.
     */
    private Card mCard;

    public RegisterCreditCardJob(Card card) {
        // Same group as DeleteCreditCardJob, so card changes run one at a time; no network
        // requirement is set.
        super(new Params(1000).groupBy("update-credit_card"));
        mCard = card;
    }

    @Override
    public void onAdded() {
    }

    /**
     * With no processor type saved, nothing can tokenise the card and the job fails.
     */
    @Override
    public void onRun() throws Throwable {
        BaseApplication app = BaseApplication.getAppInstance();
        TokenizedCreditCard tokenizedCard =
                new PaymentProcessorUtil(app, app.getUserController(), apiService).getTokenizedCreditCard(mCard);
        if (tokenizedCard == null) {
            // Throwing here routes the missing-processor case through shouldReRunOnThrowable, so
            // listeners get the same failed event as for other errors.
            throw new Throwable("No payment processor is known for this tenant");
        }
        CreditCardEntry card = apiService.registerCreditCard(tokenizedCard);
        EventBus.getDefault().post(new RegisterCreditCardSuccessEvent(card));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new RegisterCreditCardFailedEvent(throwable));
        // No retry; one failure event per attempt.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
