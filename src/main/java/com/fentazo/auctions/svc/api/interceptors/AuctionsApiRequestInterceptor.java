/*
 * Adds a User-Agent header, read from the shared server preferences on each call, to every request
 * before it continues down the chain.
 */
package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.util.RESTServerPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuctionsApiRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request requestToIntercept = chain.request();

        // addHeader appends rather than replaces, so a request that already has a User-Agent ends
        // up with both values.
        Request interceptedRequest = requestToIntercept.newBuilder().addHeader("User-Agent", RESTServerPrefs.getInstance().getUserAgentString()).build();

        return chain.proceed(interceptedRequest);
    }

}
