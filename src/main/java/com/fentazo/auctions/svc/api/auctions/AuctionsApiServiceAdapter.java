/*
 * Wraps the Retrofit interface so that each public method builds a fresh Call, picks a credential,
 * runs the call on the caller's thread and returns the parsed body. The Retrofit proxy is cached
 * and rebuilt whenever AuctionsApiURLs reports a different server URL. Watch calls with absolute
 * URLs go through the raw request helper, which shares the same OkHttpClient and header builder.
 * Envelope answers are unwrapped to their payload, and raw JSON bid answers become typed
 * BidResponse objects. A null return means the server sent no body.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.svc.job.lot.SendRequestConditionReportJob;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.ArtistsResponse;
import com.fentazo.auctions.svc.node.AuctionLotCommentsResponse;
import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.svc.node.CommentEntry;
import com.fentazo.auctions.svc.node.ConditionReportResponse;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CurrencyResponse;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.svc.node.DocumentUrlResponse;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.LotCommentResponse;
import com.fentazo.auctions.svc.node.MaxSpendableEntry;
import com.fentazo.auctions.svc.node.RegisterToBidRequest;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.svc.node.SavedSearchResponse;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The REST server's calls as blocking methods for the jobs, which run them on the job queue's
 * threads. Requests go through the application's OkHttpClient, so its ErrorInterceptor turns an
 * error answer (non-2xx) into a thrown ServerException, and a SessionException also posts
 * SessionErrorEvent. Calls marked "user" send the user's bearer token, or the client's Basic
 * credentials when nobody is signed in; "client" calls always send the client's credentials.
 */
public class AuctionsApiServiceAdapter {

    /**
     * grant_type values sent by login and loginByAuth0 respectively.
     */
    private static final String GRANT_PASSWORD = "password";
    private static final String GRANT_AUTH0 = "auth0";

    /**
     * The Retrofit instance and the raw helper share this client, so both paths go through the
     * same interceptors and connection pool.
     */
    private final OkHttpClient mClient;
    private final AuctionsApiAuthHeaderBuilder mAuthHeaderBuilder;
    private final AuctionsApiRawHttpRequestHelper mRawHttpRequestHelper;

    /**
     * The cached proxy and the server URL it was built for; only the synchronized api() reads or
     * writes them.
     */
    private AuctionsApi mApi;
    private String mApiServerUrl;

    public AuctionsApiServiceAdapter(OkHttpClient client, AuthController authController) {
        mClient = client;
        // The raw helper receives the same header builder, so watch calls choose their credential
        // by the same rule as the Retrofit calls.
        mAuthHeaderBuilder = new AuctionsApiAuthHeaderBuilder(authController);
        mRawHttpRequestHelper = new AuctionsApiRawHttpRequestHelper(mAuthHeaderBuilder, client);
    }

    /**
     * Built on the current server URL, and built again when that setting has changed.
     */
    private synchronized AuctionsApi api() {
        // The URL is read on every call, so switching servers takes effect on the next request
        // without recreating the adapter. Example: with a proxy cached for S, a change to T makes
        // the equals check fail and a new proxy is built on T + "/". Calls already running keep
        // their Call on the old base.
        String serverUrl = AuctionsApiURLs.getServerURL();
        // The method lock stops two job threads from building proxies at the same time, and stops
        // either from seeing mApi paired with a different URL.
        if (mApi == null || !serverUrl.equals(mApiServerUrl)) {
            // Retrofit rejects a base URL whose path does not end in '/'. Without the slash,
            // relative endpoint paths would also replace the last path segment.
            mApi = new Retrofit.Builder()
                    .baseUrl(serverUrl + "/")
                    .client(mClient)
                    .addConverterFactory(JsonParser.getInstance().getGsonConverterFactory())
                    .build()
                    .create(AuctionsApi.class);
            mApiServerUrl = serverUrl;
        }
        return mApi;
    }

    private String auth(boolean useAuth) {
        // Evaluated per request, so signing in or out between two calls changes the header of the
        // next one. false always yields the Basic client header, whatever the session.
        return useAuth ? mAuthHeaderBuilder.getAuthHeader() : mAuthHeaderBuilder.buildBasicAuthHeader();
    }

    private String userAuth() {
        return auth(true);
    }

    /**
     * The parsed answer; null for an empty one.
     */
    private static <T> T execute(Call<T> call) throws IOException {
        // Retrofit's body() is null when the answer has no content, such as a 204, so every caller
        // may receive null. A Call runs only once, which is why each caller passes a newly created
        // one.
        return call.execute().body();
    }

    /**
     * The payload of a {"response": ..} answer.
     */
    private static <T> T unwrap(Call<AuctionsApiResponse<T>> call) throws IOException {
        // A missing body and an envelope with no response both give null, so the caller cannot
        // tell them apart.
        AuctionsApiResponse<T> answer = execute(call);
        return answer == null ? null : answer.response;
    }

