/*
 * Gson serializer that turns an EditCreditCardRequest into the JSON object for a card update. The
 * name and address fields are included only when they are non-empty. The two expiration fields are
 * always included.
 */
package com.fentazo.auctions.svc;

import android.text.TextUtils;

import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CardUpdateRequestSerrializer implements JsonSerializer {

    @Override
    public final JsonElement serialize(Object obj, Type typeOfSrc, JsonSerializationContext context) {
        // The cast throws ClassCastException if this serializer is ever applied to any other type.
        EditCreditCardRequest editCreditCardRequest = (EditCreditCardRequest) obj;
        JsonObject jsonObject = new JsonObject();

        if (!TextUtils.isEmpty(editCreditCardRequest.cardholder_name)) {
            jsonObject.addProperty("cardholder_name", editCreditCardRequest.cardholder_name);
        }
        if (!TextUtils.isEmpty(editCreditCardRequest.address_line1)) {
            // The JSON names differ from the Java field names: address_line1 becomes
            // address_line_one, address_line2 becomes address_line_two, and address_zip becomes
            // address_postal_code.
            jsonObject.addProperty("address_line_one", editCreditCardRequest.address_line1);
        }
        if (!TextUtils.isEmpty(editCreditCardRequest.address_line2)) {
            jsonObject.addProperty("address_line_two", editCreditCardRequest.address_line2);
        }
        if (!TextUtils.isEmpty(editCreditCardRequest.address_city)) {
            jsonObject.addProperty("address_city", editCreditCardRequest.address_city);
        }
        if (!TextUtils.isEmpty(editCreditCardRequest.address_state)) {
            jsonObject.addProperty("address_state", editCreditCardRequest.address_state);
        }
        if (!TextUtils.isEmpty(editCreditCardRequest.address_zip)) {
            jsonObject.addProperty("address_postal_code", editCreditCardRequest.address_zip);
        }
        if (!TextUtils.isEmpty(editCreditCardRequest.address_country)) {
            jsonObject.addProperty("address_country", editCreditCardRequest.address_country);
        }
        // Unlike the fields above, the expiration month and year are written without an emptiness
        // check.
        jsonObject.addProperty("expiration_month", editCreditCardRequest.expiration_month);
        jsonObject.addProperty("expiration_year", editCreditCardRequest.expiration_year);

        return jsonObject;
    }
}
