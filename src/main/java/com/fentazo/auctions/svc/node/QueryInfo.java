/*
 * Read-only cursor of a paged list: getPageToken names the page returned, getNextPageToken names
 * the one to request next, and getPageSize gives the page size reported with them.
 */
package com.fentazo.auctions.svc.node;

/**
 * Paging information of a list response (JSON key "query_info"), handed on to subscribers as is.
 * next_page_token is null on the last page.
 */
public class QueryInfo {

    private String page_token;
    private int page_size;
    private String next_page_token;

    public String getPageToken() {
        return page_token;
    }

    public int getPageSize() {
        return page_size;
    }

    public String getNextPageToken() {
        return next_page_token;
    }
}
