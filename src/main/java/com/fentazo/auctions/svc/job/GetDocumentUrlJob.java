/*
 * Resolves one document id to its URL through the adapter and reports the result on the event bus:
 * GetDocumentUrlSuccessEvent carries the whole response, and GetDocumentUrlErrorEvent reports a
 * failure. An error inside the response and an exception thrown by the call lead to the same error
 * event. The former is wrapped in a Throwable carrying the server's message.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.GetDocumentUrlErrorEvent;
import com.fentazo.auctions.event.GetDocumentUrlSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.DocumentUrlResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Fetches the URL of a lot document by its id and posts the answer.
 */
public final class GetDocumentUrlJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String documentId;

    public GetDocumentUrlJob(final String documentId) {
        // Document lookups share one group, so they run one after another, each waiting for
        // network.
        super(new Params(1000).groupBy("document-url").requireNetwork());
        this.documentId = documentId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        DocumentUrlResponse response = apiService.getDocumentUrl(documentId);

        if (response.hasError()) {
            EventBus.getDefault().post(new GetDocumentUrlErrorEvent(new Throwable(response.getError().message)));
        } else {
            EventBus.getDefault().post(new GetDocumentUrlSuccessEvent(response));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new GetDocumentUrlErrorEvent(throwable));
        // Returning false means no retry; the error event is posted once per failure.
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
