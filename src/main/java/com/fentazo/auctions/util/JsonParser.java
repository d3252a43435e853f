/*
 * Provides one shared Gson set up with app-specific adapters for dates, real-time messages, card
 * update requests and saved searches. The same instance is exposed as a Retrofit converter
 * factory, so network bodies and manual parses follow the same rules. The instance is created on
 * the first getInstance call. Parse methods wrap JsonSyntaxException in the unchecked
 * JsonParsingException, and other Gson errors pass through unchanged.
 */
package com.fentazo.auctions.util;

import android.util.Log;

import com.fentazo.auctions.svc.CardUpdateRequestSerrializer;
import com.fentazo.auctions.svc.RTMessageDeserializer;
import com.fentazo.auctions.svc.SavedSearchTypeAdapter;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Date;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Json parser on top of Gson library.
 *
 */

public final class JsonParser {

    public static final String TAG = JsonParser.class.getSimpleName();

    private static JsonParser sInstance;

    private Gson mGson;
    private GsonConverterFactory mGsonConverterFactory;

    public static JsonParser getInstance() {
        if (sInstance == null) {
            sInstance = new JsonParser();
        }
        return sInstance;
    }

    private JsonParser() {
        Log.i(TAG, "Initializing instance...");
        // Each adapter replaces Gson's default handling only for the exact registered type, not
        // for its subclasses.
        final GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, new ServerDateJsonDeserializer())
                .registerTypeAdapter(RTMessage.class, new RTMessageDeserializer(false))
                .registerTypeAdapter(EditCreditCardRequest.class, new CardUpdateRequestSerrializer())
                .registerTypeAdapter(SavedSearchEntry.class, new SavedSearchTypeAdapter());

        mGson = gsonBuilder.create();
        mGsonConverterFactory = GsonConverterFactory.create(mGson);
    }

    public final <T> T parse(final String json, final Class<T> classOfT) throws JsonParsingException {
        try {
            // Gson returns null for null or empty input instead of throwing.
            return mGson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            throw new JsonParsingException(e);
        }
    }

    public final String toJson(final Object object) {
        return mGson.toJson(object);
    }

    public final <T> T fromJson(final InputStream is, final Class<T> clazz) throws JsonParsingException {
        try {
            // The reader uses the platform default charset, and neither the reader nor the stream
            // is closed here; the caller owns the stream.
            return mGson.fromJson(new InputStreamReader(is), clazz);
        } catch (JsonSyntaxException e) {
            throw new JsonParsingException(e);
        }
    }

    /**
     * The Type overload allows generic targets, such as a List of a given element type, which a
     * Class cannot express.
     */
    public final Object fromJson(InputStreamReader reader, Type type) throws JsonParsingException {
        try {
            return mGson.fromJson(reader, type);
        } catch (JsonSyntaxException e) {
            throw new JsonParsingException(e);
        }
    }

    public final Object fromJson(final String json, final Class<?> classType) throws JsonParsingException {
        try {
            return mGson.fromJson(json, classType);
        } catch (JsonSyntaxException e) {
            throw new JsonParsingException(e);
        }
    }

    public final GsonConverterFactory getGsonConverterFactory() {
        return mGsonConverterFactory;
    }

    /**
     * Unchecked, so callers are not forced to catch it even though the parse methods declare it.
     */
    public static class JsonParsingException extends RuntimeException {

        private static final long serialVersionUID = -5856192274333468446L;

        protected JsonParsingException(JsonSyntaxException cause) {
            super(cause);
        }

        /**
         * The cast always holds because the only constructor accepts a JsonSyntaxException.
         */
        @Override
        public JsonSyntaxException getCause() {
            return (JsonSyntaxException) super.getCause();
        }
    }
}
