/*
 * Shows each auction the signed-in customer is registered for, with its shipping method, and hands
 * taps to the host. refreshList takes the auction ids from the profile UserController holds and
 * queues a GetAuctionJob per id. Each AuctionResponseEvent for a listed id is kept in loaded, and
 * showIfLoaded rebuilds the rows only once every id has an answer. Without a profile it requests
 * one and reloads on UserProfileRefreshedEvent.
 */
package com.fentazo.auctions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.svc.job.auction.GetAuctionJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the auctions the signed-in customer is registered for (the profile's registrations, each
 * auction loaded by id) with each registration's shipping method. A tap asks the host to pick the
 * shipping method.
 */
public class ShippingPreferencesFragment extends BaseFragment
{
    /**
     * The adapter's backing list; only showIfLoaded rewrites it, so the rows change all at once,
     * never one auction at a time.
     */
    private final List<AuctionSummaryEntry> auctions = new ArrayList<AuctionSummaryEntry>();
    /** The auction ids of the profile's registrations, in profile order, and those loaded so far. */
    private final List<String> auctionIds = new ArrayList<String>();
    /**
     * Answers of the current load, keyed by auction id; cleared at each refreshList, so a later
     * answer counts only if its id is listed again.
     */
    private final Map<String, AuctionSummaryEntry> loaded = new HashMap<String, AuctionSummaryEntry>();
    private ShippingPreferencesContract.ShippingOptionListener listener;
    private ArrayAdapter<AuctionSummaryEntry> adapter;

    public static ShippingPreferencesFragment newInstance()
    {
        return new ShippingPreferencesFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must implement ShippingOptionListener; any other context makes this cast throw
        // ClassCastException.
        listener = (ShippingPreferencesContract.ShippingOptionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_shipping_preferences, container, false);
        final String[] options = getResources().getStringArray(R.array.shipping_options_array);
        adapter = new ArrayAdapter<AuctionSummaryEntry>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, auctions)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = super.getView(position, convertView, parent);
                AuctionSummaryEntry auction = getItem(position);
                // The registration is looked up at every bind, so the row shows whatever method
                // the held registration has when drawn; no registration means no method.
                RegistrationEntry registration = BaseApplication.getAppInstance().getUserController().findRegistration(auction.getId());
                String method = registration == null ? null : registration.getShippingMethod();
                ((TextView) row.findViewById(android.R.id.text1)).setText(auction.getTitle());
                // The dialog's mapping read back: item 1 is local pickup, item 0 an unset method.
                ((TextView) row.findViewById(android.R.id.text2)).setText(options["local-pickup".equals(method) ? 1 : 0]);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes auctions directly, since the list adds no header rows.
                listener.showShippingMethodDialog(auctions.get(position));
            }
        });
        refreshList();
        return list;
    }

    @Override
    protected String getAnalyticsScreenName()
    {
        return "Shipping Preferences";
    }

    /**
     * Reloads the registered auctions from the profile UserController holds (loading the profile
     * first when it has none yet); the list changes once all of them have arrived.
     */
    public void refreshList()
    {
        listener.onLoadStarted();
        auctionIds.clear();
        loaded.clear();
        CustomerDetailRecord profile = BaseApplication.getAppInstance().getUserController().customerDetails;
        // With a profile, auctionIds keeps the registration ids in profile order; without one, the
        // profile is requested and UserProfileRefreshedEvent calls this method again.
        if(profile != null)
        {
            for(RegistrationEntry registration : profile.getRegistrations())
            {
                auctionIds.add(registration.getAuctionId());
                BaseApplication.getAppInstance().getJobManager().addJobInBackground(new GetAuctionJob(registration.getAuctionId()));
            }
        }
        else
        {
            BaseApplication.getAppInstance().getUserController().refreshUserDetails();
        }
        // With no registrations or no profile yet, auctionIds is empty, so 0 < 0 fails and the
        // empty list is shown at once with onListRefreshed and onLoadFinished; with three
        // registrations it waits for three answers.
        showIfLoaded();
    }

    public void onEventMainThread(UserProfileRefreshedEvent event)
    {
        refreshList();
    }

    public void onEventMainThread(AuctionResponseEvent event)
    {
        // Answers for ids outside the current load are dropped.
        if(auctionIds.contains(event.auction.getId()))
        {
            // A second answer for the same id replaces the first without raising the count.
            loaded.put(event.auction.getId(), event.auction);
            listener.onEntryRefreshed(event.auction);
            showIfLoaded();
        }
    }

    private void showIfLoaded()
    {
        // Compares distinct loaded ids with listed ids: for ids a, b, c and answers for a and c, 2
        // < 3 returns and the rows stay as they were.
        if(loaded.size() < auctionIds.size())
        {
            return;
        }
        auctions.clear();
        // Rebuilding from auctionIds rather than from loaded keeps the profile's registration
        // order whatever order the answers came in.
        for(String auctionId : auctionIds)
        {
            auctions.add(loaded.get(auctionId));
        }
        adapter.notifyDataSetChanged();
        listener.onListRefreshed();
        listener.onLoadFinished();
    }
}
