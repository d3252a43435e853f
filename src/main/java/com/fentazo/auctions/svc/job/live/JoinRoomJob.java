/*
 * Asks an auction's realtime server to join the room for that auction and reports the result on
 * the default EventBus. Each run builds a LiveAuctionApi from the summary's realtime server URL
 * and the application's client, then maps the reply to one of three events: an error for a null
 * reply, an error carrying the server's message and error class for a reply that has an error, or
 * a response event. Thrown failures are reported once and never retried.
 */
package com.fentazo.auctions.svc.job.live;

import android.content.Context;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.api.live.BaseUrl;
import com.fentazo.auctions.svc.api.live.LiveAuctionApi;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public final class JoinRoomJob extends BaseJob {

    private AuctionSummaryEntry auctionSummary;
    /**
     * Used both to reach the application's client and to load the localized unknown-error text.
     */
    private Context context;

    public JoinRoomJob(AuctionSummaryEntry auctionSummary, Context context) {
        super(new Params(1000).groupBy("create-bids"));
        this.context = context;
        this.auctionSummary = auctionSummary;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        BaseUrl baseUrl = new BaseUrl(auctionSummary.getRealtimeServerUrl());
        LiveAuctionApi liveAuctionApi = new LiveAuctionApi(BaseApplication.get(context).getClient(),
                baseUrl);

        final JoinRoomResponse response = liveAuctionApi.joinRoom(auctionSummary.getId());

        // A null reply has no message of its own, so the generic unknown-error string is used and
        // no auction summary is attached.
        if(response == null) {
            EventBus.getDefault().post(
                    new LiveSales.JoinRoomErrorEvent(
                            new RuntimeException(context.getResources().getString(R.string.error_unknown))
                    )
            );
        } else if(response.hasError()) {
            EventBus.getDefault().post(
                    new LiveSales.JoinRoomErrorEvent(
                            new RuntimeException(response.getError().message),
                            response.getError().errorClass, auctionSummary
                    )
            );
        }
        else {
            EventBus.getDefault().post(
                    new LiveSales.JoinRoomResponseEvent(response, auctionSummary)
            );
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Falls back to the unknown-error string when the throwable has no message, so the posted
        // event always carries text.
        String errorMessage = throwable.getMessage() != null ? throwable.getMessage() :
                context.getResources().getString(R.string.error_unknown);
        EventBus.getDefault().post(
                new LiveSales.JoinRoomErrorEvent(
                        new RuntimeException(errorMessage),
                        auctionSummary
                )
        );
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
