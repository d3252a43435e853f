/*
 * One real-time bid: its amount as an absolute and as a percentage value, its type, active flag
 * and state, and its receive and send times.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;
import java.util.Date;

public class RTBid extends RTMessage
{
    public String    user_id;
    public String    paddle;
    public BigDecimal bid;
    public BigDecimal bid_percentage;
    public String    type; // "floor", for example
    public boolean   active;
    public RTState   state;
    public Date rxts;
    public Date txts;

    /**
     * percentageBidding picks bid_percentage, otherwise the absolute bid. Either value may be null.
     */
    public BigDecimal getAmount(boolean percentageBidding) {
        if(percentageBidding)
            return bid_percentage;
        return bid;
    }

    public Date getTimestamp()
    {
        // The timestamp reported is the receive time rxts, not the send time.
        return rxts;
    }

    /**
     * In milliseconds.
     */
    public long getLatency()
    {
        // Example: txts at 1000 ms and rxts at 1250 ms gives 250; if either date is missing the
        // result is -1.
        if ((rxts != null) && (txts != null))
        {
            return rxts.getTime() - txts.getTime();
        }

        else return -1;
    }

    public String getUserId()
    {
        return user_id;
    }

    public String getPaddleNumber() {
        return paddle;
    }

    public boolean isActive() { return active; }

    public RTState getState()
    {
        return state;
    }

    public String getType()
    {
        return type;
    }

    public boolean isFloorBid()
    {
        // Calling equals on the literal keeps a null type from throwing; it just gives false.
        return "floor".equals(type);
    }
}
