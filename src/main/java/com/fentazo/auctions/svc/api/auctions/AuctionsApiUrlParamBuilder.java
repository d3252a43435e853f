/*
 * Turns a base URL and a set of named values into a request URL with a URL-encoded query string.
 * Parameters collect in an insertion-ordered map, either from addParameter and orderBy or, with
 * the two-argument constructor, parsed from an existing query. build reads the map without
 * changing it, so it can be called any number of times, with more parameters added between calls.
 * getParamsAsMap hands the same parameters out as a separate map.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds query parameters to an API URL. Parameters keep the order they were added in; adding a
 * name again replaces its value.
 */
public class AuctionsApiUrlParamBuilder {

    private static final String ENCODING = "UTF-8";
    private static final String PARAM_ORDER_BY = "order_by";
    private static final String PARAM_ORDER = "order";

    private final String mUrl;
    /**
     * Insertion order is the order in build's output; putting an existing key again keeps that
     * key's first position and replaces only its value.
     */
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    /**
     * The URL keeps any query it already has; build() appends after it.
     */
    public AuctionsApiUrlParamBuilder(String url) {
        mUrl = url;
    }

    /**
     * With readUrlParams, the query already on the URL is read into the parameters (and so into
     * getParamsAsMap), and build() writes it again from there.
     * Example: ("http://h/a/?q=x", true) then addParameter("q", "y") builds "http://h/a/?q=y".
     */
    public AuctionsApiUrlParamBuilder(String url, boolean readUrlParams) {
        int queryStart = url.indexOf('?');
        // With readUrlParams false, any query stays inside mUrl, and build then joins with '&'.
        if (!readUrlParams || queryStart < 0) {
            mUrl = url;
            return;
        }
        mUrl = url.substring(0, queryStart);
        // Empty pieces, as from "a=1&&b=2" or a trailing '&', are skipped. A piece without '='
        // becomes a name with an empty value. Names and values are decoded, so '+' turns into a
        // space. A repeated name keeps its last value.
        for (String pair : url.substring(queryStart + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            mParams.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    public AuctionsApiUrlParamBuilder addParameter(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    /**
     * Sets order_by to the field's label and order to "asc" or "desc".
     */
    public AuctionsApiUrlParamBuilder orderBy(OrderByField field, OrderValue value) {
        addParameter(PARAM_ORDER_BY, field.toString());
        return addParameter(PARAM_ORDER, value.toString());
    }

    /**
     * Names and values are URL-encoded, so "extended_end_time+lot_number" is sent as
     * "extended_end_time%2Blot_number".
     */
    public String build() {
        StringBuilder url = new StringBuilder(mUrl);
        // If mUrl already holds a '?', the first added parameter is joined with '&' instead.
        char separator = mUrl.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    /**
     * A copy: changing it does not change this builder.
     */
    public HashMap<String, String> getParamsAsMap() {
        return new HashMap<>(mParams);
    }

    private static String encode(String s) {
        try {
            // A null value is sent as empty, giving "name=".
            return URLEncoder.encode(s == null ? "" : s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
