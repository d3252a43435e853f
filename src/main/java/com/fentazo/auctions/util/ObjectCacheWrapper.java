/*
 * Wraps the Reservoir disk cache so that storing and reading objects by key never throws. The
 * constructor initialises Reservoir with the given size. `put` and `get` then reach it through
 * static calls, so every instance shares one cache. An IOException from Reservoir becomes false
 * from `put` and `exists`, or null from `get`.
 */
package com.fentazo.auctions.util;

import android.content.Context;

import com.anupcowkur.reservoir.Reservoir;

import java.io.IOException;
import java.lang.reflect.Type;

public class ObjectCacheWrapper {

    public ObjectCacheWrapper(Context context, int cacheSize) throws IOException {
        try {
            Reservoir.init(context, cacheSize);
        } catch (IOException e) {
            //TODO Handle Exception occurs while creating Cache
        }
    }

    /**
     * Returns false only when Reservoir.put throws IOException. In every other case it returns
     * true.
     */
    public boolean put(String key, Object object, int dateFormatMode, boolean enableCaching) {
        try {
            Reservoir.put(key, object);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads through the generic Type token, so collection types can be restored. If the read
     * throws IOException, the result is null.
     */
    public Object get(String key, Class type, Type token) {
        Object object = null;
        try {
            object = Reservoir.get(key, token);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    public boolean put(String key, Object object) {
        try {
            Reservoir.put(key, object);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True only when the key reads back as classOfT and the value is non-null. A failed read gives
     * false.
     */
    public <T> boolean exists(String key, Class<T> classOfT) {
        Object object = null;
        try {
            object = Reservoir.get(key, classOfT);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return object != null;
    }
}
