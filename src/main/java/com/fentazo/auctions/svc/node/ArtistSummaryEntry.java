package com.fentazo.auctions.svc.node;

/**
 * Summary of one artist; watch_url watches or unwatches the artist.
 */
public class ArtistSummaryEntry {

    private String watch_url;

    public String getWatchUrl() {
        return watch_url;
    }
}
