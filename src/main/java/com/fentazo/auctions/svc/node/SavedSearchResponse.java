/*
 * Public fields hold one page of saved searches and the cursor for fetching the next.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Server response listing the saved searches: one page of them with its paging information.
 */
public class SavedSearchResponse extends GenericServerResponse {

    public List<SavedSearchEntry> result_page;
    public QueryInfo query_info;
}
