/*
 * Declares the callbacks the shipping preferences list makes to its host. The host activity must
 * implement ShippingOptionListener, because the fragment casts its context to it on attach.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * The shipping preferences screen: ShippingPreferencesFragment lists the auctions the signed-in
 * customer is registered for and reports to its host through ShippingOptionListener.
 */
public interface ShippingPreferencesContract
{
    interface ShippingOptionListener
    {
        /** The customer tapped this auction: pick its shipping method. */
        void showShippingMethodDialog(AuctionSummaryEntry entry);

        void onAuctionSelected(AuctionSummaryEntry entry);

        /** The list started reloading the registered auctions. */
        void onLoadStarted();

        /** One registered auction arrived. */
        void onEntryRefreshed(AuctionSummaryEntry entry);

        /** Every registered auction arrived and the list shows them. */
        void onListRefreshed();

        /**
         * Sent right after onListRefreshed, closing the load that onLoadStarted opened.
         */
        void onLoadFinished();
    }
}
