/*
 * Turns unsuccessful HTTP responses into typed exceptions and passes successful ones through
 * untouched. The error body is parsed first as a generic server response. If that parse throws, it
 * is parsed as an auth object. A generic response becomes a server exception, and session errors
 * are also announced on the default event bus; an auth object becomes a user auth error. If the
 * parser returns null, the original response is returned. If both parses throw, the response is
 * closed and an IOException wraps the second failure.
 */
package com.fentazo.auctions.svc.api.interceptors;

import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.err.UserAuthError;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ErrorInterceptor implements Interceptor {

    private final static String TAG = ErrorInterceptor.class.getSimpleName();
    private JsonParser mJsonParser;

    public ErrorInterceptor(JsonParser jsonParser) {
        mJsonParser = jsonParser;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // get the response from the API
        Request request = chain.request();
        Response originalResponse = chain.proceed(request);

        // there is no error, just return the original response
        if ( originalResponse.isSuccessful() ) {
            return originalResponse;
        }

        // there is an error, try to parse it out
        Object errorObject = null;

        try {
            errorObject = getAMServerResponse(originalResponse, GenericServerResponse.class);
        }
        catch( Exception e ) {
            {
                try {
                    // This runs only when the generic parse threw; an auth-shaped error body is
                    // tried next.
                    errorObject = getAMServerResponse(originalResponse, AuthObject.class);
                }
                catch( Exception x ) {
                    LogUtil.LOGE(TAG, e , "Failed to parse error from server");
                    originalResponse.close();
                    throw new IOException(x);
                }
            }
        }

        // parse the error
        if ( null != errorObject ) {
            // The response is closed before throwing because the caller never receives it and so
            // cannot close it.
            originalResponse.close();

            if ( errorObject instanceof GenericServerResponse ) {

                GenericServerResponse response = (GenericServerResponse) errorObject;

                ServerException exception = ServerException.createInstance(response.error);

                // Session errors are posted as an event as well as thrown, so listeners outside
                // this call chain learn of them.
                if (exception instanceof SessionException) {
                    EventBus.getDefault().post(new SessionErrorEvent(new Throwable(response.error.getMessage())));
                }

                throw exception;
            }
            else if ( errorObject instanceof AuthObject) {
                throw new UserAuthError();
            }
        }

        // other wise return the original response
        return originalResponse;
    }

    /**
     * Peeks up to the whole body into memory and lets the injected parser map it to the requested
     * type; parse failures propagate to the fallback logic in intercept.
     */
    private <T> T getAMServerResponse(Response originalResponse, Class<T> tClass)
            throws IOException {
        // Peeked, so the body is still whole for the second parse.
        InputStream inputStream = originalResponse.peekBody(Long.MAX_VALUE).byteStream();

        return mJsonParser.fromJson(inputStream, tClass);
    }
}
