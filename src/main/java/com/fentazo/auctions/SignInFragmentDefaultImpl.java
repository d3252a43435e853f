/*
 * Builds the sign-in form and, on the button, starts a login with the typed email and password
 * once both fields pass AccountForm.required.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.roxburysauctionhouse.R;

/**
 * The standard sign-in form: email and password; the button signs in through UserController.
 * The host activity hears LoginSuccessEvent and LoginErrorEvent.
 */
public class SignInFragmentDefaultImpl extends SignInFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View form = inflater.inflate(R.layout.fragment_sign_in, container, false);
        // Only the button gets this fragment as listener, so onClick never needs to check which
        // view was tapped.
        form.findViewById(R.id.btnSignIn).setOnClickListener(this);
        return form;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Sign In";
    }

    @Override
    public void onClick(View v)
    {
        View form = getView();
        if(AccountForm.required(form, R.id.txtEmail, R.id.txtPassword))
        {
            // the password is sent as typed, spaces included
            String password = ((EditText) form.findViewById(R.id.txtPassword)).getText().toString();
            // The email goes through AccountForm.text while the password is read raw, so only the
            // email gets whatever handling that helper applies.
            UserController.login(getActivity(), AccountForm.text(form, R.id.txtEmail), password);
        }
    }
}
