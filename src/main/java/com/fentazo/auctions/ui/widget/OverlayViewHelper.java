/*
 * A shared, stateless singleton that sets an overlay's text and visibility from a lot's status
 * string and the list's enabled flag.
 */
package com.fentazo.auctions.ui.widget;

import android.view.View;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * Shows the state of a lot whose bidding is over ("Sold", "Closed") over its thumbnail.
 */
public class OverlayViewHelper {

    private static final OverlayViewHelper INSTANCE = new OverlayViewHelper();

    public static OverlayViewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param enabled 1 when the list shows overlays, -1 when it does not (the overlay is hidden)
     */
    public void stateBasedOverlay(AuctionLotSummaryEntry entry, OverlayView overlay, NetworkImageView thumbnail, int enabled) {
        if (overlay == null) {
            return;
        }
        String status = entry.getStatus();
        // Any enabled value other than 1 hides the overlay, as does a null or "active" status.
        // With overlays enabled, status "sold" shows the sold text, and any other status, such as
        // "closed", shows the closed text.
        if (enabled != 1 || status == null || "active".equals(status)) {
            overlay.setVisibility(View.GONE);
            return;
        }
        overlay.setText("sold".equals(status) ? R.string.lot_overlay_sold : R.string.lot_overlay_closed);
        overlay.setVisibility(View.VISIBLE);
    }
}
