/*
 * Shows the sign-in form and reacts to the login result events posted on the EventBus: success
 * closes the screen, and an error opens a dialog with the error carried by the event.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;

import com.fentazo.auctions.SignInFragment;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;

/**
 * Hosts the sign-in form. It closes once the user is signed in; a failed sign-in shows its
 * message.
 */
public class SignInActivity extends ToolbarActivity implements SignInFragment.SignInCallbacks
{
    @Override
    protected int getContentView()
    {
        return R.layout.activity_base;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sign_in_title);
        // Only on a fresh start: after recreation the fragment manager restores the form itself,
        // and replacing it would drop the restored instance and its typed input.
        if(savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, SignInFragment.createInstance()).commit();
        }
    }

    public void onEventMainThread(LoginSuccessEvent event)
    {
        finish();
    }

    public void onEventMainThread(LoginErrorEvent event)
    {
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }
}
