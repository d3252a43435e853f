/*
 * Holds one auction's summary as read from server JSON fields. It passes between Android
 * components by writing each field after the ItemEntry fields in a fixed order, which the Parcel
 * constructor reads back in the same order. Times are kept as server strings and parsed on every
 * call through ServerDateFormat. The end time is the start plus the duration parsed by
 * DurationUtils, and the status checks compare these times with the current clock. The bid table
 * and the default buyer's premium are kept as Gson JSON trees and turned into sorted maps when
 * they are needed: the bid table for display and the premium for the premium bid calculation.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.svc.Metal;
import com.fentazo.auctions.util.ComparatorStringWithNumbers;
import com.fentazo.auctions.util.DurationUtils;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ServerDateFormat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class AuctionSummaryEntry extends ItemEntry implements Parcelable {
    protected static final String PUB_STATUS_CALENDAR_ONLY = "calendar_only";
    protected static final String PUB_STATUS_FULL = "full";
    protected static final String PUB_STATUS_HEADER_ONLY = "header_only";
    protected static final String PUB_STATUS_NONE = "none";
    protected List<Metal> auction_spot_prices;
    private static final String TAG = AuctionSummaryEntry.class.getSimpleName();
    protected String time_start;
    protected String duration;
    protected String auction_code;
    protected String auction_type;
    protected String title;
    protected String cover_thumbnail;
    protected String location_name;
    protected String location_description;
    protected int lot_count;
    protected int sold_lot_count;
    protected String total_sold_value;
    protected String truncated_description;
    protected String viewing_information;
    protected String lot_url;
    protected String publication_status;
    protected String realtime_server_url;
    /**
     * This field is not written to the parcel, so it is null after unparceling until
     * setRegistrationEntry is called.
     */
    protected RegistrationEntry _registrationEntry;
    protected String currency_code;
    /**
     * A JSON object that maps each key to a list of strings. getBidTable reads it back as entries
     * sorted by key.
     */
    protected JsonElement bid_table;
    protected String timezone;
    /**
     * A JSON object that maps price thresholds to rate strings, used by
     * getPremiumBidValueFromPrice.
     */
    protected JsonElement default_buyers_premium;
    /**
     * Parsed as a BigDecimal in getPremiumBidValueFromPrice, so it must hold numeric text whenever
     * a premium table exists.
     */
    protected String minimum_buyers_premium;
    protected String time_start_live_auction;
    protected String time_start_proxy_bidding;
    protected String effective_end_time;
    protected String contact_notes;
    protected String contact_condition_report_email;
    protected boolean percentage_bidding;
    
    
    /**
     * Android uses this to rebuild an entry through the Parcel constructor, or to size an array of
     * entries.
     */
    public final static Creator<AuctionSummaryEntry> CREATOR = new Creator<AuctionSummaryEntry>() {
        @Override
        public AuctionSummaryEntry createFromParcel(Parcel in) {
            return new AuctionSummaryEntry(in);
        }

        @Override
        public AuctionSummaryEntry[] newArray(int size) {
            return new AuctionSummaryEntry[size];
        }
    };

    public AuctionSummaryEntry() {
    }

    /**
     * Every read here must match the write order in writeToParcel, and super(in) must come first.
     * A field added to one method must be added at the same position in the other.
     */
    public AuctionSummaryEntry(Parcel in) {
        super(in);

        time_start = in.readString();
        duration = in.readString();
        auction_code = in.readString();
        auction_type = in.readString();
        title = in.readString();
        cover_thumbnail = in.readString();
        location_name = in.readString();
        location_description = in.readString();
        lot_count = in.readInt();
        sold_lot_count = in.readInt();
        total_sold_value = in.readString();
        truncated_description = in.readString();
        viewing_information = in.readString();
        lot_url = in.readString();
        publication_status = in.readString();
        realtime_server_url = in.readString();
        currency_code = in.readString();

        // re-parse into JsonObject
        String json = (String) in.readValue(AuctionSummaryEntry.class.getClassLoader());
        // writeToParcel stores the table with writeValue as a String or as null. Only a JSON
        // object is kept, so any other form leaves bid_table null.
        if (json != null) {
            JsonElement jsonElement = new JsonParser().parse(json);
            if (jsonElement != null && jsonElement instanceof JsonObject) {
                this.bid_table = jsonElement;
            }
        }

        timezone = in.readString();

        // re-parse into JsonObject
        json = in.readString();
        // A JsonNull premium is written as its text "null". That text is skipped here, so the
        // field stays null and getDefaultBuyersPremiumAsMap returns null.
        if (json != null && !"null".equals(json)) {
            JsonElement jsonElement = new JsonParser().parse(json);
            if (jsonElement != null && jsonElement instanceof JsonObject) {
                this.default_buyers_premium = new Gson().fromJson(json, JsonObject.class);
            }
        }

        minimum_buyers_premium = in.readString();
        time_start_live_auction = in.readString();
        time_start_proxy_bidding = in.readString();
        contact_notes = in.readString();
        contact_condition_report_email = in.readString();

        // One byte: 1 means true, matching the writeByte in writeToParcel.
        percentage_bidding = in.readByte() == 1;
        
        // A fresh list is passed so readList fills an empty list. After unparceling the field is
        // therefore a list, possibly empty.
        auction_spot_prices = new ArrayList<Metal>();
        in.readList(auction_spot_prices, Metal.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ItemEntry fields go first because the Parcel constructor calls super(in) before
        // reading the fields of this class.
        super.writeToParcel(dest, flags);

        dest.writeString(time_start);
        dest.writeString(duration);
        dest.writeString(auction_code);
        dest.writeString(auction_type);
        dest.writeString(title);
        dest.writeString(cover_thumbnail);
        dest.writeString(location_name);
        dest.writeString(location_description);
        dest.writeInt(lot_count);
        dest.writeInt(sold_lot_count);
        dest.writeString(total_sold_value);
        dest.writeString(truncated_description);
        dest.writeString(viewing_information);
        dest.writeString(lot_url);
        dest.writeString(publication_status);
        dest.writeString(realtime_server_url);
        dest.writeString(currency_code);
        // Only a JSON object table is written as text. Anything else is written as null, so the
        // reader leaves bid_table null.
        if (bid_table != null && bid_table instanceof JsonObject) {
            dest.writeValue(bid_table.toString());

        } else {
            dest.writeValue(null);
        }
        dest.writeString(timezone);
        dest.writeString(default_buyers_premium != null ? default_buyers_premium.toString() : null);
        dest.writeString(minimum_buyers_premium);
        dest.writeString(time_start_live_auction);
        dest.writeString(time_start_proxy_bidding);
        dest.writeString(contact_notes);
        dest.writeString(contact_condition_report_email);

        dest.writeByte((byte) (percentage_bidding ? 1 : 0));
        
        dest.writeList(auction_spot_prices);
    }

    /**
     * time_start is parsed again on every call. Methods such as isUpcoming call this more than
     * once.
     */
    public Date getStartTime() {
        ServerDateFormat sdf = new ServerDateFormat();
        Date dt = sdf.parse(time_start);
        LogUtil.LOGD(TAG, "getStartTime(): " + dt.toString());
        return dt;
    }

    public String getStartTimeString() {
        return time_start;
    }

    /**
     * A duration that fails to parse counts as 0, so the end time then equals the start time.
     */
    public Date getEndTime() {
        Date dt = new Date(getStartTime().getTime() + getDurationInMillis());
        LogUtil.LOGD(TAG, "getEndTime(): " + dt.toString());
        return dt;
    }

    /**
     * Any exception from DurationUtils is caught and logged, and 0 is returned.
     */
    public long getDurationInMillis() {
        long millis = 0l;
        try {
            millis = DurationUtils.getDurationInMillis(duration);
        } catch (Exception ex) {
            LogUtil.LOGW(TAG, "Failed to parse duration field");
        }

        LogUtil.LOGD(TAG, "getDurationInMillis(): " + millis);
        return millis;
    }

    public String getDuration() {
        return this.duration;
    }

    /**
     * This goes negative once the end has passed. Example: start at 10:00, duration of 2h, now
     * 11:30 gives 1,800,000 ms.
     */
    public long getTimeLeftInMillis() {
        return getStartTime().getTime() + getDurationInMillis() - new Date().getTime();
    }

    /**
     * This needs time_start_live_auction to be set, because getLiveAuctionStartTime returns null
     * when it is not.
     */
    public long getTimeLeftInMillisForTimeThenLiveAuction() {
        return getLiveAuctionStartTime().getTime() - new Date().getTime();
    }

    /**
     * True while the start lies ahead, or while now falls strictly between start and end. Once the
     * end has passed it returns false.
     */
    public boolean isUpcoming() {
        Date startTime = getStartTime();
        Date endTime = new Date(getStartTime().getTime() + getDurationInMillis());

        Date now = new Date();
        if (startTime.after(now)) {
            return true;
        } else if ((now.after(startTime)) && now.before(endTime)) {
            return true;
        }
        return false;
    }

    public String getAuctionCode() {
        return auction_code;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverThumbnailUrl() {
        return cover_thumbnail;
    }

    public String getLocationName() {
        return location_name;
    }

    public String getLocationDescription() {
        return location_description;
    }

    public int getLotCount() {
        return lot_count;
    }

    public int getSoldLotCount() {
        return sold_lot_count;
    }

    /**
     * Pairs the sold total, kept as text, with the auction's currency code.
     */
    public CurrencyValue getTotalSoldValue() {
        return new CurrencyValue(total_sold_value, currency_code);
    }

    public String getTruncatedDescription() {
        return truncated_description;
    }

    public String getViewingInformation() {
        return viewing_information;
    }

    public String getLotUrl() {
        return lot_url;
    }

    public String getPublicationStatus() {
        return publication_status;
    }

    /**
     * True only for the "calendar_only" publication status.
     */
    public boolean isCalendarOnly() {
        return PUB_STATUS_CALENDAR_ONLY.equals(publication_status);
    }

    public String getRealtimeServerUrl() {
        return realtime_server_url;
    }

    public RegistrationEntry getRegistrationEntry() {
        return _registrationEntry;
    }

    public void setRegistrationEntry(RegistrationEntry registrationEntry) {
        this._registrationEntry = registrationEntry;
    }

    public String getCurrencyCode() {
        return currency_code;
    }

    /**
     * Auction types are matched as exact strings: "timed" here, "timed_then_live" and "live"
     * below.
     */
    public boolean isTimedAuction() {
        boolean isTimedAuction = "timed".equals(auction_type);
        LogUtil.LOGD(TAG, "isTimedAuction(): " + isTimedAuction);
        return isTimedAuction;
    }

    public boolean isTimedThenLiveAuction() {
        boolean isTimedThenLiveAuction = "timed_then_live".equals(auction_type);
        LogUtil.LOGD(TAG, "isTimedThenLiveAuction(): " + isTimedThenLiveAuction);
        return isTimedThenLiveAuction;
    }

    public boolean isLiveAuction() {
        return "live".equals(auction_type);
    }

    public boolean isStarted() {
        Date now = new Date();
        return getStartTime().before(now);
    }

    /**
     * False for any type other than timed_then_live, and false when no live start time is set.
     */
    public boolean isStartedLive() {
        if (isTimedThenLiveAuction() && getLiveAuctionStartTime() != null) {
            Date now = new Date();
            return getLiveAuctionStartTime().before(now);
        }
        return false;
    }

    /**
     * Returns null when there is no table. Entries keep the key order of the sorted map built by
     * getBidTableAsMap.
     */
    public BidTableEntry[] getBidTable() {
        Map<String, List<String>> map = getBidTableAsMap();
        if (map == null)
            return null;

        BidTableEntry[] bidTable = new BidTableEntry[map.size()];
        int index = 0;
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            bidTable[index++] = new BidTableEntry(entry.getKey(), entry.getValue());
        }
        return bidTable;
    }

    /**
     * Compare auction's end date with the current date and returns if the auction is closed.
     *
     * @return true if this auction end date is earlier than the current one.
     */
    public boolean isAuctionClosed() {
        boolean isAuctionClosed = getEndTime().before(new Date());
        LogUtil.LOGD(TAG, "isAuctionClosed(): " + isAuctionClosed);
        return isAuctionClosed;
    }

    /**
     * Determine if both dates are the same day.
     *
     * @return true: both dates are the same day | false: dates are different
     */
    public boolean isTheSameDay() {
        // Calendar.getInstance uses the device's default time zone, so the day is judged in local
        // time, not by the timezone field.
        Calendar start = Calendar.getInstance();
        start.setTime(getStartTime());

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(getStartTime().getTime() + getDurationInMillis());

        return start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR);
    }

    private Map<String, List<String>> getBidTableAsMap() {
        // Returns null when bid_table is null or a JsonNull instance.
        if (bid_table == null || bid_table instanceof JsonNull) {
            return null;
        }

        // Gson reads the tree's text into a plain map. The TreeMap then orders the keys with
        // ComparatorStringWithNumbers.
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, List<String>>>() {
        }.getType();
        Map<String, List<String>> map = gson.fromJson(bid_table.toString(), type);
        Map<String, List<String>> sortedMap = new TreeMap<String, List<String>>(new ComparatorStringWithNumbers());
        sortedMap.putAll(map);
        return sortedMap;
    }

    /**
     * Returns null when no premium is set. Both thresholds and rates stay as strings.
     */
    private Map<String, String> getDefaultBuyersPremiumAsMap() {
        if (default_buyers_premium == null) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return gson.fromJson(default_buyers_premium.toString(), type);
    }

    public String getTimezone() {
        return timezone;
    }

    public String getProxyBiddingStartTimeString() {
        return time_start_proxy_bidding;

    }

    /**
     * Returns null when no proxy start time is set.
     */
    public Date getProxyBiddingStartTime() {
        if (time_start_proxy_bidding == null) {
            return null;
        }

        return new ServerDateFormat().parse(time_start_proxy_bidding);
    }

    /**
     * The null check runs first, so parsing is never reached when the time is unset.
     */
    public boolean isProxyBiddingAvailable() {
        return (time_start_proxy_bidding != null) && getProxyBiddingStartTime().before(new Date());
    }

    public Date getLiveAuctionStartTime() {
        if (time_start_live_auction == null) {
            return null;
        }

        return new ServerDateFormat().parse(time_start_live_auction);
    }

    /**
     * Keys of the premium table are thresholds and values are rates. The highest key below the
     * price supplies the rate. The result is the larger of price plus
     * minimum_buyers_premium and price plus rate times price, worked in decimals. Example: keys
     * "0"→"0.25", "1000"→"0.2", minimum "10", price "500": key "0" is picked, max(510, 625) gives
     * "625.00".
     */
    public String getPremiumBidValueFromPrice(String valueAsString) {

        // With no premium table, or an empty one, the price is returned unchanged.
        Map<String, String> defaultBuyersPremiumAsMap = getDefaultBuyersPremiumAsMap();
        if (defaultBuyersPremiumAsMap == null || defaultBuyersPremiumAsMap.size() == 0) {
            return valueAsString;
        }

        // Ordered by value, so "200" comes before "1000".
        SortedSet<String> keys = new TreeSet<String>(new ComparatorStringWithNumbers());
        keys.addAll(defaultBuyersPremiumAsMap.keySet());
        // valueAsString must be numeric text, or the BigDecimal constructor throws
        // NumberFormatException.
        BigDecimal value = new BigDecimal(valueAsString);
        String closerKey = null;
        // Keys come in ascending order and each smaller key overwrites the one before, so the loop
        // ends on the largest key strictly below the price. Example: keys "0" and "1000" with a
        // price of 1000 pick "0".
        for (String key : keys) {
            BigDecimal keyAsBigDecimal = new BigDecimal(key);
            if (keyAsBigDecimal.compareTo(value) < 0) {
                closerKey = key;
            }
        }

        // No key lies below the price, for example a price of 0 with a lowest key of "0", so the
        // price is returned unchanged.
        if (closerKey == null) {
            return valueAsString;
        } else {
            String partialValue = defaultBuyersPremiumAsMap.get(closerKey);
            BigDecimal partialBidValue = new BigDecimal(partialValue);

            /**
             * Compare to see which between the minimum increase is greater.
             */
            BigDecimal minimumBuyersPremiumBigDecimal = new BigDecimal(minimum_buyers_premium);
            // minimum_buyers_premium must hold numeric text here. Decimals keep every cent of any
            // price.
            BigDecimal priceAddMinimumIncrease = minimumBuyersPremiumBigDecimal.add(value);
            // Price plus the rate times the price. Example: 500 + 0.25 × 500 = 625.00.
            BigDecimal percentageIncrease = value.add(partialBidValue.multiply(value));
            BigDecimal premiumIncrease = priceAddMinimumIncrease.max(percentageIncrease);
            // Plain form, never exponent form: 12345678.91 at 0.2 gives "14814814.692".
            return premiumIncrease.toPlainString();
        }
    }

    public String getContactNotes() {
        return contact_notes;
    }

    public String getContactConditionReportEmail() {
        return contact_condition_report_email;
    }

    public boolean isPercentageBidding() {
        return percentage_bidding;
    }

    /**
     * Returns the field itself, so a caller's changes to the list show in this entry.
     */
    public List<Metal> getSpotPrices() {
        return auction_spot_prices;

    }

    /**
     * Handles both a null list and an empty one.
     */
    public boolean hasSpotPrices() {
        return auction_spot_prices != null && !auction_spot_prices.isEmpty();
    }

}
