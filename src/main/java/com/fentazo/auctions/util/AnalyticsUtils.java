/*
 * Sends screen views and events to Google Analytics and, when the tenant build rules enable it, to
 * Firebase Analytics, through one process-wide instance. init creates that instance once and
 * getInstance throws until it has run. trackView and the five-argument trackEvent are the only
 * methods that reach the backends. The registration, consignment, calendar, sale, lot and artist
 * methods each fix a category, action and label and pass them to the four-argument trackEvent. The
 * Google Analytics side is skipped when no key was configured, and the Firebase side runs only
 * while the tenant rule is on.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsUtils {
    public static final String TAG = "AnalyticsUtils";

    public static final String ACTION_VIEW = "View";
    public static final String ACTION_BUTTON_CLICK = "ButtonClick";
    public static final String ACTION_ITEM_DETAILS = "ItemDetails";
    /**
     * Carries the same string as ACTION_ITEM_DETAILS, so events sent with either action are
     * recorded under one action name.
     */
    public static final String ACTION_AUCTION_DETAILS = "ItemDetails";
    public static final String ACTION_CONSIGNMENT = "Consignment";
    public static final String ACTION_API_EVENT = "APIEvent";
    public static final String ACTION_USER_EVENT = "UserEvent";
    public static final String ACTION_ADD_TO_CALENDAR = "AddToCalendar";
    public static final String ACTION_NAV_MENU = "NavigationMenu";
    public static final String ACTION_LIVE_ROOM = "LiveRoom";
    public static final String ACTION_ACTIONBAR = "ActionBar";
    public static final String ACTION_SHARE_CLICK = "ShareClick";

    /**
     * Passed as the category argument of trackEvent. In Firebase it becomes the item category
     * parameter.
     */
    public static final String CATEGORY_APP = "App";
    public static final String CATEGORY_API = "API";
    public static final String CATEGORY_AUCTION_EVENT = "AuctionEvent";
    public static final String CATEGORY_USER_ACTION = "UserAction";
    public static final String CATEGORY_UI = "UI";

    public static final String PROPERTY_USER_TYPE = "userType";
    /**
     * trackRegistration compares the user type with this value to pick the Facebook label. Any
     * other value, including null, yields the email label.
     */
    public static final String PROPERTY_REGISTRATION_FACEBOOK_USER = "facebook";
    public static final String PROPERTY_REGISTRATION_GENERIC_USER = "email";

    private static final String PROPERTY_PLATFORM_ANDROID = "android";
    private static final String PROPERTY_DATE_REGISTRATION = "dateRegistration";
    private static final String PROPERTY_PLATFORM = "platform";

    /**
     * Assigned only by init and never cleared afterwards.
     */
    private static AnalyticsUtils sInstance;
    private Tracker tracker;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Callers must run init first, or this throws UnsupportedOperationException instead of
     * returning null.
     */
    public static AnalyticsUtils getInstance() {
        if (sInstance == null)
            throw new UnsupportedOperationException("You must call init() before requesting an instance!");
        return sInstance;
    }

    /**
     * The Google Analytics key comes from the branding configuration. A null key leaves tracker
     * null, which turns off every Google Analytics call in this class. setDryRun(false) makes the
     * library actually send hits rather than only log them.
     */
    private  AnalyticsUtils(Context context) {

        String googleAnalyticsKey =
            BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getGoogleAnalyticsKey();
        if (TenantBuildRules.getInstance().isUsingFirebaseAnalytics()) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        if (googleAnalyticsKey != null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
            tracker = analytics.getTracker("client", googleAnalyticsKey);
            analytics.setDryRun(false);

        }
    }

    /**
     * Only the first call builds the instance. Later calls, even with another context, leave it
     * unchanged.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils(context);

        }

    }

    public final void activityStarts(Activity activity) {
    }

    public final void activityStops(Activity activity) {
    }

    public final void trackView(String view) {

        // "&cd" is the Google Analytics screen-name parameter, sent here on an app-view hit. A
        // null view sends nothing.
        if (tracker != null) {
            if (view != null) {
                tracker.send(MapBuilder.createAppView().set("&cd", view).build());
            }
        }
        // Firebase receives the screen name only when one is given, and no activity is passed.
        if (view != null && TenantBuildRules.getInstance().isUsingFirebaseAnalytics()) {
            firebaseAnalytics.setCurrentScreen(null, view, null);
        }
    }


    /**
     * Passes a null view, so no Firebase screen is set for the event.
     */
    public final void trackEvent(String category, String action, String label, Long value) {

        trackEvent(null, category, action, label, value);

    }

    public final void trackEvent(String view, String category, String action, String label, Long value) {

        if (tracker != null) {
            // Tracker.set stores the screen name on the tracker, so it applies to this hit and to
            // later ones until it is set again. The four-argument overload sets it to null.
            tracker.set("&cd", view);
            tracker.send(MapBuilder.createEvent(category, action, label, value).build());
        }
        // Every event is logged to Firebase as SELECT_CONTENT: the action goes to the item
        // location id, the label to the item name and the category to the item category. The value
        // argument is not forwarded to Firebase.
        if (TenantBuildRules.getInstance().isUsingFirebaseAnalytics()) {
            if (view != null) {
                firebaseAnalytics.setCurrentScreen(null, view, null);
            }
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_LOCATION_ID, action);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }


    public final void trackRegistration(String userType) {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_DATE_REGISTRATION, new Date());
            customDimension.put(PROPERTY_USER_TYPE, userType);
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
        } catch (JSONException e) {
            // NOP
        }
        // Example: userType "facebook" sends the label RegisterViaFacebook, while "email" or null
        // sends RegisterViaEmail. Both use the App category, the UserEvent action and no value.
        trackEvent(
                CATEGORY_APP,
                ACTION_USER_EVENT,
                PROPERTY_REGISTRATION_FACEBOOK_USER.equals(userType) ? "RegisterViaFacebook" : "RegisterViaEmail",
                null);
    }

    public final void trackConsignment(Integer photos, Integer charCount) {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
            if (photos != null)
                customDimension.put("numOfImages", photos);
            if (charCount != null)
                customDimension.put("descriptionLength", charCount);
        } catch (JSONException e) {
            // NOP
        }
        // Sent as category App, action Consignment and label ConsignItem with no value, so the
        // arguments do not change what either backend receives.
        trackEvent(
                CATEGORY_APP,
                ACTION_CONSIGNMENT,
                "ConsignItem",
                null);
    }

    public final void trackAddToCalendarClickEvent(String eventRowId) {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
            if (eventRowId != null)
                customDimension.put("eventRowId", eventRowId);
        } catch (JSONException e) {
            // NOP
        }
        // Label and value are both null, so only the AuctionEvent category and the AddToCalendar
        // action identify this event.
        trackEvent(
                CATEGORY_AUCTION_EVENT,
                ACTION_ADD_TO_CALENDAR,
                null,
                null);
    }

    public final void trackBrowseUpcomingSaleEvent(String eventRowId) {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
            if (eventRowId != null)
                customDimension.put("eventRowId", eventRowId);
        } catch (JSONException e) {
            // NOP
        }
        // Uses the View action under the AuctionEvent category with a null label.
        trackEvent(
                CATEGORY_AUCTION_EVENT,
                ACTION_VIEW,
                null,
                null);
    }

    public final void trackWatchLotEvent() {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
        } catch (JSONException e) {
            // NOP
        }
        // Watch and unwatch lot events share the UserAction category and the ItemDetails action
        // and differ only by label.
        trackEvent(
                CATEGORY_USER_ACTION,
                ACTION_ITEM_DETAILS,
                "WatchLot",
                null);
    }

    public final void trackUnwatchLotEvent() {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
        } catch (JSONException e) {
            // NOP
        }
        trackEvent(
                CATEGORY_USER_ACTION,
                ACTION_ITEM_DETAILS,
                "UnwatchLot",
                null);
    }

    public final void trackWatchArtistEvent() {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
        } catch (JSONException e) {
            // NOP
        }
        // The watch-artist event uses the fixed ItemDetails action, while the unwatch counterpart
        // below takes its action from the caller.
        trackEvent(
                CATEGORY_USER_ACTION,
                ACTION_ITEM_DETAILS,
                "WatchArtist",
                null);
    }

    public final void trackUnwatchArtistEvent(String label) {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
        } catch (JSONException e) {
            // NOP
        }
        // The caller's label is sent in the action slot, and the fixed text UnwatchArtist is sent
        // as the label.
        trackEvent(
                CATEGORY_USER_ACTION,
                label,
                "UnwatchArtist",
                null);
    }

    public final void trackViewPastSaleEvent(String label) {

        JSONObject customDimension = new JSONObject();
        try {
            customDimension.put(PROPERTY_PLATFORM, PROPERTY_PLATFORM_ANDROID);
        } catch (JSONException e) {
            // NOP
        }

        // As with unwatching an artist, the caller's label fills the action slot and SeePastSale
        // is the label.
        trackEvent(
                CATEGORY_USER_ACTION,
                label,
                "SeePastSale",
                null);
    }
}
