/*
 * Holds one page of Comment objects from the adapter package; the fields are public and keep the
 * server's names.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.adapter.comment.Comment;

import java.util.ArrayList;

/**
 * One page of a lot's comments with its paging information.
 */
public class AuctionLotCommentsResponse extends GenericServerResponse {

    public ArrayList<Comment> result_page;
    public QueryInfo query_info;
}
