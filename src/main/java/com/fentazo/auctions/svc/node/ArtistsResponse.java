/*
 * Paged list of artist summaries; result_page holds this page and query_info describes the paging.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Server response for the artists list: one page of artists with its paging information.
 */
public class ArtistsResponse extends GenericServerResponse {

    public List<ArtistSummaryEntry> result_page;
    public QueryInfo query_info;
}
