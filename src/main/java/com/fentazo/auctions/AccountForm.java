/*
 * Static helpers that read and write EditText fields found by id inside an inflated form view,
 * shared by the address, card and customer forms. text() turns blank input into null, and
 * required() builds on it, so a field holding only spaces counts as empty. showAddress and
 * readAddress map the shared address fields to and from an AddressEntry in the same field order.
 */
package com.fentazo.auctions;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AddressEntry;

/**
 * Field access shared by the account forms.
 */
final class AccountForm
{
    private AccountForm()
    {
    }

    /**
     * Casts the found view to EditText, so id must name an EditText inside form.
     */
    static void show(View form, int id, String value)
    {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** The field's trimmed text; null when empty, so the request leaves it out. */
    static String text(View form, int id)
    {
        // trim drops leading and trailing whitespace, so "  " yields null and " Bath " yields
        // "Bath".
        String value = ((EditText) form.findViewById(id)).getText().toString().trim();
        return value.isEmpty() ? null : value;
    }

    /** Marks each empty field among ids with an error; true when none is empty. */
    static boolean required(View form, int... ids)
    {
        // Every id is checked, even after one fails, so all empty fields show their error at once.
        boolean complete = true;
        for(int id : ids)
        {
            EditText field = (EditText) form.findViewById(id);
            if(TextUtils.isEmpty(text(form, id)))
            {
                field.setError(form.getContext().getString(R.string.error_field_required));
                complete = false;
            }
        }
        return complete;
    }

    /** Fills view_address_form with the address (nothing when it is null). */
    static void showAddress(View form, AddressEntry address)
    {
        if(address != null)
        {
            show(form, R.id.txtAddressLineOne, address.getAddressLineOne());
            show(form, R.id.txtCity, address.getCity());
            show(form, R.id.txtState, address.getState());
            show(form, R.id.txtPostalCode, address.getPostalCode());
            show(form, R.id.txtCountry, address.getCountry());
        }
    }

    static AddressEntry readAddress(View form)
    {
        // Arguments follow the AddressEntry constructor order: line one, city, state, postal code,
        // country. Empty fields arrive as null.
        return new AddressEntry(text(form, R.id.txtAddressLineOne), text(form, R.id.txtCity), text(form, R.id.txtState),
                text(form, R.id.txtPostalCode), text(form, R.id.txtCountry));
    }
}
