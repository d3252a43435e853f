package com.fentazo.auctions.adapter.lots;

/**
 * Rows a paged lot list shows above its lots (PaginatedLotAdapter.header).
 */
public interface LotListHeader {

    /**
     * The number of header rows before the first lot.
     */
    int getHeaderCount();
}
