/*
 * Builds one form for adding or editing a payment card and sends the result to the host activity.
 * A null card in the arguments means adding: only the number, expiry and CVC show, and save builds
 * a Stripe Card from them. Otherwise the card's edit request fills the cardholder, address and
 * expiry fields once, and save sends an EditCreditCardRequest with the card's id. Delete asks the
 * host to confirm.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.util.BaseFragment;
import com.stripe.android.model.Card;

/**
 * Without a card, the form for a new card (number, expiry, CVC). With one, its cardholder, billing
 * address and expiry to change, and a button to delete it; a card without an address is shown with
 * the shipping address. The host activity implements CreditCardEditListener.
 */
public class CreditCardEditFragment extends BaseFragment implements View.OnClickListener
{
    private static final String ARG_CARD = "card";
    private static final String ARG_SHIPPING = "shipping";

    /**
     * Set from the arguments in onCreateView. Null means a new card, and onClick reads it to
     * choose the action.
     */
    private CreditCardEntry card;

    public interface CreditCardEditListener
    {
        void registerCreditCard(Card card);

        void editCreditCard(EditCreditCardRequest update, String cardId);

        /** Asks the user before the card is deleted. */
        void confirmCardDeletion(String cardId);
    }

    public static CreditCardEditFragment newInstance(CreditCardEntry card, AddressEntry shipping)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CARD, card);
        args.putParcelable(ARG_SHIPPING, shipping);
        CreditCardEditFragment fragment = new CreditCardEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View form = inflater.inflate(R.layout.fragment_credit_card_edit, container, false);
        card = getArguments().getParcelable(ARG_CARD);
        // Which containers and which buttons show all follows from this one flag.
        boolean adding = card == null;
        form.findViewById(R.id.containerNewCard).setVisibility(adding ? View.VISIBLE : View.GONE);
        form.findViewById(R.id.containerCardDetails).setVisibility(adding ? View.GONE : View.VISIBLE);
        form.findViewById(R.id.btnDelete).setVisibility(adding ? View.GONE : View.VISIBLE);
        if(!adding)
        {
            ((TextView) form.findViewById(R.id.lblCard)).setText(getString(R.string.credit_card_label, card.getBrand(), card.getLast4()));
        }
        // Fields are filled only on first creation, so restored input is not overwritten.
        if(!adding && savedInstanceState == null)
        {
            EditCreditCardRequest details = card.toEditRequest();
            AccountForm.show(form, R.id.txtCardholderName, details.cardholder_name);
            // The shipping address stands in only when the card has no first address line. Its
            // city, state, postal code and country then come from the shipping address as well,
            // while line two is still taken from the card.
            if(details.address_line1 == null)
            {
                AccountForm.showAddress(form, (AddressEntry) getArguments().getParcelable(ARG_SHIPPING));
            }
            else
            {
                AccountForm.showAddress(form, new AddressEntry(details.address_line1, details.address_city, details.address_state,
                        details.address_zip, details.address_country));
            }
            AccountForm.show(form, R.id.txtAddressLineTwo, details.address_line2);
            AccountForm.show(form, R.id.txtExpMonth, details.expiration_month);
            AccountForm.show(form, R.id.txtExpYear, details.expiration_year);
        }
        form.findViewById(R.id.btnSave).setOnClickListener(this);
        form.findViewById(R.id.btnDelete).setOnClickListener(this);
        return form;
    }

    @Override
    public void onClick(View v)
    {
        View form = getView();
        CreditCardEditListener listener = (CreditCardEditListener) getActivity();
        // Delete is checked first. Its button shows only for an existing card, so card is set
        // here.
        if(v.getId() == R.id.btnDelete)
        {
            listener.confirmCardDeletion(card.getId());
        }
        else if(card == null)
        {
            // All four new-card fields must be filled. Month and year are parsed as integers, so
            // "07" becomes 7.
            if(AccountForm.required(form, R.id.txtCardNumber, R.id.txtExpMonth, R.id.txtExpYear, R.id.txtCvc))
            {
                listener.registerCreditCard(new Card(AccountForm.text(form, R.id.txtCardNumber),
                        Integer.valueOf(AccountForm.text(form, R.id.txtExpMonth)),
                        Integer.valueOf(AccountForm.text(form, R.id.txtExpYear)), AccountForm.text(form, R.id.txtCvc)));
            }
        }
        else if(AccountForm.required(form, R.id.txtExpMonth, R.id.txtExpYear))
        {
            // Editing requires only the expiry. Other empty fields are sent as null through
            // AccountForm.text.
            EditCreditCardRequest update = new EditCreditCardRequest();
            update.cardholder_name = AccountForm.text(form, R.id.txtCardholderName);
            update.address_line1 = AccountForm.text(form, R.id.txtAddressLineOne);
            update.address_line2 = AccountForm.text(form, R.id.txtAddressLineTwo);
            update.address_city = AccountForm.text(form, R.id.txtCity);
            update.address_state = AccountForm.text(form, R.id.txtState);
            update.address_zip = AccountForm.text(form, R.id.txtPostalCode);
            update.address_country = AccountForm.text(form, R.id.txtCountry);
            update.expiration_month = AccountForm.text(form, R.id.txtExpMonth);
            update.expiration_year = AccountForm.text(form, R.id.txtExpYear);
            // The card id comes from the arguments, not from the form.
            listener.editCreditCard(update, card.getId());
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Credit Card Edit";
    }
}
