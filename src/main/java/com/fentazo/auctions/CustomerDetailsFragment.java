/*
 * Shows one details form whose visible parts and save action depend on a mode stored in the
 * arguments. onCreateView shows the customer fields for MODE_CUSTOMER and MODE_AFTER_REGISTRATION
 * and the address fields for every other mode, cuts the invoice address down to city, state and
 * country, and fills the fields once from the record. onClick checks the mode's required fields
 * and calls the host: as AddressEditListener for the home address and the post-registration case,
 * and as AccountEditListener for invoice and profile changes.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.util.BaseFragment;

/**
 * The customer's details form. By its mode it edits the profile (name, alias, company, phone), the
 * home address, the invoice address, or, after registration, the profile with the home address.
 * The host activity implements AccountEditListener and AddressEditFragment.AddressEditListener.
 */
public class CustomerDetailsFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * MODE_CUSTOMER has no case of its own in onClick and is handled by the default branch.
     */
    public static final int MODE_CUSTOMER = 1;
    public static final int MODE_HOME_ADDRESS = 2;
    public static final int MODE_INVOICE_ADDRESS = 3;
    public static final int MODE_AFTER_REGISTRATION = 4;

    private static final String ARG_RECORD = "record";
    private static final String ARG_MODE = "mode";

    /**
     * Read from the arguments in onCreateView and used again in onClick.
     */
    private int mode;

    public static CustomerDetailsFragment newInstance(CustomerDetailRecord record)
    {
        // The one-argument form edits the profile only.
        return newInstance(record, MODE_CUSTOMER);
    }

    public static CustomerDetailsFragment newInstance(CustomerDetailRecord record, int mode)
    {
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECORD, record);
        args.putInt(ARG_MODE, mode);
        CustomerDetailsFragment fragment = new CustomerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View form = inflater.inflate(R.layout.fragment_customer_details, container, false);
        CustomerDetailRecord record = getArguments().getParcelable(ARG_RECORD);
        mode = getArguments().getInt(ARG_MODE);

        // After registration, the profile and the home address show together. The invoice and home
        // modes show only the address.
        boolean customer = mode == MODE_CUSTOMER || mode == MODE_AFTER_REGISTRATION;
        form.findViewById(R.id.containerCustomer).setVisibility(customer ? View.VISIBLE : View.GONE);
        // Every mode except MODE_CUSTOMER shows the address.
        form.findViewById(R.id.containerAddress).setVisibility(mode != MODE_CUSTOMER ? View.VISIBLE : View.GONE);
        if(mode == MODE_INVOICE_ADDRESS)
        {
            // the invoice address is sent as city, state and country
            form.findViewById(R.id.txtAddressLineOne).setVisibility(View.GONE);
            form.findViewById(R.id.txtPostalCode).setVisibility(View.GONE);
            form.findViewById(R.id.lblAddressLineOne).setVisibility(View.GONE);
            form.findViewById(R.id.lblPostalCode).setVisibility(View.GONE);
        }
        // A null record leaves the form empty, and after recreation the restored input is kept.
        // The profile fields are filled in every mode, even where they are hidden.
        if(record != null && savedInstanceState == null)
        {
            AccountForm.show(form, R.id.txtGivenName, record.getGivenName());
            AccountForm.show(form, R.id.txtFamilyName, record.getFamilyName());
            AccountForm.show(form, R.id.txtUsernameAlias, record.getUsernameAlias());
            AccountForm.show(form, R.id.txtCompanyName, record.getCompanyName());
            AccountForm.show(form, R.id.txtPhoneNumber, record.getPhoneNumber());
            // The invoice mode shows the billing address; every other mode shows the home address.
            AccountForm.showAddress(form, mode == MODE_INVOICE_ADDRESS ? record.getBillingAddress() : record.getHomeAddress());
        }
        form.findViewById(R.id.btnSave).setOnClickListener(this);
        return form;
    }

    @Override
    public void onClick(View v)
    {
        View form = getView();
        switch(mode)
        {
            case MODE_HOME_ADDRESS:
                // A home address needs line one and city.
                if(AccountForm.required(form, R.id.txtAddressLineOne, R.id.txtCity))
                {
                    ((AddressEditFragment.AddressEditListener) getActivity()).updateAddress(AccountForm.readAddress(form));
                }
                break;
            case MODE_INVOICE_ADDRESS:
                // An invoice address needs city and country. State may be empty and is then sent
                // as null.
                if(AccountForm.required(form, R.id.txtCity, R.id.txtCountry))
                {
                    ((AccountEditListener) getActivity()).onBillingChanged(AccountForm.text(form, R.id.txtCity),
                            AccountForm.text(form, R.id.txtState), AccountForm.text(form, R.id.txtCountry));
                }
                break;
            case MODE_AFTER_REGISTRATION:
                // both checks run, so every empty field shows its error
                boolean customer = AccountForm.required(form, R.id.txtGivenName, R.id.txtFamilyName);
                // For example, an empty family name together with an empty city marks both fields
                // and sends nothing. The customer request and the address go out only when both
                // checks pass.
                if(AccountForm.required(form, R.id.txtAddressLineOne, R.id.txtCity) && customer)
                {
                    ((AddressEditFragment.AddressEditListener) getActivity()).updateCustomerWithAddress(readCustomer(form),
                            AccountForm.readAddress(form));
                }
                break;
            default:
                // Profile edits need both given name and family name.
                if(AccountForm.required(form, R.id.txtGivenName, R.id.txtFamilyName))
                {
                    ((AccountEditListener) getActivity()).updateCustomer(readCustomer(form));
                }
                break;
        }
    }

    private static UpdateCustomerRequest readCustomer(View form)
    {
        // Reads only the profile fields from the given form; empty ones stay null in the request.
        UpdateCustomerRequest request = new UpdateCustomerRequest();
        request.given_name = AccountForm.text(form, R.id.txtGivenName);
        request.family_name = AccountForm.text(form, R.id.txtFamilyName);
        request.username_alias = AccountForm.text(form, R.id.txtUsernameAlias);
        request.company_name = AccountForm.text(form, R.id.txtCompanyName);
        request.phone_number = AccountForm.text(form, R.id.txtPhoneNumber);
        return request;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Customer Details";
    }
}
