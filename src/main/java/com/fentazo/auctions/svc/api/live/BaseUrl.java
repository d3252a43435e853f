/*
 * Holds the server root that LiveAuctionApi prefixes to each endpoint path.
 */
package com.fentazo.auctions.svc.api.live;

public final class BaseUrl {

    String url ;

    public BaseUrl(String url) {
        this.url = url;
    }

}
