/*
 * Carries a comment's body, the id it replies to and its title. Set only by the constructor, with
 * no getters.
 */
package com.fentazo.auctions.svc.node;

/**
 * Request body of a new or edited lot comment.
 */
public class CommentEntry {

    private String body;
    private String reply_to_id;
    private String title;

    public CommentEntry(String body, String replyToId, String title) {
        this.body = body;
        this.reply_to_id = replyToId;
        this.title = title;
    }
}
