/*
 * Holds an either-or item: a spending cap and a win count, both kept as strings, over an array of
 * lot groups, and carries them across Android parcels. The parcel constructor and writeToParcel
 * must keep the same order: self_url, max_spendable, max_quantity, then the typed group array.
 * getGroup scans that array by name.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class EitherOrEntry extends ItemEntry implements Parcelable {
    
	private String max_spendable;
	
	private String max_quantity;
	
	private GroupEntry[] groups;
	
	/**
	 * Only the groups are set here, so the two caps stay null until their setters are called.
	 */
	public EitherOrEntry(GroupEntry[] _groups) {
		super();
		groups = _groups;
	}
	
	public EitherOrEntry( Parcel in)
	{
		super();
		self_url = in.readString();
		max_spendable = in.readString();
		max_quantity = in.readString();
		// createTypedArray rebuilds each element through GroupEntry.CREATOR, which matches
		// writeTypedArray in writeToParcel.
		groups = in.createTypedArray(GroupEntry.CREATOR);
	}

	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(self_url);
        dest.writeString(max_spendable);
        dest.writeString(max_quantity);
        dest.writeTypedArray(groups, flags);
    }

	public static final Parcelable.Creator<EitherOrEntry> CREATOR = new Parcelable.Creator<EitherOrEntry>() {
        public EitherOrEntry createFromParcel(Parcel in) {
            return new EitherOrEntry(in);
        }

        public EitherOrEntry[] newArray(int size) {
            return new EitherOrEntry[size];
        }
    };
	
	public String getMaxSpendable() {
		return max_spendable;
	}

	public void setMaxSpendable(String max_spendable) {
		this.max_spendable = max_spendable;
	}

	public String getMaxQuantity() {
		return max_quantity;
	}

	public void setMaxQuantity(String max_quantity) {
		this.max_quantity = max_quantity;
	}

	public GroupEntry[] getGroups() {
		return groups;
	}
	
	/*
	 * 
	 * @return	the group with the given name, or null
	 */
	public GroupEntry getGroup(String name) {
		// A null array gives null rather than an exception, and otherwise the first group whose
		// name equals the argument is returned.
		if (groups == null)
		{
			return null;
		}
		else
		{
			for (GroupEntry groupEntry : groups) 
			{
				if (groupEntry.getName().equals(name)) {
					return groupEntry;
				}
			}
		}

		return null;
	}

	public void setGroups(GroupEntry[] groups) {
		this.groups = groups;
	}

}
