/*
 * Read-only artist record: fields keep the server's snake_case names and are exposed through
 * getters only. is_watched reads false when absent.
 */
package com.fentazo.auctions.svc.node;

/**
 * Summary of one artist; watch_url watches or unwatches the artist.
 */
public class ArtistSummaryEntry extends ItemEntry {

    private String name;
    private boolean is_watched;
    private String watch_url;

    public String getName() {
        return name;
    }

    public boolean isWatched() {
        return is_watched;
    }

    public String getWatchUrl() {
        return watch_url;
    }
}
