/*
 * Fetches the currency list through the adapter and posts GetCurrencySuccessEvent on the bus when
 * the response carries no error. Errors in the response and thrown exceptions are only logged
 * under the class's tag, so subscribers never hear of a failure.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.GetCurrencySuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.CurrencyResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads the currencies and posts them; UserController keeps the list. There is no error event: a
 * failure is logged, and the list stays as it was.
 */
public final class GetCurrencyJob extends BaseJob {

    private static final String TAG = GetCurrencyJob.class.getSimpleName();
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public GetCurrencyJob() {
        // The "currency" group keeps currency loads from overlapping; the job waits for a network
        // connection.
        super(new Params(1000).groupBy("currency").requireNetwork());
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        CurrencyResponse response = apiService.getCurrencies();

        if (response.hasError()) {
            // The response's error is wrapped in a Throwable only so that LogUtil can log its
            // message like any other failure.
            LogUtil.LOGE(TAG, new Throwable(response.getError().message), "Failed to load the currencies");
        } else {
            EventBus.getDefault().post(new GetCurrencySuccessEvent(response));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to load the currencies");
        // No retry: the failure is logged once and the job is dropped.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
