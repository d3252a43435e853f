/*
 * Deletes a named group within an auction and posts a response or error event. A server error in
 * the response posts DeleteGroupErrorEvent with the group name and auction id. A thrown exception
 * posts the same event type with the throwable added, and the job is not retried.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class DeleteGroupJob extends BaseJob {

    private GroupEntry group;
    private String auctionId;
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();

    public DeleteGroupJob(final String auctionId, final GroupEntry group) {
        super(new Params(1000).groupBy("delete-group"));
        this.group = group;
        this.auctionId = auctionId;
    }

    @Override
    public final void onAdded() {

    }

    @Override
    public final void onRun() throws Throwable {

        // Only the group's name is sent. The error events take the name before the auction id,
        // while the response event takes the auction id first.
        if (apiService.deleteGroup(auctionId, group.getName()).hasError()) {
            EventBus.getDefault().post(
                    new DeleteGroupErrorEvent(group.getName(), auctionId));
        } else {
            EventBus.getDefault().post(new DeleteGroupResponseEvent(auctionId, group.getName()));
        }

    }

    @Override protected final boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new DeleteGroupErrorEvent(throwable, group.getName(), auctionId));
        return false;
    }

    @Override
    protected final void onCancel() {

    }

}
