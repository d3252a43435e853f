package com.fentazo.auctions.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fentazo.auctions.ResourceIds;

import java.lang.reflect.Field;
import java.util.Locale;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    /**
     * Get an instance of {@link Resources} translated in target locale
     * leaving currently set locale untouched
     *
     * @param context any {@link Context}
     * @param locale target {@link Locale} of the desired {@link Resources} instance
     * @return an instance of {@link Resources} translated in target {@link Locale}
     */
    @NonNull
    public static Resources getLocalizedResources(Context context, Locale locale) {
        Configuration conf = context.getResources().getConfiguration();
        // Copied so that setting the locale leaves the context's own configuration unchanged.
        conf = new Configuration(conf);
        conf.setLocale(locale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Get the translated version of the 'enKey' string.
     * This looks over all the string resources for the enKey, and then returns
     * the string in the current locale.
     *
     * @param context any {@link Context}
     * @param enKey - the string in English
     * @return null - if it is unable to find the translated key (very brittle method)
     */
    @Nullable
    public static String getTranslatedString(Context context, String enKey) {
        String retVal = null;
        Resources enResources = getLocalizedResources(context, Locale.ENGLISH);

        // Reverse lookup over every public field of StringIds. Each field's English text is
        // compared with enKey, and the first match is returned in the current locale. Cost grows
        // with the number of strings on every call.
        Field[] fields = ResourceIds.StringIds.class.getFields();
        for (Field field : fields) {
            try {
                // For a static field, the argument to get is ignored. Fields that are not ints
                // throw and land in the catch.
                int resId = (int)field.get(field.getType());
                if (enResources.getString(resId).equals(enKey)) {
                    retVal = context.getResources().getString(resId);
                    break;
                }

            } catch (Exception e) {
                // A failing field is logged and skipped, so one bad entry does not end the search.
                LogUtil.LOGE(TAG, e.getLocalizedMessage());
            }
        }
        return retVal;
    }
}
