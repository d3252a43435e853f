/*
 * Lightweight display item built from a title plus either a status code or a lot count and date
 * string. Equality and hashing depend on row_id alone. The parcel carries only row_id, self_url
 * and detail_url, so the title, flags, count and date come back as defaults after a round trip.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class MockupItem implements Parcelable {
    protected   String  row_id;
    protected  String self_url;
    protected  String detail_url;
    protected String title;
    protected boolean is_live;
    protected boolean is_starting_soon;
    protected int lot_count;
    protected String date_string;

    protected MockupItem() {}

    /**
     * Status 1 marks the item as live and 2 marks it as starting soon; any other value leaves both
     * flags false.
     */
    public MockupItem(String _title, int _status) {
        title = _title;
        is_live = _status == 1? true : false;
        is_starting_soon = _status == 2? true : false;

    }

    public MockupItem(String _title, int _lotCount, String _date) {
        title = _title;
        lot_count = _lotCount;
        date_string = _date;
    }

    public MockupItem(Parcel in)
    {
        super();
        row_id= in.readString();
        self_url = in.readString();
        detail_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(row_id);
        dest.writeString(self_url);
        dest.writeString(detail_url);
    }

    public String getID()
    {
        return row_id;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(o instanceof MockupItem)
        {
            MockupItem another = (MockupItem)o;
            // When this item's row_id is null the result stays false, so such an item matches no
            // item.
            if(this.row_id!=null) {
                equals = (this.row_id.equals(another.getID()));
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
       // Combines a fixed 372 (31 times 12) with row_id's hash, so every item with a null row_id
       // hashes to 372.
       return 31 * 12 + 
    		   (this.row_id != null ? this.row_id.hashCode() : 0);
    }

    public static final Parcelable.Creator<MockupItem> CREATOR = new Parcelable.Creator<MockupItem>() {
        public MockupItem createFromParcel(Parcel in) {
            return new MockupItem(in);
        }

        public MockupItem[] newArray(int size) {
            return new MockupItem[size];
        }
    };

    public String getDetailUrl() {
        // Falls back to self_url when no detail URL is set.
        if(detail_url != null){
            return detail_url;
        }
        return self_url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLive() {
        return is_live;
    }
    
    public boolean isStartingSoon() {
    	return is_starting_soon;
    }

    public int getLotCount() {
        return lot_count;
    }

    public String getDateString() {
        return date_string;
    }
    /*
     *
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
