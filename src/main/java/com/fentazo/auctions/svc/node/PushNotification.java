/*
 * Carries one push message as four strings: event type, affected row id, title and message. An
 * instance is built either from a Bundle, looking up each field by its key name, or from a Parcel.
 * writeToParcel emits the same four fields in the order the Parcel constructor reads them, so the
 * two must change together. The MSG_ constants name event_type values, and isBroadcastMessage
 * tests only event_type.
 */
package com.fentazo.auctions.svc.node;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PushNotification implements Parcelable {

    protected String event_type;//" : "auction_reg_approved",
    protected String affected_row_id;//" : "5"
    protected String title;
    protected String message;

    public static String ARG_NOTIFICATION = "extra_notification";

    /**
     * Each key the Bundle lacks leaves its field null, since Bundle.getString returns null for
     * absent keys.
     */
    public PushNotification(Bundle b) {
        this.event_type = b.getString("event_type");
        this.affected_row_id = b.getString("affected_row_id");
        this.title = b.getString("title");
        this.message = b.getString("message");
    }

    /**
     * Reads in the exact order writeToParcel writes: event_type, affected_row_id, title, message.
     */
    public PushNotification(Parcel in) {
        event_type = in.readString();
        affected_row_id = in.readString();
        title = in.readString();
        message = in.readString();
    }

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event_type);
        dest.writeString(affected_row_id);
        dest.writeString(title);
        dest.writeString(message);
    }

    // DATA ACCESSORS
    public String getEventType() {
        return event_type;
    }

    public String getAffectedRowId() {
        return affected_row_id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * These are possible event_type strings; the first matches the sample value noted beside the
     * event_type field.
     */
    public static String MSG_AUCTION_REG_APPROVED = "auction_reg_approved";
    public static String MSG_AUCTION_LOT_ABSENTEE_BID = "auction_lot_absentee_bid";
    public static String MSG_AUCTION_LOT_WON = "auction_lot_won";
    public static String MSG_AUCTION_LOT_LOST = "auction_lot_lost";
    public static String MSG_AUCTION_BEGINS = "auction_begins";
    public static String MSG_OUTBID_NOTIFICATION = "timed_auction_outbid";

    public static String MSG_NEW_UPCOMING_EVENT = "new_upcoming_event";
    public static String MSG_WATCHED_ITEM_UPCOMING = "watched_item_upcoming";
    public static String MSG_WATCHED_LOT_ON_SALE_SOON = "watched_lot_on_sale_soon";

    /**
     * Broadcast messages which are related to event_type, NOT affected_row_id.
     */
    public boolean isBroadcastMessage() {
        // True for any non-empty event_type, whatever affected_row_id holds; a null or ""
        // event_type gives false.
        return event_type != null && !TextUtils.isEmpty(event_type);
    }
}
