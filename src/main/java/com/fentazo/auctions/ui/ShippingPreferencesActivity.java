/*
 * Hosts a ShippingPreferencesFragment in the base layout with the menu drawer turned off, and acts
 * as that fragment's listener. When the fragment asks, it shows a list of shipping options.
 * Picking one finds or creates the user's registration for that auction, sets its shipping method
 * and queues an UpdateRegistrationEntryJob in the background. When an
 * UpdateAuctionRegistrationSuccessEvent reaches onEventMainThread, the fragment's list is
 * refreshed, so the saved choice shows only after the job reports success.
 */
package com.fentazo.auctions.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.fentazo.auctions.ShippingPreferencesContract;
import com.fentazo.auctions.ShippingPreferencesFragment;
import com.fentazo.auctions.event.UpdateAuctionRegistrationSuccessEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.job.user.UpdateRegistrationEntryJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class ShippingPreferencesActivity extends MenuDrawerActivity implements ShippingPreferencesContract.ShippingOptionListener
{
    /**
     * Assigned in onCreate and kept so that the registration success handler can ask this same
     * fragment to refresh.
     */
    private ShippingPreferencesFragment shippingFragment;

    @Override
    protected int getContentView()
    {
        return R.layout.activity_base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_shippingpreferences_title));
        setMenuDrawerEnabled(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        shippingFragment = ShippingPreferencesFragment.newInstance();
        // replace swaps out any fragment already in the container, such as one restored after
        // recreation, so the container shows the instance that shippingFragment points to.
        transaction.replace(R.id.fragment, shippingFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The Up arrow closes this screen rather than moving to a parent activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void showShippingMethodDialog(final AuctionSummaryEntry entry)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.preferred_shipping_method))
                .setItems(R.array.shipping_options_array, new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // The registration is looked up by auction id; if none exists, a new entry
                        // is built and given the auction id so that the job below has a key to
                        // send.
                        RegistrationEntry registration = BaseApplication.getAppInstance().getUserController().findRegistration(entry.getId());
                        if(registration == null)
                        {
                            registration = new RegistrationEntry();
                            registration.setAuctionId(entry.getId());
                        }
                        String shippingMethod = null;
                        // Only index 1 of shipping_options_array maps to a value: which=1 gives
                        // "local-pickup", while which=0 or any other index leaves shippingMethod
                        // null, and that null is what gets stored.
                        switch(which)
                        {
                            case 1:
                                shippingMethod = "local-pickup";
                                break;
                            default:
                                break;
                        }
                        registration.setShippingMethod(shippingMethod);
                        // For a newly created entry, registration.getAuctionId() equals
                        // entry.getId() because it was set just above.
                        UpdateRegistrationEntryJob job = new UpdateRegistrationEntryJob(registration.getAuctionId(), registration);
                        // The save runs in the background, so the click returns at once; the
                        // outcome arrives later as an event.
                        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
                    }
                })
                .setNeutralButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener()
                {
                    // The empty body is enough, because an AlertDialog closes itself when one of
                    // its buttons is pressed.
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
        builder.create().show();
    }

    public void onEventMainThread(UpdateAuctionRegistrationSuccessEvent event)
    {
        shippingFragment.refreshList();
    }
    // ---------------------------------------------------------------------------------------------
    // SHIPPING OPTION LISTENER
    // ---------------------------------------------------------------------------------------------
    @Override
    public final void onAuctionSelected(final AuctionSummaryEntry entry)
    {}


    /**
     * These listener callbacks, with onAuctionSelected above, have empty bodies, so the fragment's
     * load and selection notifications have no effect here.
     */
    @Override
    public final void onLoadStarted()
    {}

    @Override
    public final void onEntryRefreshed(final AuctionSummaryEntry entry)
    {}

    @Override
    public final void onListRefreshed()
    {}

    @Override
    public final void onLoadFinished()
    {}
}
