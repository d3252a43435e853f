/*
 * Base for the pager adapter that shows live-sale lots as fragments. Its factory prefers a
 * branding subclass loaded by name and falls back to StandardLiveSalesLotsAdapter. Subclasses get
 * the sale summary and auction type through their constructor and fill their pages when loadLots
 * is called. getResourceString lets static code read strings from the application context.
 */
package com.fentazo.auctions.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class LiveSalesLotsAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = LiveSalesLotsAdapter.class.getName();

    protected LiveSalesLotsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Uses the branding class if it loads and has a public (FragmentManager, AuctionSummaryEntry,
     * int) constructor. Any reflection failure leaves adapter null, and the finally block then builds
     * StandardLiveSalesLotsAdapter, so the result is never null.
     */
    public static LiveSalesLotsAdapter createAdapterInstance(FragmentManager fm, AuctionSummaryEntry summary, int auctionType) {
        LiveSalesLotsAdapter adapter = null;
        try {
            // The branding class is looked up by name at run time, so a build without it still
            // compiles and runs on the standard adapter.
            Constructor<?> constructor = Class.forName("com.fentazo.auctions.branding.LiveSalesLotsAdapterBrandImpl").getConstructor(FragmentManager.class, AuctionSummaryEntry.class, int.class);
            adapter = (LiveSalesLotsAdapter) constructor.newInstance(fm, summary, auctionType);
        } catch (ClassNotFoundException e) {
            // Each failure only prints its stack trace; the finally block below handles the
            // fallback.
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            if (adapter == null) {
                LogUtil.LOGD(TAG, "Using standard adapter impl");
                adapter = new StandardLiveSalesLotsAdapter(fm, summary, auctionType);
            }
        }
        return adapter;
    }

    protected static String getResourceString(int id) {
        // Reads through the application's base context, so it works without an Activity but needs
        // BaseApplication's instance to exist.
        return BaseApplication.getAppInstance().getBaseContext().getString(id);
    }

    /**
     * Subclasses load lot data for the pager here; the factory does not call it, so callers must.
     */
    public abstract void loadLots();

}
