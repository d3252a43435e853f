/*
 * Keeps the signed-in customer's details in memory and answers lookups for auction registrations
 * and bids from them. refreshUserDetails queues a job and sets refreshing. The
 * UserProfileRefreshedEvent handler, called on the main thread through the default EventBus, then
 * stores the new details and clears that flag. findBid falls back to the ObjectCacheWrapper entry
 * when nothing is held in memory, while findRegistration and findBidForLot use only the in-memory
 * details. Static helpers queue card, address, user, login and payment-processor jobs on the
 * application's JobManager, and NDA acceptance and the processor type are kept in
 * SharedPreferences.
 */
package com.fentazo.auctions.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentazo.auctions.event.GetCurrencySuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.PaymentProcessorTypeJob;
import com.fentazo.auctions.svc.job.user.AddShippingAddressJob;
import com.fentazo.auctions.svc.job.user.DeleteCreditCardJob;
import com.fentazo.auctions.svc.job.user.RefreshUserDetailsJob;
import com.fentazo.auctions.svc.job.user.RegisterCreditCardJob;
import com.fentazo.auctions.svc.job.user.UpdateCreditCardJob;
import com.fentazo.auctions.svc.job.user.UpdateUserJob;
import com.fentazo.auctions.svc.job.user.UserLoginJob;
import com.fentazo.auctions.svc.job.user.UserRegistrationJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.Auth0Entry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BrandingEntry;
import com.fentazo.auctions.svc.node.CurrencyEntry;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ObjectCacheWrapper;
import com.fentazo.auctions.util.Prefs;
import com.google.gson.reflect.TypeToken;
import com.path.android.jobqueue.JobManager;
import com.stripe.android.model.Card;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public final class UserController {
    private final Context context;
    public JobManager jobManager;
    private ObjectCacheWrapper cache;

    public boolean profileLoaded;

    /**
     * True from refreshUserDetails until a UserProfileRefreshedEvent arrives. In this class only
     * that handler clears it.
     */
    public boolean refreshing;

    /**
     * Null until the first profile event or the cache fallback in findBid. clearNdaData sets it
     * back to null.
     */
    public CustomerDetailRecord customerDetails;

    /**
     * Replaced as a whole by each GetCurrencySuccessEvent, and null before the first one.
     */
    public List<CurrencyEntry> currencies;

    public Auth0Entry auth0;

    public BrandingEntry branding;

    public String processorType;


    public UserController(
            Context context,
            JobManager jobManager,
            ObjectCacheWrapper objectCacheWrapper) {
        this.context = context;
        this.jobManager = jobManager;
        this.cache = objectCacheWrapper;

        // Registration comes last, so the handlers never run before context, jobManager and cache
        // are set.
        EventBus.getDefault().register(this);
    }

    //===============================================================================================
    // Event Callbacks
    //===============================================================================================

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        refreshing = false;
        // If the event carries null details, the lookups below return null until the next refresh
        // or the findBid cache fallback.
        customerDetails = event.customerDetail;
    }


    //===============================================================================================
    // Public Methods
    //===============================================================================================

    public void refreshUserDetails() {
        if (refreshing) {
            return;
        }
        // The flag is set before the job is queued, so a second call made before the event arrives
        // returns at the check above.
        refreshing = true;
        RefreshUserDetailsJob refreshUserDetailsJob = new RefreshUserDetailsJob();
        jobManager.addJobInBackground(refreshUserDetailsJob);
    }


    //===============================================================================================
    // Event Callbacks
    //===============================================================================================

    public void onEventMainThread(GetCurrencySuccessEvent event) {
        currencies = event.currencyResponse.getResults();
    }


    /**
     * Finds the registration for the specified auction id
     */
    public RegistrationEntry findRegistration(String auctionId) {
        // A null id returns here, because the loop calls auctionId.equals and would otherwise
        // throw.
        if (auctionId == null) {
            return null;
        }

        if (customerDetails == null) {
            return null;
        }

        // The first match wins, and registrations with a null auction id are skipped rather than
        // throwing. Example: "A1" searched over registrations for "A2" then "A1" returns the
        // second one.
        for (RegistrationEntry reg : customerDetails.getRegistrations()) {
            if (auctionId.equals(reg.getAuctionId())) {
                return reg;
            }
        }

        return null;
    }

    /**
     * @return true if we are registered for this auction
     */
    public boolean hasRegistration(String auctionId) {
        return findRegistration(auctionId) != null;
    }

    public BidEntry findBid(String auctionId, String lotId) {
        if (customerDetails == null) {
            // fall back to the cached customer details
            Type type = new TypeToken<CustomerDetailRecord>() {
            }.getType();
            // The cached record is kept in customerDetails, so later findRegistration and
            // hasRegistration calls see it too.
            customerDetails = (CustomerDetailRecord) this.cache.get(CustomerDetailRecord.CACHE_TAG, CustomerDetailRecord.class, type);
        }

        if (customerDetails == null) {
            return null;
        }
        // This runs after the fallback, so it searches the details that may have just been loaded
        // from the cache.
        RegistrationEntry customerRegisteredAuction = findRegistration(auctionId);
        if (customerRegisteredAuction == null) {
            return null;
        }

        BidEntry[] bids = customerRegisteredAuction.getBids();

        // The first bid whose lot id equals lotId is returned. Example: lotId "7" over bids for
        // lots "3" and "7" returns the second bid.
        for (int i = 0; i < bids.length; i++) {
            if (lotId.equals(bids[i].getLotId())) {
                return bids[i];
            }
        }
        return null;
    }

    /**
     * Reads the application's shared UserController. Unlike findBid, it never loads the cached
     * details, so it returns null until a profile event has set them.
     */
    public static BidEntry findBidForLot(AuctionLotSummaryEntry auctionLot) {
        UserController userController =
                BaseApplication.getAppInstance().getUserController();

        if (userController.customerDetails == null) {
            return null;
        }

        RegistrationEntry customerRegisteredAuction =
                userController.findRegistration(auctionLot.getAuction().getId());
        if (customerRegisteredAuction == null) {
            return null;
        }

        for (BidEntry bidEntry : customerRegisteredAuction.getBids()) {
            if (bidEntry.getLotId().equals(auctionLot.getId())) {
                return bidEntry;
            }
        }
        return null;
    }

    public static void registerCreditCard(Card card) {
        RegisterCreditCardJob job = new RegisterCreditCardJob(card);
        // addJob inserts the job on the calling thread, whereas addJobInBackground returns before
        // the insert.
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public static void updateCreditCard(EditCreditCardRequest editCreditCardRequest, String cardId) {
        UpdateCreditCardJob job = new UpdateCreditCardJob(editCreditCardRequest, cardId);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public static void deleteCreditCard(String cardId){
        DeleteCreditCardJob job = new DeleteCreditCardJob(cardId);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    /**
     * Instance form of the static deleteCreditCard, which queues on the application's JobManager,
     * not on this.jobManager.
     */
    public void deleteCard(String cardId) {
        deleteCreditCard(cardId);
    }

    public static void addShippingAddress(final AddressEntry addressEntry) {
        AddShippingAddressJob job = new AddShippingAddressJob(addressEntry);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public static void updateUser(UpdateCustomerRequest updateCustomerRequest){
        UpdateUserJob job = new UpdateUserJob(updateCustomerRequest);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public static void login(Context context, String username, String password){
        UserLoginJob job = new UserLoginJob(context, username, password);
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(job);
    }

    public static void registerUser(UserRegistrationRequest registrationRequest){
        UserRegistrationJob job = new UserRegistrationJob(registrationRequest);
        BaseApplication.getAppInstance().getJobManager().addJob(job);
    }

    public void clearNdaData() {
        // Dropping the in-memory details makes the next findBid reload them from the
        // ObjectCacheWrapper.
        customerDetails = null;
        SharedPreferences prefs = context.getSharedPreferences("PREFS_NDA_DATA", Context.MODE_PRIVATE);
        // Removes every stored NDA flag. apply writes to disk asynchronously.
        prefs.edit().clear().apply();
    }

    public void setNdaAccepted(String auctionId) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_NDA_DATA", Context.MODE_PRIVATE);
        // Keyed by the auction id. The value is always true here.
        prefs.edit().putBoolean(auctionId, true).apply();
    }

    public boolean isNdaStored(String auctionId) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_NDA_DATA", Context.MODE_PRIVATE);
        // Tests only whether the key exists, not its value. Only true is ever written, so presence
        // means the NDA was accepted.
        return prefs.contains(auctionId);
    }

    public static void loadPaymentProcessorType(Context context) {
        getProcessorType(context);
        // The job is not awaited. The checks below read whatever processorType string is stored in
        // Prefs when they are called.
        BaseApplication.getAppInstance().getJobManager().addJobInBackground(new PaymentProcessorTypeJob());
    }

    public static boolean isCardConnect(Context context) {
        // Putting the constant first means a missing (null) type makes all three checks return
        // false, without throwing.
        return "cardconnect".equals(getProcessorType(context));
    }

    public static boolean isNmi(Context context) {
        return "nmi".equals(getProcessorType(context));
    }

    public static boolean isStripe(Context context) {
        return "stripe".equals(getProcessorType(context));
    }

    private static String getProcessorType(Context context) {
        // Returns null when no type has been saved.
        return Prefs.get(context).getString("processorType", null);
    }

    public static void saveProcessorType(Context context, String processorType) {
        SharedPreferences.Editor editor = Prefs.get(context).edit();
        editor.putString("processorType", processorType);
        // apply updates the in-memory preferences at once, so a following getProcessorType sees
        // the new value before the disk write finishes.
        editor.apply();
    }
}
