/*
 * Sends JSON POST and DELETE requests over a shared OkHttpClient and turns each response into a
 * subclass of GenericServerResponse. postData and deleteData first build the request with its
 * authorization. parseResponseFromRawRequest then reads the response stream and deserializes it
 * with the shared JsonParser. If the body reports an error, it throws a ServerException built from
 * that error. A session error is also posted to the default EventBus before it is thrown.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;

class AuctionsApiRawHttpRequestHelper {

    private static final String TAG = "AuctionsApiRawHttpRequestHelper";
    private OkHttpClient mHttpClient;
    private AuctionsApiAuthHeaderBuilder mAuthHeaderBuilder;

    public AuctionsApiRawHttpRequestHelper(AuctionsApiAuthHeaderBuilder authHeaderBuilder, OkHttpClient client) {
        mHttpClient = client;
        mAuthHeaderBuilder = authHeaderBuilder;
    }

    private RawHttpRequest post(String url, boolean useAuth) throws IOException {
        RawHttpRequest request = new RawHttpRequest(mHttpClient, url);
        request.post().acceptsJson();

        String authValue = mAuthHeaderBuilder.getAuthHeader();
        // The builder's Bearer or Basic value is used only when useAuth is true and the value is
        // non-null. Otherwise the request carries basic auth from the fixed client id and secret
        // literals.
        if (authValue != null && useAuth) {
            request.authorization(authValue);
        } else {
            request.basicAuth(
                    "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_SECRET");
        }
        return request;
    }

    private RawHttpRequest delete(String url, boolean useAuth) throws IOException {
        RawHttpRequest request = new RawHttpRequest(mHttpClient, url);
        request.delete().acceptsJson();

        String authValue = mAuthHeaderBuilder.getAuthHeader();
        if (authValue != null && useAuth) {
            request.authorization(authValue);
        } else {
            request.basicAuth(
                    "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_SECRET");
        }
        return request;
    }

    private Object parseResponse(InputStream stream, Class<?> type) {
        // first we deserialize in to the basic object
        return JsonParser.getInstance().fromJson(stream, type);
    }

    private <T extends GenericServerResponse> T parseResponseFromRawRequest(RawHttpRequest request, Class<T> genericServerResponseClass) throws IOException, ServerException {
        GenericServerResponse genericServerResponse = (GenericServerResponse) parseResponse(request.stream(), genericServerResponseClass);
        // The server reports errors inside the parsed body, so this check is what turns them into
        // exceptions. Without it, callers would receive a response object that still carries the
        // error.
        if (genericServerResponse.hasError()) {
            ServerException serverException = ServerException.createInstance(genericServerResponse.getError());
            // A session error is broadcast as a SessionErrorEvent before it is thrown, so
            // subscribers can react even when the caller only catches the exception.
            if (serverException instanceof SessionException) {
                EventBus.getDefault().post(new SessionErrorEvent(new Throwable(genericServerResponse.error.getMessage())));
            }
            throw serverException;
        }
        // The body was deserialized with the caller's response class as its target type, so the
        // cast back to T matches the requested class.
        return (T) genericServerResponse;
    }

    public <T extends GenericServerResponse> T postData(String url, boolean useAuth, Class<T> responseClass) throws IOException, ServerException {
        return parseResponseFromRawRequest(post(url, useAuth), responseClass);
    }

    public <T extends GenericServerResponse> T deleteData(String url, boolean useAuth, Class<T> responseClass) throws IOException, ServerException {
        return parseResponseFromRawRequest(delete(url, useAuth), responseClass);
    }
}
