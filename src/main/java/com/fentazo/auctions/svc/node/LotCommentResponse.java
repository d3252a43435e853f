package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.adapter.comment.Comment;

/**
 * Server response whose payload is a single comment.
 */
public class LotCommentResponse extends GenericServerResponse {

    private Comment response;

    /**
     * Returns the comment carried by this response
     *
     * @return
     */
    public Comment getComment() {
        return response;
    }
}
