/*
 * Calls the live-auction REST endpoints over an OkHttp client to read the server clock, join an
 * auction room and post bids. Each call builds a RawHttpRequest from the BaseUrl root, adds a JSON
 * accept header, auth and an Accept-Language header, then parses the body into a response node
 * with the shared JsonParser. getServerTimeOffset estimates how far the server clock runs ahead of
 * the local one. placeBid adds a caller-supplied offset to the local clock when it stamps a bid,
 * so passing that estimate through puts bids in server time. Malformed URLs are logged and give
 * null; other IO failures are logged and rethrown.
 */
package com.fentazo.auctions.svc.api.live;

import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.BidRequest;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.TimestampResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ServerDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

public class LiveAuctionApi {

    private static final String TAG = "LiveAuctionApi";

    private OkHttpClient httpClient;
    private BaseUrl baseUrl;

    /**
     * Formats bid timestamps down to milliseconds; the constructor creates one per api object.
     */
    private ServerDateFormat dateFormat;

    public LiveAuctionApi(OkHttpClient httpClient, BaseUrl baseUrl) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        dateFormat = new ServerDateFormat();
    }

    /**
     * Averages up to three timestamp fetches and returns -1 when none of them succeeds.
     */
    public final long getServerTimeOffset() {
        final int numCalls = 3;
        List<TimestampResponse> responses = new ArrayList<TimestampResponse>(numCalls);
        // Attempts are independent: a failed or null fetch is skipped, so the average may rest on
        // one, two or three samples.
        for (int i = 0; i < numCalls; i++) {
            try {
                TimestampResponse response = fetchTimestamp();
                if (response != null) {
                    responses.add(response);

                }
            } catch (Exception e) {
                // Attempt numbers in the log start at 1.
                LogUtil.LOGE(TAG, e, "Error attempting to getServerTimeOffset (attempt %d)", i + 1);
            }
        }

        int responseSize = responses.size();
        long timeDiff = -1;

        if (responseSize > 0) {
            long diffSumMillis = 0;
            long querySumMillis = 0;
            for (TimestampResponse response : responses) {
                querySumMillis += response.getQueryTime();
                // Each sample is server time minus the local time captured just before the
                // request; a positive value means the server is ahead.
                diffSumMillis += response.getTimestamp().getTime() - response.getLocalTime().getTime();
            }

            long calcDiffMillis = diffSumMillis;
            long calcQueryMillis = querySumMillis;
            calcDiffMillis /= responses.size();
            calcQueryMillis /= responses.size();
            // Half the mean round trip is subtracted, treating the server stamp as taken midway.
            // Example: diffs 500, 520 and 540 average 520; query times 100, 120 and 140 average
            // 120; the result is 520 - 60 = 460. Integer division truncates toward zero.
            timeDiff = calcDiffMillis - (calcQueryMillis / 2);

        }

        return timeDiff;
    }

    /**
     * Fetches one server timestamp and attaches the local send time and round-trip duration that
     * getServerTimeOffset averages.
     */
    private TimestampResponse fetchTimestamp() throws ServerException, IOException {
        String url = baseUrl.url + "/v1/timestamp";

        TimestampResponse response = null;

        try {

            String authToken = AuthController.getInstance().getAuthToken();

            RawHttpRequest request = new RawHttpRequest(httpClient, url);

            // Accept-Language turns the default Locale's underscore form into a hyphenated tag, so
            // en_US becomes en-US.
            request.get()
                    .acceptsJson()
                    .bearerToken(authToken)
                    .header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));

            // Local time and start are captured just before code() and stream(), so queryTime
            // covers exactly that span.
            Date localTime = new Date();
            long requestStart = System.currentTimeMillis();

            int statusCode = request.code();
            InputStream responseStream = request.stream();

            long requestEnd = System.currentTimeMillis();
            long queryTime = requestEnd - requestStart;

            response = JsonParser.getInstance().fromJson(responseStream, TimestampResponse.class);

            response.setLocalTime(localTime);
            response.setQueryTime(queryTime);

            // A server-reported error becomes a ServerException, which getServerTimeOffset catches
            // and logs per attempt.
            if (response.hasError()) {
                throw ServerException.createInstance(response.getError());
            }

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so this catch has to stay ahead
            // of the IOException one; here the failure is only logged and null is returned.
            LogUtil.LOGE(TAG, e, "Malformed URL");
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "IO");
            throw e;
        }

        return response;
    }

    /**
     * Joins the auction's user list with a bodiless POST and returns the parsed JoinRoomResponse.
     */
    public final JoinRoomResponse joinRoom(String auctionId)
            throws ServerException, IOException, JsonParser.JsonParsingException {
        String url = baseUrl.url + "/v1/auctions/" + auctionId + "/users";

        String authToken = AuthController.getInstance().getAuthToken();

        JoinRoomResponse response = null;

        try {
            RawHttpRequest request = new RawHttpRequest(httpClient, url);
            // With no stored token, the request uses the fixed client credentials as basic auth
            // instead of a bearer header.
            if (authToken != null) {
                request.post()
                        .acceptsJson()
                        .bearerToken(authToken)
                        .header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
            } else {
                request.post()
                        .acceptsJson()
                        .basicAuth("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                        .header("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
            }

            int statusCode = request.code();
            InputStream responseStream = request.stream();

            response = JsonParser.getInstance().fromJson(responseStream, JoinRoomResponse.class);

        } catch (MalformedURLException e) {
            LogUtil.LOGE(TAG, e, "Malformed URL");
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "IO");
            throw e;
        }

        return response;

    }

    /**
     * Posts a bid for lotId in auctionId, stamped with the local time shifted by offsetMillis;
     * offIncrement goes into the request body unchanged.
     */
    public final LiveBidResponse placeBid(String lotId, String auctionId, BigDecimal bidValue, long offsetMillis, boolean offIncrement)
            throws ServerException, IOException, JsonParser.JsonParsingException {
        String url = baseUrl.url + "/v1/auctions/" + auctionId + "/bids";

        String authToken = AuthController.getInstance().getAuthToken();

        LiveBidResponse response = null;

        try {

            RawHttpRequest request = new RawHttpRequest(httpClient, url);

            Date timestamp = new Date();
            // Example: an offsetMillis of 460 moves a local time of 1000000 ms to 1000460 ms
            // before formatting.
            timestamp.setTime(timestamp.getTime() + offsetMillis);

            String timestampFormatted = dateFormat.formatWithMilliseconds(timestamp);
            BidRequest bidRequest = new BidRequest(lotId, bidValue, timestampFormatted, offIncrement);

            String body = JsonParser.getInstance().toJson(bidRequest);

            long requestStart = System.currentTimeMillis();

            // The body is declared as UTF-8 JSON in the content type and sent after the headers
            // are set.
            request.post()
                    .acceptsJson()
                    .bearerToken(authToken)
                    .contentType("application/json", "UTF-8")
                    .header("Accept-Language", Locale.getDefault().toString().replace('_', '-'))
                    .send(body);

            int statusCode = request.code();
            InputStream responseStream = request.stream();

            response = JsonParser.getInstance().fromJson(responseStream, LiveBidResponse.class);

            // An error in the parsed body is raised as a ServerException rather than returned.
            if (response.hasError()) {
                throw ServerException.createInstance(response.getError());
            }
        } catch (MalformedURLException e) {
            LogUtil.LOGE(TAG, e, "Malformed URL");
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "IO");
            throw e;
        }

        return response;

    }

}
