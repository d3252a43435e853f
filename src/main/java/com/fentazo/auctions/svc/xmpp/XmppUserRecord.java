/*
 * Holds one user's profile fields plus a running bid count and last bid, and passes them between
 * Android components as a Parcelable. Profile fields are filled from UserInfoRequest results
 * through updateFields, which can be called repeatedly to merge partial updates. addBid tracks
 * bidding separately from the profile. The Parcel constructor must read the fields in the same
 * order that writeToParcel writes them.
 */
package com.fentazo.auctions.svc.xmpp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.svc.xmpp.auction.UserInfoRequest;

/**
 * POJO for User information
 */
public class XmppUserRecord
    implements Parcelable {

    private String mJID;
    private String mQuickUID;
    private String mName;
    private String mSelfUrl;
    private String mThumbnailUrl;

    private String mLastBid;
    private int mNumberOfBids;

    public XmppUserRecord() {
        super();
    }

    public XmppUserRecord(
        UserInfoRequest pRequest) {
        super();
        updateFields(pRequest);
    }

    /**
     * An empty or null field in the request leaves the existing value untouched. For example, a
     * later request with only name set changes the name and keeps the earlier jid.
     */
    public void updateFields(
        UserInfoRequest pRequest) {

        if (!TextUtils.isEmpty(pRequest.jid)) {
            mJID = pRequest.jid;
        }

        if (!TextUtils.isEmpty(pRequest.quickId)) {
            mQuickUID = pRequest.quickId;
        }

        if (!TextUtils.isEmpty(pRequest.name)) {
            mName = pRequest.name;
        }

        if (!TextUtils.isEmpty(pRequest.selfUrl)) {
            mSelfUrl = pRequest.selfUrl;
        }

        if (!TextUtils.isEmpty(pRequest.thumbnailUrl)) {
            mThumbnailUrl = pRequest.thumbnailUrl;
        }
    }

    /**
     * Replaces the last bid and adds one to the count. For example, calls with "5" and then "7"
     * leave last bid "7" and count 2.
     */
    public void addBid(
        String pLastBid) {

        mLastBid = pLastBid;
        mNumberOfBids++;
    }
    /**
     * @return jid
     */
    public String getJID() {
        return mJID;
    }

    /**
     * @return quick unique id
     */
    public String getQuickID() {

        return mQuickUID;
    }

    /**
     * @return user name
     */
    public String getName() {

        return mName;
    }

    /**
     * @return profile url
     */
    public String getProfileUrl() {

        return mSelfUrl;
    }

    /**
     * @return thumnail url
     */
    public String getThumbnailUrl() {

        return mThumbnailUrl;
    }

    public String getLastBid() {
        return mLastBid;
    }

    public int getNumberOfBids() {
        return mNumberOfBids;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order
     * without the other would put every later value into the wrong field.
     */
    public XmppUserRecord(
        Parcel pParcel) {

        mJID = pParcel.readString();

        mQuickUID = pParcel.readString();

        mName = pParcel.readString();

        mSelfUrl = pParcel.readString();

        mThumbnailUrl = pParcel.readString();

        mLastBid = pParcel.readString();

        mNumberOfBids = pParcel.readInt();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(
        Parcel pParcel,
        int pFlags) {

        pParcel.writeString(mJID);

        pParcel.writeString(mQuickUID);

        pParcel.writeString(mName);

        pParcel.writeString(mSelfUrl);

        pParcel.writeString(mThumbnailUrl);

        pParcel.writeString(mLastBid);

        pParcel.writeInt(mNumberOfBids);
    }
}
