/*
 * Carries one lot comment's id, author, body and creation time, with fields named in the server's
 * snake_case and read only through getters.
 */
package com.fentazo.auctions.adapter.comment;

import java.util.Date;

/**
 * One comment on a lot, as the server returns it.
 */
public class Comment {

    private String row_id;
    private String author;
    private String body;
    private Date created_at;

    public String getId() {
        return row_id;
    }

    public String getAuthor() {
        return author;
    }

    public String getBody() {
        return body;
    }

    public Date getDate() {
        return created_at;
    }
}
