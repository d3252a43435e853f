/*
 * Represents a saved lot search: a name, a period, a base URL, and a map of query parameters in
 * which the key "q" holds the search term. New entries start from default parameters built for the
 * lots URL and ordered by auction date ascending. Gson maps fields through their serialized names
 * and passes period through SavedSearchTypeAdapter. The Parcel form carries the ItemEntry data,
 * period, name and the parameter map.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.SavedSearchTypeAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SavedSearchEntry extends ItemEntry {

	@SerializedName("name")
	private String name;
	@JsonAdapter(SavedSearchTypeAdapter.class)
	@SerializedName("period")
	private String period;
	@SerializedName("base_url")
	public String base_url = "/auction-lot/upcoming/";

	@SerializedName("query_params")
	private HashMap<String, String> query_params;

	public SavedSearchEntry() {
		super();
		query_params = prepareDefaultQueryParams();
	}

	/**
	 * base_url is not read from the Parcel, so a restored entry keeps the field's initial value.
	 */
	protected SavedSearchEntry(Parcel p) {
		super(p);

		period = p.readString();
		name = p.readString();
		// Reads back the map written by writeSerializable in writeToParcel; the cast is unchecked.
		query_params = (HashMap<String, String>) p.readSerializable();
	}

	public SavedSearchEntry(@Nullable String name, String search_term) {
		this.name = name;
		query_params = prepareDefaultQueryParams();
		if(query_params != null)
		{
			query_params.put("q", search_term);
		}
		base_url = "/auction-lot/upcoming/";
	}

	public SavedSearchEntry(@Nullable String name, String search_term, HashMap<String, String> prepareQueryParams) {
		this.name = name;
		// The caller's map is stored as is, so putting "q" changes that same map. A null map
		// stores no search term, and getSearchTerm then returns null.
		query_params = prepareQueryParams;
		if(query_params != null)
		{
			query_params.put("q", search_term);
		}
		base_url = "/auction-lot/upcoming/";
	}
	
	/**
	 * Has no effect while query_params is null.
	 */
	public void setSearchTerm(String s_term) {
		if(query_params != null)
		{
			query_params.put("q", s_term);
		}
	}
	
	public String getSearchTerm() {
		if(query_params != null)
		{
			return query_params.get("q");
		}
		return null;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod() {
		return period;
	}
	
	public HashMap<String, String> getQueryParams() {
		return query_params;
	}
	

	public void setQueryParams(HashMap<String, String> query_params) {
		this.query_params = query_params;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(period);
		dest.writeString(name);
		dest.writeSerializable(query_params);
	}

	public static HashMap<String, String> prepareDefaultQueryParams() {
		// Builds parameters for the lots URL, adds an ascending sort by auction date, and returns
		// them as a map.
		AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(AuctionsApiURLs.getLotsURL(), true);
		builder.orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC);
		return builder.getParamsAsMap();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * we need it for "readparcel"
	 */
	public static final Parcelable.Creator<SavedSearchEntry> CREATOR = new Parcelable.Creator<SavedSearchEntry>() {


		@Override
		public SavedSearchEntry createFromParcel(Parcel p) {
			return new SavedSearchEntry(p);
		}

		@Override
		public SavedSearchEntry[] newArray(int i) {
			return new SavedSearchEntry[i];
		}
	};

}
