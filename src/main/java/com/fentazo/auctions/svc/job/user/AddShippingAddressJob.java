/*
 * Saves the user's home address, updating it in place when the cached profile already has one and
 * creating it otherwise. onRun reads the customer details held by the user controller and calls
 * the matching API method. It replaces the job's address with the server's copy, then refreshes
 * the profile through BaseUserJob.refreshUserData. Finally it posts the success event with that
 * copy. Any exception posts a failure event, with no retry.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AddAddressFailedEvent;
import com.fentazo.auctions.event.AddAddressSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.maxspendable.RegisterToBidJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class AddShippingAddressJob extends BaseUserJob {

    /**
     * The log tag is taken from RegisterToBidJob, so this job's log lines appear under that
     * class's name.
     */
    private static final String TAG = RegisterToBidJob.class.getSimpleName();
    /**
     * These transient fields hide the same-named protected fields of BaseUserJob. onRun uses
     * these, while refreshUserData uses the inherited ones.
     */
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();

    private AddressEntry mAddressEntry;

    public AddShippingAddressJob(AddressEntry addressEntry) {
        super(new Params(1000).groupBy("add-shipping_address"));
        mAddressEntry = addressEntry;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.LOGD(TAG, "onRun()");
        AddressEntry localAddress = null;
        // Example: when the cached details have a home address, that address's id goes to
        // updateUserAddress. When there are no cached details, or no home address,
        // createUserAddress is called instead.
        CustomerDetailRecord localProfile = userController.customerDetails;
        if (localProfile != null) {
            localAddress = localProfile.getHomeAddress();
        }
        if (localAddress != null) {
            mAddressEntry = apiService.updateUserAddress(localAddress.getId(), mAddressEntry);
        } else {
            mAddressEntry = apiService.createUserAddress(mAddressEntry);
        }
        // The profile is fetched after the write. If this refresh throws, the failure event is
        // sent even though the address write has already returned.
        refreshUserData();
        EventBus.getDefault().post(new AddAddressSuccessEvent(mAddressEntry));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for creditCard");
        EventBus.getDefault().post(new AddAddressFailedEvent(throwable));
        return false;
    }

    @Override
    protected void onCancel() {
    }
}
