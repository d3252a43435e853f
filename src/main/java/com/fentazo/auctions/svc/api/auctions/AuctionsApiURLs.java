/*
 * Builds absolute endpoint URLs by joining the configured server address to fixed paths. Every
 * public method calls getServerURL again, so nothing is cached and there is no call order to keep.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.util.RESTServerPrefs;

/**
 * Absolute URLs on the REST server. Each is built from RESTServerPrefs.getServerURL() at the time
 * of the call, so a changed server setting applies from the next URL on.
 */
public final class AuctionsApiURLs {

    private AuctionsApiURLs() {
    }

    /**
     * The server URL without a trailing slash, e.g. "http://127.0.0.1:8080".
     */
    static String getServerURL() {
        String url = RESTServerPrefs.getInstance().getServerURL();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getUpcomingAuctionsURL() {
        return getServerURL() + "/auction/upcoming/";
    }

    public static String getAuctionLotsUrl(String auctionId) {
        // auctionId goes into the path as given, without URL-encoding.
        return getServerURL() + "/auction/" + auctionId + "/auction-lot/";
    }

    /**
     * Saved searches keep the path of this URL as their base_url.
     */
    public static String getLotsURL() {
        return getServerURL() + "/auction-lot/upcoming/";
    }

    public static String getImageURL() {
        return getServerURL() + "/image/";
    }
}
