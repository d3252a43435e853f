package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parcelable holder for an either-or selection: the spend and win limits are kept as strings,
 * along with the groups of lots to choose from.
 */
public class EitherOr implements Parcelable {

    @Override
    public String toString() {
        return "EitherOr{" +
                "max_spendable='" + max_spendable + '\'' +
                ", max_quantity='" + max_quantity + '\'' +
                ", groups=" + groups +
                '}';
    }

    /**
     * The maximum amount of money that should be spendable in the winning lots
     */
	private String		   max_spendable;

    /**
     * The number of wins within the EitherOr
     */
    private String         max_quantity;

    /**
     * The groups of lots within the EitherOr for selection
     */
    private List<GroupEntry> groups = new ArrayList<GroupEntry>();

    public EitherOr(){}

	public String getMaxSpendable() {
		return max_spendable;
	}

    public String getMaxQuantity() {
        return max_quantity;
    }

    /**
     * Sorts the groups by name and returns them
     * @return the sorted groups
     */
	public List<GroupEntry> getGroups() {
        // Sorts the stored list in place and returns that same list, so every holder of it sees
        // the new order. Every group needs a non-null name, since the comparator calls compareTo
        // on it.
        Collections.sort(groups, new GroupEntry.GroupEntryComparator());
		return groups;
	}

    /**
     * Matches on group name and returns the first match, or null when none matches.
     */
    public GroupEntry getGroupWithId( String name) {
        GroupEntry entry = null;
        for (GroupEntry groupEntry : groups) {
            if (groupEntry.getName().equals(name)) {
                entry = groupEntry;
                break;
            }
        }
        return entry;
    }

    public void setMaxSpendable(String max_spendable) {
        this.max_spendable = max_spendable;
    }

    public void setMaxQuantity(String max_quantity) {
        this.max_quantity = max_quantity;
    }

    public void setGroups(List<GroupEntry> groups) {
        this.groups = groups;
    }

    /***
     * Parcelable constructor
     * @param in
     */
    public EitherOr(Parcel in)
    {
        super();
        max_spendable = in.readString();
        max_quantity = in.readString();
        // Reads into the list created at field initialisation. It must come after the two strings
        // to mirror the order in writeToParcel.
        in.readList(groups, GroupEntry.class.getClassLoader());
    }

    /**
     * override to write parcelable data
     * @param dest
     * @param flags
     */
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the order the Parcel constructor reads back.
        dest.writeString(max_spendable);
        dest.writeString(max_quantity);
        dest.writeList(groups);
    }

    /**
     * override for new instance
     */
    public static final Parcelable.Creator<EitherOr> CREATOR = new Parcelable.Creator<EitherOr>() {
        public EitherOr createFromParcel(Parcel in) {
            return new EitherOr(in);
        }

        public EitherOr[] newArray(int size) {
            return new EitherOr[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
