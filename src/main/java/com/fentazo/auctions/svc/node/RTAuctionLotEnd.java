/*
 * Holds the end-of-lot real-time message: the lot's identifiers, the winning bid both by id and as
 * a nested TimedAuctionBidEntry, the sold price, the status and any extended end time. The fields
 * have no setters, so values arrive only by means outside this class. toString lists every field
 * plus the id inherited from RTMessage.
 */
package com.fentazo.auctions.svc.node;

public class RTAuctionLotEnd extends RTMessage
{
    private String row_id;
    private String lot_number;
    private String lot_number_extension;
    private String winning_bid_id;
    private TimedAuctionBidEntry winning_bid;
    /**
     * Prices, status and end time stay raw strings; nothing here parses them.
     */
    private String sold_price;
    private String status;
    private String extended_end_time;
    
    
    public String getRowId() {
        return row_id;
    }
    public String getLotNumber() {
        return lot_number;
    }
    public String getLotNumberExtension() {
        return lot_number_extension;
    }
    public String getWinningBidId() {
        return winning_bid_id;
    }
    public TimedAuctionBidEntry getWinningBid() {
        return winning_bid;
    }
    public String getSoldPrice() {
        return sold_price;
    }
    public String getStatus() {
        return status;
    }
    public String getExtendedEndTime() {
        return extended_end_time;
    }
    @Override
    public String toString() {
        // winning_bid is printed through its own toString, or as null.
        return "RTAuctionLotEnd{" +
                "row_id='" + row_id + '\'' +
                ", lot_number='" + lot_number + '\'' +
                ", lot_number_extension='" + lot_number_extension + '\'' +
                ", extended_end_time='" + extended_end_time + '\'' +
                ", winning_bid_id='" + winning_bid_id + '\'' +
                ", winning_bid=" + winning_bid +
                ", sold_price='" + sold_price + '\'' +
                ", status='" + status + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
