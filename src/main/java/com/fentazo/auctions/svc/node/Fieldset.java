/*
 * Lists field set names and the text each one renders as through toString.
 */
package com.fentazo.auctions.svc.node;

public enum Fieldset 
{
	SUMMARY, 
	DESCRIPTION, 
	WINE,
	TIMED_AUCTION("timed-auction"),
	DETAIL,
	DOCUMENT_REPOSITORY("document-repository"),
	REAL_ESTATE_DETAIL("real-estate-detail"),
	RESERVE_STATUS("reserve-status"),
	REAL_ESTATE_SUMMARY("real-estate-summary"),
	YOUTUBE,
    THREESIXTY_IMAGES("360-images"),
	LIVE_BID_TIMED_COUNT("live-bid-timed-count"),
	CONDITION_REPORT("condition-report");
	
	private String mValue;
	
	Fieldset() {}
	
	Fieldset(String value) {
		mValue = value;
	}
	
	/**
	 * A constant with no explicit value falls back to its lowercased name, so WINE gives wine,
	 * while THREESIXTY_IMAGES gives 360-images.
	 */
	@Override
	public final String toString() {
		if (mValue != null) {
			return mValue;
		} else {	
			return super.toString().toLowerCase();
		}
	}
}
