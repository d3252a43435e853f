/*
 * Abstract past-auction list adapter whose entries come from AuctionSummaryBaseAdapter. Its
 * factory builds a branding subclass through a (Context) constructor when that class can be
 * loaded, otherwise a StandardPastAuctionsAdapter, and then gives the result the caller's context.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;

import com.fentazo.auctions.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class PastAuctionsAdapter extends AuctionSummaryBaseAdapter {

	public static final String TAG = PastAuctionsAdapter.class.getSimpleName();

	protected PastAuctionsAdapter() {
	}

	public static PastAuctionsAdapter getInstance(Context context) {
		return createAdapterInstance(context);
	}

	private static PastAuctionsAdapter createAdapterInstance(Context context) {
		PastAuctionsAdapter adapter = null;
		try {
			Class<?> adapterClass = Class.forName("com.fentazo.auctions.branding.PastAuctionsAdapterBrandImpl");
			Constructor<?> constructor = adapterClass.getConstructor(Context.class);
			adapter = (PastAuctionsAdapter) constructor.newInstance(context);
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} finally {
			// Any reflection failure leaves adapter null, is dropped without logging, and ends up
			// here.
			if ( adapter == null ) {
				LogUtil.LOGD(TAG, "Using standard adapter impl");
				adapter = new StandardPastAuctionsAdapter();
			}
		}
		// Called on both paths, so a branded adapter receives the context twice: through its
		// constructor and here.
		adapter.setContext(context);

		return adapter;
	}

	public abstract void setContext(Context context);
}
