/*
 * Turns a server bid reply into a typed response. It reads response.type and lets Gson build a
 * TimedAuctionBidResponse for "timed_bid", or a DefaultBidResponse for any other type. Each
 * subclass supplies its own getBidEntry.
 */
package com.fentazo.auctions.svc.node;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

public abstract class BidResponse extends GenericServerResponse {
    
     /**
      * Filled by Gson from the reply's result_page field.
      */
     public Collection<BidEntry> result_page;

    public abstract BidEntry getBidEntry();

    public static BidResponse createFromJsonObject(JsonObject jsonObject) {
        Gson gson = new Gson();
        Class<? extends BidResponse> clazz = DefaultBidResponse.class;
        
        //verify if this is a timed bid response
        JsonObject responseJsonObject = jsonObject.getAsJsonObject("response");
        // A reply with no "response" object yields null instead of a response.
        if (responseJsonObject == null) return null;
        JsonPrimitive jsonPrimitive = responseJsonObject.getAsJsonPrimitive("type");
        String type = jsonPrimitive.getAsString();
        if ("timed_bid".equals(type)) { //timed auction
            clazz = TimedAuctionBidResponse.class;
        }
        
        return gson.fromJson(jsonObject, clazz); 
    }

}
