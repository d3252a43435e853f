/*
 * Shows an address form and, on save, hands the entered address to the host activity. newInstance
 * stores the optional customer request as JSON and the address as a Parcelable in the arguments.
 * onCreateView fills the fields from that address, and onClick checks line one and city, then
 * parses the request back and chooses which listener method to call.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.JsonParser;

/**
 * The address form. With a customer request it sends the address together with that request;
 * without one, the address alone. The host activity implements AddressEditListener.
 */
public class AddressEditFragment extends BaseFragment implements View.OnClickListener
{
    private static final String ARG_REQUEST = "request";
    private static final String ARG_ADDRESS = "address";

    public interface AddressEditListener
    {
        /** Saves the address, then updates the customer with the request. */
        void updateCustomerWithAddress(UpdateCustomerRequest customerRequest, AddressEntry address);

        void updateAddress(AddressEntry address);
    }

    public static AddressEditFragment newInstance(UpdateCustomerRequest request, AddressEntry address)
    {
        Bundle args = new Bundle();
        // the request is not Parcelable: it travels as its JSON
        args.putString(ARG_REQUEST, request == null ? null : JsonParser.getInstance().toJson(request));
        args.putParcelable(ARG_ADDRESS, address);
        AddressEditFragment fragment = new AddressEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View form = inflater.inflate(R.layout.fragment_address_edit, container, false);
        // After recreation the fields keep the user's restored text, so the argument address is
        // shown only on first creation.
        if(savedInstanceState == null)
        {
            AccountForm.showAddress(form, (AddressEntry) getArguments().getParcelable(ARG_ADDRESS));
        }
        form.findViewById(R.id.btnSave).setOnClickListener(this);
        return form;
    }

    @Override
    public void onClick(View v)
    {
        View form = getView();
        // required() has already marked each empty field, so nothing is sent until line one and
        // city are both filled.
        if(!AccountForm.required(form, R.id.txtAddressLineOne, R.id.txtCity))
        {
            return;
        }
        // The host activity must implement AddressEditListener, or this cast throws
        // ClassCastException.
        AddressEditListener listener = (AddressEditListener) getActivity();
        String request = getArguments().getString(ARG_REQUEST);
        // A null request means the fragment was made without a customer request, so only the
        // address is saved.
        if(request != null)
        {
            listener.updateCustomerWithAddress(JsonParser.getInstance().parse(request, UpdateCustomerRequest.class),
                    AccountForm.readAddress(form));
        }
        else
        {
            listener.updateAddress(AccountForm.readAddress(form));
        }
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Address Edit";
    }
}
