/*
 * Edits the user's account by hosting one edit fragment, chosen from the intent's fragmentType,
 * and passing that fragment's requests on to the UserController. Each request hides the fragment
 * container behind a progress label via showProgress. The matching success or failure event
 * restores the content; a failure also shows an error dialog, and a card success updates the
 * cached profile and goes back. Address saves can be chained: updateCustomerWithAddress stores a
 * pending UpdateCustomerRequest that the address success handler sends next. A user update success
 * triggers a profile refresh, whose UserProfileRefreshedEvent finishes the activity.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.AccountEditListener;
import com.fentazo.auctions.AddressEditFragment;
import com.fentazo.auctions.CreditCardEditFragment;
import com.fentazo.auctions.CustomerDetailsFragment;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.event.DeleteCreditCardErrorEvent;
import com.fentazo.auctions.event.DeleteCreditCardSuccessEvent;
import com.fentazo.auctions.event.EditCardFailedEvent;
import com.fentazo.auctions.event.EditCardSuccessEvent;
import com.fentazo.auctions.event.RegisterCreditCardFailedEvent;
import com.fentazo.auctions.event.RegisterCreditCardSuccessEvent;
import com.fentazo.auctions.event.UpdateUserFailedEvent;
import com.fentazo.auctions.event.UpdateUserSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.stripe.android.model.Card;

public class UserAccountEditActivity extends ToolbarActivity implements AccountEditListener, AddressEditFragment.AddressEditListener, CreditCardEditFragment.CreditCardEditListener
{
    private CustomerDetailRecord    customerRecord;
    /**
     * Stays null until updateCustomerWithAddress stores a request. Whether it is null decides what
     * the address success handler does next.
     */
    private UpdateCustomerRequest   customerUpdateRequest;
    /**
     * Stays 0 when there are no intent extras; 0 matches no case in onCreate, so no fragment is
     * placed in the container.
     */
    private int                     fragmentType;
    private String                  cardId;
    private FrameLayout             fragmentContainer;
    private TextView                progressLabel;
    private LinearLayout            loginStatusContainer;

    @Override
    protected int getContentView()
    {
        return R.layout.activity_account_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // The record, the fragment type and the card id all come from one set of extras, so a
            // caller has to supply them together.
            customerRecord = extras.getParcelable("com.fentazo.auctions.ui.UserRecord");
            fragmentType = extras.getInt("fragmentType");
            cardId = extras.getString("cardId");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Worked cases: 3 picks the shipping address and falls back to the home address when
        // shipping is null; 2, 4, 5 and 6 open CustomerDetailsFragment in different modes. At this
        // point customerUpdateRequest is still null, so case 3 passes null to AddressEditFragment.
        switch(fragmentType)
        {
            case 3: // address edit
                AddressEntry address = null;
                if(customerRecord != null)
                {
                    address = customerRecord.getShippingAddress() == null ? customerRecord.getHomeAddress() : customerRecord.getShippingAddress();
                }
                transaction.replace(R.id.fragment, AddressEditFragment.newInstance(customerUpdateRequest, address));
                break;
            case 2: // customer edit
                transaction.replace(R.id.fragment, CustomerDetailsFragment.newInstance(customerRecord));
                break;
            case 4: // home address edit
                transaction.replace(R.id.fragment, CustomerDetailsFragment.newInstance(customerRecord, CustomerDetailsFragment.MODE_HOME_ADDRESS));
                break;
            case 5: // invoice address edit
                transaction.replace(R.id.fragment, CustomerDetailsFragment.newInstance(customerRecord, CustomerDetailsFragment.MODE_INVOICE_ADDRESS));
                break;
            case 6: // after registration
                transaction.replace(R.id.fragment, CustomerDetailsFragment.newInstance(customerRecord, CustomerDetailsFragment.MODE_AFTER_REGISTRATION));
                break;
            // Unlike the other cases, this one calls customerRecord directly, so type 1 requires
            // that the record extra was passed.
            case 1: // credit card edit
                transaction.replace(R.id.fragment, CreditCardEditFragment.newInstance(customerRecord.getCreditCard(
                        cardId), customerRecord.getShippingAddress()));
                break;
        }
        // The transaction is committed even when no case matched; in that case it carries no
        // operations.
        transaction.commit();

        setToolbarVisible(true);
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These views are looked up after the fragment transaction; showProgress and showContent
        // toggle between them.
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment);
        progressLabel = (TextView) findViewById(R.id.lblProgress);
        loginStatusContainer = (LinearLayout) findViewById(R.id.containerLoginStatus);

        colorizeToolbar();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // C A L L B A C K   M E T H O D S
    // ---------------------------------------------------------------------------------------------
    @Override
    public final void onRegistrationRequested(UserRegistrationRequest request)
    {}

    /**
     * These AccountEditListener callbacks, along with onRegistrationRequested above, have empty
     * bodies, so such requests from fragments have no effect here.
     */
    @Override
    public final void onCredentialsChanged(String password)
    {}

    @Override
    public final void onAccountChanged(String username, String email)
    {}

    @Override
    public final void onBillingChanged(String city, String state, String country)
    {}


    @Override
    public final void registerCreditCard(Card card)
    {
        // The progress stays up until RegisterCreditCardSuccessEvent or
        // RegisterCreditCardFailedEvent calls showContent.
        showProgress(R.string.progress_registering);
        UserController userController = getUserController();
        userController.registerCreditCard(card);
    }


    @Override
    public final void editCreditCard(EditCreditCardRequest update, String cardId)
    {
        showProgress(R.string.progress_registering);
        UserController userController = getUserController();
        userController.updateCreditCard(update, cardId);
    }

    @Override
    public final void confirmCardDeletion(final String cardId)
    {
        // Yes deletes through DeleteCardClickListener, and Cancel only closes the dialog through
        // the shared listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.credit_card_delete_confirmation))
        .setPositiveButton(getString(R.string.btnYes), new DeleteCardClickListener(this, cardId))
        .setNegativeButton(getString(R.string.btnCancel), DismissClickListener.INSTANCE);
        builder.create().show();
    }

    /**
     * A static nested class holds the activity as an explicit field. On Yes it shows progress,
     * asks the controller to delete the card, then closes the dialog; the outcome comes back as a
     * delete success or error event.
     */
    private static final class DeleteCardClickListener implements DialogInterface.OnClickListener
    {
        private final String cardId;
        private final UserAccountEditActivity activity;

        public DeleteCardClickListener(final UserAccountEditActivity activity, final String cardId)
        {
            this.cardId = cardId;
            this.activity = activity;
        }

        @Override
        public final void onClick(final DialogInterface dialog, final int which)
        {
            activity.showProgress(R.string.progress_registering);
            UserController userController = activity.getUserController();
            userController.deleteCard(cardId);
            dismissDialog(dialog);
        }
    }

    private static class DismissClickListener
    {
        /**
         * This listener keeps no state, so one shared instance serves every confirmation dialog.
         */
        public static final DialogInterface.OnClickListener INSTANCE = new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                dismissDialog(dialog);
            }
        };
    }

    /**
     * Shared by both dialog listeners to close the dialog passed to their click.
     */
    static final void dismissDialog(DialogInterface dialog)
    {
        dialog.dismiss();
    }

    @Override
    public final void updateCustomerWithAddress(UpdateCustomerRequest customerRequest, AddressEntry address)
    {
        // The request is stored before the address is added because the customer update has to
        // wait until AddAddressSuccessEvent, which then sends it.
        customerUpdateRequest = customerRequest;
        showProgress(R.string.progress_registering);
        UserController userController = getUserController();
        userController.addShippingAddress(address);
    }

    @Override
    public final void updateCustomer(UpdateCustomerRequest request)
    {
        showProgress(R.string.updating_user_information);
        UserController userController = getUserController();
        userController.updateUser(request);
    }

    @Override
    public final void updateAddress(AddressEntry address)
    {
        showProgress(R.string.updating_address);
        UserController userController = getUserController();
        // customerUpdateRequest is not changed here, so if updateCustomerWithAddress ran earlier,
        // the address success handler will send that stored request again.
        userController.addShippingAddress(address);
    }

    /*-- -----------------------------------------------------------------------------------------
     * -- E V E N T   H A N D L E R S
     * --------------------------------------------------------------------------------------------*/
    public final void showProgress(int message)
    {
        // When a fragment tagged "dialogs" is showing, the swap to the progress label is skipped
        // and the content stays visible.
        if(getSupportFragmentManager().findFragmentByTag("dialogs") == null)
        {
            fragmentContainer.setVisibility(View.GONE);
            loginStatusContainer.setVisibility(View.VISIBLE);
            progressLabel.setText(message);
        }
    }

    private void showContent()
    {
        loginStatusContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(RegisterCreditCardSuccessEvent event)
    {
        // The cached profile is updated before going back, so the previous screen shows the new
        // card.
        getUserProfile().updateCreditCard(event.creditCard);
        showContent();
        onBackPressed();
    }


    public void onEventMainThread(RegisterCreditCardFailedEvent event)
    {
        showContent();
        // The content is restored before the error dialog opens, so the user can correct the form
        // and try again.
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }


    public void onEventMainThread(EditCardSuccessEvent event)
    {
        getUserProfile().updateCreditCard(event.creditCard);
        showContent();
        onBackPressed();
    }


    public void onEventMainThread(EditCardFailedEvent event)
    {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(DeleteCreditCardSuccessEvent event)
    {
        // The card is removed from the cached profile by id before returning to the previous
        // screen.
        getUserProfile().removeCreditCard(event.cardId);
        showContent();
        onBackPressed();
    }

    public void onEventMainThread(DeleteCreditCardErrorEvent event)
    {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(AddAddressSuccessEvent event)
    {
        showContent();
        // Example: after updateCustomerWithAddress, the address success leads to updateUser with
        // the stored request, then UpdateUserSuccessEvent, then a profile refresh, then finish.
        // After updateAddress alone, it goes straight to refreshUserDetails.
        if(customerUpdateRequest != null)
        {
            showProgress(R.string.progress_updating_user_data);
            UserController userController = getUserController();
            userController.updateUser(customerUpdateRequest);
        }
        else
        {
            getUserController().refreshUserDetails();
        }
    }

    public void onEventMainThread(AddAddressFailedEvent event)
    {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.getError());
    }

    public void onEventMainThread(UpdateUserSuccessEvent event)
    {
        showContent();
        // The refresh ends in UserProfileRefreshedEvent, which closes this screen.
        getUserController().refreshUserDetails();
    }

    public void onEventMainThread(UpdateUserFailedEvent event)
    {
        showContent();
        ClientErrorWrapper.showErrorDialog(this, event.error);
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event)
    {
        // Any profile refresh event finishes the activity, including refreshes that the handlers
        // above started after a successful save.
        finish();
    }
}
