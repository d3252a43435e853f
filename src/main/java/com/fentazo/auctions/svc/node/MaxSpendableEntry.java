/*
 * Wraps a spending cap so it can be sent to the server as a JSON body.
 */
package com.fentazo.auctions.svc.node;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MaxSpendableEntry {

	private String max_spendable;
	
	public MaxSpendableEntry(String maxSpendable) {
		max_spendable = maxSpendable;
	}
	
    /**
     * Builds a body with content type application/json from the text of getAsJsonObject. For
     * example, a cap of 250.00 gives {"max_spendable":"250.00"}.
     */
    public RequestBody getAsTypedInput() {
        return RequestBody.create(MediaType.parse("application/json"), getAsJsonObject().toString());
    }
	
	public JsonObject getAsJsonObject()
	{
		JsonObject json = new JsonObject();
		json.addProperty("max_spendable", max_spendable);
		return json;
	}
	
}
