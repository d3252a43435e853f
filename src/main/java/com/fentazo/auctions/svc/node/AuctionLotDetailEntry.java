package com.fentazo.auctions.svc.node;

import java.util.List;

/**
 * Full detail of one lot; it has the fields of the lot summary.
 */
public class AuctionLotDetailEntry extends AuctionLotSummaryEntry {

    private List<DocumentEntry> documents;

    public List<DocumentEntry> getDocuments() {
        return documents;
    }
}
