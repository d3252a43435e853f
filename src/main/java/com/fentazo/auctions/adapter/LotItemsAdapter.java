/*
 * Abstract lot-list adapter whose factory builds a branding subclass by name through its
 * no-argument constructor, or a StandardLotItemsAdapter when that fails. Either adapter is then
 * configured through the abstract setters.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;

public abstract class LotItemsAdapter extends LotListAdapter {

    public static final String TAG = LotItemsAdapter.class.getSimpleName();

    protected boolean overlayEnabled;

    protected LotItemsAdapter() {
    }

    public static LotItemsAdapter getInstance(Context context) {
        // Default setup: not compact, page size 0 and overlay off.
        return createAdapterInstance( context, false, 0, false );
    }

    private static LotItemsAdapter createAdapterInstance(Context context, boolean compactMode, int pageSize, boolean overlayEnabled ) {
        LotItemsAdapter adapter = null;
        try {
            Class<?> adapterClass = Class.forName("com.fentazo.auctions.branding.LotItemsAdapterBrandImpl");
            adapter = (LotItemsAdapter) adapterClass.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } finally {
            // Runs whether or not reflection succeeded, so the chosen adapter, branded or
            // standard, is configured the same way.
            if ( adapter == null ) {
                adapter = new StandardLotItemsAdapter();
            }
            adapter.setCompactMode(compactMode);
            adapter.setContext(context);
            adapter.setPageSize(pageSize);
            // Set directly, since the field is protected here and has no setter.
            adapter.overlayEnabled = overlayEnabled;
        }
        return adapter;
    }

    public abstract void setCompactMode(boolean compact);

    public abstract void setContext(Context context);

    public abstract void setPageSize(int pageSize);
}
