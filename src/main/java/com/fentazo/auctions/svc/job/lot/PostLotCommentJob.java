/*
 * Creates a new comment or edits an existing one, then publishes the saved comment on the default
 * EventBus. The edit flag picks the API call: with edit set, the comment id names the comment to
 * change; otherwise a fresh comment is posted for the auction. The only constructor sets the reply
 * target and title to null, so the CommentEntry sent carries just the body. A null response or an
 * exception each produce a LotCommentsErrorEvent, the same type LotCommentsJob posts.
 */
package com.fentazo.auctions.svc.job.lot;

import android.support.annotation.Nullable;

import com.fentazo.auctions.event.LotCommentResponseEvent;
import com.fentazo.auctions.event.LotCommentsErrorEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.CommentEntry;
import com.fentazo.auctions.svc.node.LotCommentResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class PostLotCommentJob extends BaseJob {

    private static final String TAG = "PostLotCommentJob";
    private transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String auctionId;
    private String commentId;
    private String body;
    private String replyToId;
    private String title;
    private boolean edit;

    /**
     * commentId is read only when edit is true, which is why it may be null for a new comment.
     */
    public PostLotCommentJob(final String auctionId, final @Nullable String commentId, final String body, final boolean edit) {
        // Shares LotCommentsJob's group, so a post and a page load are not run at the same time.
        super(new Params(1000).setGroupId("query-auction-lots-comments").requireNetwork());
        this.auctionId = auctionId;
        this.commentId = commentId;
        this.body = body;
        this.replyToId = null;
        this.title = null;
        this.edit = edit;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LotCommentResponse response = null;
        CommentEntry commentEntry = new CommentEntry(body, replyToId, title);
        if (edit) {
            response = apiService.editLotComment(auctionId, commentId, commentEntry);
        } else {
            response = apiService.postLotComment(auctionId, commentEntry);
        }



        // A null response is the one non-exceptional failure handled here. It gets a fixed message
        // because there is no server error to pass on.
        if (response != null) {
            LogUtil.LOGD(TAG, "Response: " + response);

            EventBus.getDefault().post(new LotCommentResponseEvent(response.getComment()));

        } else {
            EventBus.getDefault().post(new LotCommentsErrorEvent(new Throwable("Unknown error when trying to post a comment.")));
        }

    }

    @Override
    protected boolean shouldReRunOnThrowable(final Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Error posting lot comment.");
        EventBus.getDefault().post(new LotCommentsErrorEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
