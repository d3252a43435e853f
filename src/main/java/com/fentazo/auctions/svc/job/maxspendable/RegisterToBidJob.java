/*
 * Registers the user to bid in an auction through several API calls in a fixed order: customer
 * data, the shipping address, an optional billing address, and then the registration itself. Each
 * call runs only if the earlier ones returned without throwing. Earlier changes are not undone
 * when a later step fails. Any failure, including an error inside the registration response, is
 * logged and posted as AuctionRegistrationFailedEvent, with no retry.
 */
package com.fentazo.auctions.svc.job.maxspendable;

import android.text.TextUtils;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegisterToBidRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class RegisterToBidJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private AuctionRegistrationRequest request;
    private static final String TAG = "RegisterToBidJob";

    /**
     * The default constructor
     *
     * @param request
     *            The registration request.
     */
    public RegisterToBidJob(final AuctionRegistrationRequest request) {
        super(new Params(1000).groupBy("register-to-bid"));
        this.request = request;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        LogUtil.LOGD(TAG, "onRun()");


        // The response of this update is not checked; only a thrown exception stops the job here.
        apiService.updateCustomerData(request.updateCustomerRequest);

        // update the existing shipping address, or create one if there is none yet
        AddressEntry currentShippingAddress =
                userController.customerDetails.getShippingAddress();
        // An address object whose id is empty also counts as having no address yet.
        if (currentShippingAddress == null || TextUtils.isEmpty(currentShippingAddress.getId())) {
            apiService.createUserAddress(request.shippingAddress);
            // The same address data is sent twice, first as a user address and then as the
            // shipping address.
            apiService.createShippingAddress(request.shippingAddress);

        } else {
            apiService.updateUserAddress(currentShippingAddress.getId(), request.shippingAddress);
        }

        if (request.billingAddress != null) {
            apiService.createBillingAddress(request.billingAddress);
        }

        // Only the card id, spending limit and pickup location are copied into the registration
        // body.
        RegisterToBidRequest registration = new RegisterToBidRequest();

        registration.credit_card_id = request.creditCardId;
        registration.max_spendable = request.spendingLimit;
        registration.pickup_location = request.pickup_location;

        GenericServerResponse response = apiService.registerForAuction(request.auctionId, registration);

        // A null response is treated as success. An error is thrown so that shouldReRunOnThrowable
        // reports it along with the other failures.
        if (response != null) {
            if (response.hasError()) {
                throw new Throwable(response.getError().toString());
            }
        }

        EventBus.getDefault().post(new AuctionRegistrationSuccessEvent(request.auctionId));
    }

    @Override
    protected void onCancel() {

    }

    @Override protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Failed to register for auction");
        EventBus.getDefault().post(new AuctionRegistrationFailedEvent(throwable, request.auctionId));
        return false;
    }
}
