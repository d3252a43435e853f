/*
 * Collects string request parameters in a map and hands them out either as that map or as a list
 * of Apache NameValuePair objects. It is Parcelable and writes a count followed by alternating
 * name and value strings, which the Parcel constructor reads back in the same order.
 */
package com.fentazo.auctions.svc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParameterBuilder implements Parcelable {
    public static final Creator<HttpParameterBuilder> CREATOR = new Creator() {
        @Override
        public final HttpParameterBuilder[] newArray(int size) {
            return new HttpParameterBuilder[size];
        }

        @Override
        public final HttpParameterBuilder createFromParcel(Parcel source) {
            return new HttpParameterBuilder(source);
        }
    };
    private static final String PARAM_SEARCH = "q";
    private final Map<String, String> mParams;

    public HttpParameterBuilder() {
        mParams = new HashMap<String, String>();
    }

    /**
     * Reads the layout that writeToParcel produces, with the count first and then each name
     * followed by its value. A name repeated in the parcel keeps its last value.
     */
    public HttpParameterBuilder(Parcel src) {
        final int count = src.readInt();
        mParams = new HashMap<String, String>(count);
        for (int i = 0; i < count; i++) {
            mParams.put(src.readString(), src.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mParams.size());
        // Pairs come out in HashMap iteration order, which is unrelated to the order of the put
        // calls.
        for (String name : mParams.keySet()) {
            dest.writeString(name);
            dest.writeString(mParams.get(name));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void put(String name, String value) {
        mParams.put(name, value);
    }

    /**
     * Stores the search text under the key "q"; a second call replaces the earlier value.
     */
    public void setSearchString(String searchString) {
        put(PARAM_SEARCH, searchString);
    }

    /**
     * Returns the live map, so a caller's changes to it change this builder too.
     */
    public Map<String, String> toMap() {
        return mParams;
    }

    /**
     * Builds a fresh list on each call, in HashMap iteration order.
     */
    public List<NameValuePair> toNameValuePair() {
        List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
        for (String name : mParams.keySet()) {
            nvPairs.add(new BasicNameValuePair(name, mParams.get(name)));
        }
        return nvPairs;
    }
}
