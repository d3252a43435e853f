/*
 * Keeps the tenant's bid table as raw JSON and turns it into sorted BidTableEntry rows only when
 * asked, so every getBidTable call parses it again. The table crosses Parcels as JSON text, and
 * the Parcel constructor reads the three values in the order writeToParcel writes them.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.ComparatorStringWithNumbers;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tenant's settings: its payment processor, its branding flag and its default bid table.
 */
public class TenantEntry implements Parcelable {

    /**
     * Kept as a JsonElement, so getBidTable can treat both a missing table and a JSON null as no
     * table.
     */
    private JsonElement bid_table;
    private String payment_processor;
    private boolean branding_automation_enabled;

    /**
     * The table's rows sorted by key as AuctionSummaryEntry sorts them; null when there is no table.
     */
    public BidTableEntry[] getBidTable() {
        if (bid_table == null || bid_table.isJsonNull()) {
            return null;
        }
        // A TreeMap keeps keys in the comparator's order; keys the comparator calls equal become
        // one entry, and the values put last win.
        Map<String, List<String>> map = new TreeMap<String, List<String>>(new ComparatorStringWithNumbers());
        // Gson turns the element into a map from key to string list; the TypeToken keeps the
        // generic type that a plain class literal would lose.
        map.putAll(new Gson().<Map<String, List<String>>>fromJson(bid_table, new TypeToken<Map<String, List<String>>>() {
        }.getType()));
        // Sized after putAll, so there is one slot per distinct key.
        BidTableEntry[] bidTable = new BidTableEntry[map.size()];
        int index = 0;
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            // index follows the TreeMap's iteration order, so row 0 holds the first key in sorted
            // order.
            bidTable[index++] = new BidTableEntry(entry.getKey(), entry.getValue());
        }
        return bidTable;
    }

    public String getPaymentProcessor() {
        return payment_processor;
    }

    public boolean isBrandingAutomationEnabled() {
        return branding_automation_enabled;
    }

    /**
     * Reads in the order writeToParcel writes; the table travels as its JSON text.
     */
    protected TenantEntry(Parcel in) {
        String table = in.readString();
        // A null string means no table was written; otherwise the text is parsed back into a
        // JsonElement.
        bid_table = table != null ? JsonParser.parseString(table) : null;
        payment_processor = in.readString();
        // The flag travels as one byte, 1 for true; any other byte reads as false.
        branding_automation_enabled = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bid_table != null ? bid_table.toString() : null);
        dest.writeString(payment_processor);
        dest.writeByte((byte) (branding_automation_enabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TenantEntry> CREATOR = new Creator<TenantEntry>() {
        @Override
        public TenantEntry createFromParcel(Parcel in) {
            return new TenantEntry(in);
        }

        @Override
        public TenantEntry[] newArray(int size) {
            return new TenantEntry[size];
        }
    };
}
