/*
 * Carries a page of lot comments with its query info; the list is stored as given, not copied.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.adapter.comment.Comment;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.ArrayList;

public class LotCommentsResponseEvent {

	public ArrayList<Comment> comments;
    public QueryInfo queryInfo;

	public LotCommentsResponseEvent(ArrayList<Comment> comments,QueryInfo queryInfo) {
		this.comments = comments;
        this.queryInfo = queryInfo;
    }

}
