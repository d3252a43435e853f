package com.fentazo.auctions.adapter.comment;

/**
 * One comment on a lot, as the server returns it.
 */
public class Comment {
}
