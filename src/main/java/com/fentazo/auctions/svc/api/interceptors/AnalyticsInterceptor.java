/*
 * Records an analytics event with the full URL of each outgoing GET request, then passes the
 * unchanged request down the chain; other methods go through without tracking.
 */
package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.util.AnalyticsUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AnalyticsInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        try {
            // Any exception from tracking is swallowed, so the request still proceeds when
            // analytics fails.
            if ( original.method().equalsIgnoreCase("GET") ) {
                AnalyticsUtils.getInstance().trackEvent("API", "APIEvent", original.url().toString(), null);
            }
        }
        catch( Exception e ) {
            // analytics failures must not affect the request
        }
        return chain.proceed(original);
    }
}
