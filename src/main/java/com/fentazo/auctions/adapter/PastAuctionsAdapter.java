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
		PastAuctionsAdapter obj = createAdapterInstance(context);
		return obj;
	}

	/**
	 * Uses the branding class if it loads and has a public (Context) constructor. Any reflection
	 * failure falls back to StandardPastAuctionsAdapter. The context is set afterwards on either
	 * one, so the standard adapter receives it too.
	 */
	private static PastAuctionsAdapter createAdapterInstance(Context context) {
		PastAuctionsAdapter obj = null;
		try {
			Class<?> adapterClass = Class.forName("com.fentazo.auctions.branding.PastAuctionsAdapterBrandImpl");
			Constructor<?> constructor = adapterClass.getConstructor(Context.class);
			obj = (PastAuctionsAdapter) constructor.newInstance(context);
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} finally {
			if ( obj == null ) {
				LogUtil.LOGD(TAG, "Using standard adapter impl");
				obj = new StandardPastAuctionsAdapter();
			}
		}
		obj.setContext(context);

		return obj;
	}

	public abstract void setContext(Context context);
}