    public ArtistsResponse getArtists(String url, boolean useAuth) throws IOException {
        return execute(api().getArtists(url, auth(useAuth)));
    }

    /**
     * POST without a body to the entity's own absolute watch URL.
     */
    public GenericServerResponse watchItem(String watchUrl) throws IOException {
        // Goes through the raw helper rather than Retrofit because the target is a full URL taken
        // from the entity; unwatchItem sends DELETE to the same URL.
        return mRawHttpRequestHelper.postData(watchUrl, true, GenericServerResponse.class);
    }

    public GenericServerResponse unwatchItem(String watchUrl) throws IOException {
        return mRawHttpRequestHelper.deleteData(watchUrl, true, GenericServerResponse.class);
    }

    /**
     * urlOrAuctionId is a lots URL, or an auction id (LotController passes one) whose lots URL is
     * then used.
     */
    public AuctionLotsResponse getAuctionLots(String urlOrAuctionId, boolean useSession) throws IOException {
        String url = urlOrAuctionId;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = AuctionsApiURLs.getAuctionLotsUrl(urlOrAuctionId);
        }
        // useSession selects the credential exactly as useAuth does in the other list calls.
        return execute(api().getAuctionLots(url, auth(useSession)));
    }

    public UpcomingAuctionsResponse getAuctions(String url, boolean useAuth) throws IOException {
        return execute(api().getAuctions(url, auth(useAuth)));
    }

    public CategoriesResponse getCategories(String url, boolean useAuth) throws IOException {
        return execute(api().getCategories(url, auth(useAuth)));
    }

    public AuctionSummaryEntry getAuction(String auctionId) throws IOException {
        // Unwrapped from the envelope, so the caller gets the AuctionSummaryEntry or null.
        return unwrap(api().getAuction(auctionId, userAuth()));
    }

    public GcmDeviceRegistrationResponse registerDevice(DeviceEntry device) throws IOException {
        return execute(api().registerDevice(device, userAuth()));
    }

    public ConditionReportResponse conditionReportRequest(String lotId) throws IOException {
        return execute(api().conditionReportRequest(lotId, userAuth()));
    }

    public GenericServerResponse sendConditionReportRequest(SendRequestConditionReportJob.RequestConditionReportRequest request, String lotId) throws IOException {
        return execute(api().sendConditionReportRequest(request, lotId, userAuth()));
    }

    public AuctionLotCommentsResponse getAuctionLotComments(String auctionId, String lotId, String pageToken) throws IOException {
        return execute(api().getAuctionLotComments(auctionId, lotId, pageToken, userAuth()));
    }

    public AuctionsApiResponse<AuctionLotDetailEntry> getAuctionLotDetails(String lotId) throws IOException {
        // Unlike getAuction, this returns the envelope itself and leaves unwrapping to the caller.
        return execute(api().getAuctionLotDetails(lotId, userAuth()));
    }

    public LotCommentResponse editLotComment(String auctionId, String commentId, CommentEntry comment) throws IOException {
        return execute(api().editLotComment(auctionId, commentId, comment, userAuth()));
    }

    public LotCommentResponse postLotComment(String auctionId, CommentEntry comment) throws IOException {
        return execute(api().postLotComment(auctionId, comment, userAuth()));
    }

    public GenericServerResponse confirmNda(String lotId) throws IOException {
        return execute(api().confirmNda(lotId, userAuth()));
    }

    public DocumentUrlResponse getDocumentUrl(String documentId) throws IOException {
        return execute(api().getDocumentUrl(documentId, userAuth()));
    }

    public GenericServerResponse consignItem(ConsignmentRecord record) throws IOException {
        return execute(api().consignItem(record, userAuth()));
    }

    /**
     * The answer's "response" is the deleted bid; BidResponse picks its class by its type.
     */
    public BidResponse deleteBid(String auctionId, String bidId) throws IOException {
        // execute returns the raw JsonObject; a null body is passed to createFromJsonObject
        // unchanged.
        return BidResponse.createFromJsonObject(execute(api().deleteBid(auctionId, bidId, userAuth())));
    }

    public GenericServerResponse deleteGroup(String auctionId, String groupName) throws IOException {
        return execute(api().deleteGroup(auctionId, groupName, userAuth()));
    }

    /**
     * A "timed_bid" answer gives a TimedAuctionBidResponse, any other type a default one.
     */
    public BidResponse submitBid(String auctionId, String lotId, BidEntry bid) throws IOException {
        // getAsTypedInput supplies the serialized body, so Gson's mapping of BidEntry is not used
        // here, whereas submitBids does serialize BidEntry with Gson.
        return BidResponse.createFromJsonObject(execute(api().submitBid(auctionId, lotId, bid.getAsTypedInput(), userAuth())));
    }

    /**
     * The answer lists the created bids in result_page.
     */
    public BidResponse submitBids(String auctionId, BidEntry[] bids) throws IOException {
        // Gson parses the answer directly into DefaultBidResponse; the return type widens it to
        // BidResponse.
        return execute(api().submitBids(auctionId, bids, userAuth()));
    }

    public GenericServerResponse updateMaxSpendable(String auctionId, MaxSpendableEntry entry) throws IOException {
        // This entry, like the registration entry in updateRegistrationEntry, arrives already
        // serialized through getAsTypedInput.
        return execute(api().updateMaxSpendable(auctionId, entry.getAsTypedInput(), userAuth()));
    }

    public GenericServerResponse registerForAuction(String auctionId, RegisterToBidRequest request) throws IOException {
        return execute(api().registerForAuction(auctionId, request, userAuth()));
    }

    public GenericServerResponse updateRegistrationEntry(String auctionId, RegistrationEntry entry) throws IOException {
        return execute(api().updateRegistrationEntry(auctionId, entry.getAsTypedInput(), userAuth()));
    }

    public GenericServerResponse setQuantity(String lotId, EitherOrEntry entry) throws IOException {
        return execute(api().setQuantity(lotId, entry, userAuth()));
    }

    public SavedSearchResponse getSavedSearch() throws IOException {
        return execute(api().getSavedSearch(userAuth()));
    }

    public GenericServerResponse saveSearch(SavedSearchEntry search) throws IOException {
        return execute(api().saveSearch(search, userAuth()));
    }

    public GenericServerResponse saveExistingSearch(SavedSearchEntry search) throws IOException {
        // The search must already have an id. getId() fills the path, and the same entry is also
        // sent as the body.
        return execute(api().saveExistingSearch(search.getId(), search, userAuth()));
    }

    public GenericServerResponse deleteSearch(SavedSearchEntry search) throws IOException {
        // Only the id is sent; the rest of the entry is not used.
        return execute(api().deleteSearch(search.getId(), userAuth()));
    }

    public CustomerDetailResponse getCurrentUserInfo() throws IOException {
        return execute(api().getCurrentUserInfo(userAuth()));
    }

    public GenericServerResponse updateCustomerData(UpdateCustomerRequest request) throws IOException {
        return execute(api().updateCustomerData(request, userAuth()));
    }

    /**
     * Client call: the answer signs the new user in.
     */
    public AuthObject registerUser(UserRegistrationRequest request) throws IOException {
        // auth(false) sends the Basic client header even while a user is signed in.
        return execute(api().registerUser(request, auth(false)));
    }

    public AddressEntry createUserAddress(AddressEntry address) throws IOException {
        // Address and card creates and updates return the payload taken from the envelope, or null
        // when it is absent.
        return unwrap(api().createUserAddress(address, userAuth()));
    }

    public AddressEntry updateUserAddress(String addressId, AddressEntry address) throws IOException {
        return unwrap(api().updateUserAddress(addressId, address, userAuth()));
    }

    public GenericServerResponse createShippingAddress(AddressEntry address) throws IOException {
        return execute(api().createShippingAddress(address, userAuth()));
    }

    public GenericServerResponse createBillingAddress(AddressEntry address) throws IOException {
        return execute(api().createBillingAddress(address, userAuth()));
    }

    public CreditCardEntry registerCreditCard(TokenizedCreditCard card) throws IOException {
        return unwrap(api().registerCreditCard(card, userAuth()));
    }

    public CreditCardEntry updateCreditCard(EditCreditCardRequest request, String cardId) throws IOException {
        return unwrap(api().updateCreditCard(cardId, request, userAuth()));
    }

    public GenericServerResponse setPreferredCreditCard(String cardId) throws IOException {
        return execute(api().setPreferredCreditCard(cardId, userAuth()));
    }

    public GenericServerResponse deleteCreditCard(String cardId) throws IOException {
        return execute(api().deleteCreditCard(cardId, userAuth()));
    }

    /**
     * Sends the full card number; the server answers with the CardConnect token for it.
     */
    public CardConnectToken createCardConnectToken(String cardNumber) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("card_number", cardNumber);
        // The card number is sent as the card_number property of a one-field JSON object, under
        // the user's credential.
        return execute(api().createCardConnectToken(body, userAuth()));
    }

    public TenantResponse getTenant() throws IOException {
        return execute(api().getTenant(userAuth()));
    }

    public CurrencyResponse getCurrencies() throws IOException {
        return execute(api().getCurrencies(userAuth()));
    }

    /**
     * OAuth password grant with the client's credentials.
     */
    public AuthObject login(String username, String password) throws IOException {
        // Sends the form fields grant_type "password", username and password under the client's
        // Basic header; the returned AuthObject is handed back, not stored here.
        return execute(api().login(GRANT_PASSWORD, username, password, auth(false)));
    }

    public AuthObject loginByAuth0(String sessionKey) throws IOException {
        // Same endpoint with grant_type "auth0" and a session_key field in place of username and
        // password.
        return execute(api().loginByAuth0(GRANT_AUTH0, sessionKey, auth(false)));
    }
}
