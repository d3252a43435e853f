package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Parcelable group of lots with its quantity and spend limits. The lot list and count are
 * transient, so serialisers that honour transient skip them, yet the parcel still carries both.
 */
public class GroupEntry implements Parcelable, Group {

	private String  max_quantity;
	private String  max_spendable;
	private String 	group_id;
	private transient int 		lotCount;
	private transient List<BidEntry> lots = new ArrayList<BidEntry>();
	/**
	 * Does this group have at least one lot added?
	 */
	private boolean confirmed;

	/**
	 * Field order must match writeToParcel exactly. The confirmed flag travels as a byte, 1 for
	 * true.
	 */
	public GroupEntry(Parcel in)
	{
		super();
		max_quantity = in.readString();
		max_spendable = in.readString();
		group_id = in.readString();
		lotCount = in.readInt(); 
		lots = in.createTypedArrayList(BidEntry.CREATOR);
		confirmed = in.readByte() != 0;
	}
	
	public GroupEntry(String id, String quantity, int count)
	{
		super();
		group_id = id;
		max_quantity = quantity;
		lotCount = count;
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
	
	/*
	 * 
	 * (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(max_quantity);
		dest.writeString(max_spendable);
		dest.writeString(group_id);
		dest.writeInt(lotCount);
		dest.writeTypedList(lots);
		dest.writeByte((byte) (confirmed ? 1 : 0));
	}
	
	
	public static final Parcelable.Creator<GroupEntry> CREATOR = new Parcelable.Creator<GroupEntry>() {
        public GroupEntry createFromParcel(Parcel in) {
            return new GroupEntry(in);
        }

		@Override
		public GroupEntry[] newArray(int size) {
			return new GroupEntry[size];
		}
    };
    
    /**
     * Return the string id of the group i.e. the thing that users know it by
     * @return
     */
    @Override
	public String getName() {
    	return group_id;
    }
    
    public void setName(String id) {
    	group_id = id;
    }

    @Override
	public String getQuantity() {
    	return max_quantity;
    }
    
    public void setQuantity(String quantity) {
    	max_quantity =  quantity;
    }
    
    /**
     * Adds each lot's max bid as an exact decimal, and with no lots it returns "0.00". For
     * example, max bids of 10.50 and 2.25 give "12.75".
     */
    public String getTotalPrice(){
    	BigDecimal sum = new BigDecimal("0.00");
    	for (BidEntry entry : lots) {
    		// max bid of each entry
    		BigDecimal value = new BigDecimal(entry.getMaxBid(false));
    		sum = sum.add(value);// add every entry
    	}
    	return sum.toPlainString();
    }
    
    @Override
	public int getLotCount() {
    	// Prefers the actual list size. It falls back to the stored count only when the list is
    	// null or empty, such as a group built from a count before its lots are loaded.
    	if (lots != null && !lots.isEmpty()) {
    		return lots.size();
    	}else {
    		return lotCount;
    	}
    }
    
    public void setLotCount(int value) {
    	lotCount = value;
    }
    
    /**
     * Return the lots which made up the group
     * @return
     */
    public List<BidEntry> getLots() 
    {
    	// Creates an empty list on demand, so callers never get null and can add to the returned
    	// list directly.
    	if (lots == null) {
    		lots = new ArrayList<BidEntry>();
    	}
    	
    	return lots;
    }
    
    public void setLots(List<BidEntry> group_lots) {
    	lots = group_lots;
    }
    
    /**
     * Return true if at least one lot has been set so the group has been confirmed
     * @return
     */
    public boolean isConfirmed() {
    	return confirmed;
    }
    
    public void setConfirmed(boolean value) {
    	confirmed = value;
    }
    
    public void checkAndSetIfConfirmed()
    {
    	// Confirmed is true exactly when the list holds at least one lot. A null list counts as
    	// unconfirmed.
    	confirmed = (lots != null) && (lots.size() != 0) ? true : false;
    }

    /*
     * Replaces the lots of this group with those of the given bid entries
     * whose group id matches this group.
     */

    public void updateLots(BidEntry[] biddingRecords) {

        if (lots == null) {
            lots = new ArrayList<>();
        }

        // Clearing first means lots from earlier calls never linger. Records with a null group id
        // are skipped.
        lots.clear();

        for (BidEntry entry : biddingRecords) {

            if (entry.getGroupId() != null && entry.getGroupId().equals(group_id)) {
                lots.add(entry);
            }
        }
    }
    
    public static class GroupEntryComparator implements Comparator<GroupEntry> {

        @Override
        public int compare(final GroupEntry t1, final GroupEntry t2) {
            // Orders by name with String.compareTo, which is case-sensitive. Both names must be
            // non-null.
            return t1.getName().compareTo(t2.getName());
        }
    }
    
}
