/*
 * Declares each server endpoint as a Retrofit method. The service adapter turns each one into a
 * Call through a Retrofit instance whose base is the server URL with a trailing slash. Relative
 * paths here have no leading slash, so they resolve beneath that base's path; a bare @GET takes a
 * full @Url from the caller instead. A Call can run only once, so the adapter asks for a new one
 * for every request.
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
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.svc.node.CommentEntry;
import com.fentazo.auctions.svc.node.ConditionReportResponse;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CurrencyResponse;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.DefaultBidResponse;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.svc.node.DocumentUrlResponse;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.LotCommentResponse;
import com.fentazo.auctions.svc.node.RegisterToBidRequest;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.svc.node.SavedSearchResponse;
import com.fentazo.auctions.svc.node.TenantResponse;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The REST server's calls, relative to the server URL. Every call takes its Authorization value.
 * Bodies and answers go through the app's JsonParser Gson. A POST without @Body sends an empty
 * body.
 */
interface AuctionsApi {

    /**
     * Header name used by every method. Retrofit skips a header whose value is null, so a null
     * credential sends no Authorization line at all.
     */
    String AUTH = "Authorization";

    @GET
    Call<ArtistsResponse> getArtists(@Url String url, @Header(AUTH) String auth);

    @GET
    Call<AuctionLotsResponse> getAuctionLots(@Url String url, @Header(AUTH) String auth);

    @GET
    Call<UpcomingAuctionsResponse> getAuctions(@Url String url, @Header(AUTH) String auth);

    @GET
    Call<CategoriesResponse> getCategories(@Url String url, @Header(AUTH) String auth);

    /**
     * Retrofit URL-encodes path values, so an id containing '/' or '?' becomes one escaped segment
     * and does not change the route. The summary arrives wrapped in the response envelope.
     */
    @GET("auction/{auctionId}/")
    Call<AuctionsApiResponse<AuctionSummaryEntry>> getAuction(@Path("auctionId") String auctionId, @Header(AUTH) String auth);

    @POST("device/")
    Call<GcmDeviceRegistrationResponse> registerDevice(@Body DeviceEntry device, @Header(AUTH) String auth);

    /**
     * Same path as sendConditionReportRequest: GET reads the lot's condition report, while POST
     * sends a request body for one.
     */
    @GET("auction-lot/{lotId}/condition-report/")
    Call<ConditionReportResponse> conditionReportRequest(@Path("lotId") String lotId, @Header(AUTH) String auth);

    @POST("auction-lot/{lotId}/condition-report/")
    Call<GenericServerResponse> sendConditionReportRequest(@Body SendRequestConditionReportJob.RequestConditionReportRequest request, @Path("lotId") String lotId, @Header(AUTH) String auth);

    @GET("auction/{auctionId}/auction-lot/{lotId}/comment/")
    Call<AuctionLotCommentsResponse> getAuctionLotComments(@Path("auctionId") String auctionId, @Path("lotId") String lotId, @Query("page_token") String pageToken, @Header(AUTH) String auth);

    @GET("auction-lot/{lotId}/")
    Call<AuctionsApiResponse<AuctionLotDetailEntry>> getAuctionLotDetails(@Path("lotId") String lotId, @Header(AUTH) String auth);

    /**
     * Comments are edited and posted under the auction path; the lot id is not part of either URL.
     */
    @PUT("auction/{auctionId}/comment/{commentId}/")
    Call<LotCommentResponse> editLotComment(@Path("auctionId") String auctionId, @Path("commentId") String commentId, @Body CommentEntry comment, @Header(AUTH) String auth);

    @POST("auction/{auctionId}/comment/")
    Call<LotCommentResponse> postLotComment(@Path("auctionId") String auctionId, @Body CommentEntry comment, @Header(AUTH) String auth);

    /**
     * No body is declared here or in setPreferredCreditCard; the id in the path is the whole
     * request.
     */
    @POST("auction-lot/{lotId}/nda/")
    Call<GenericServerResponse> confirmNda(@Path("lotId") String lotId, @Header(AUTH) String auth);

    @GET("document/{documentId}/url/")
    Call<DocumentUrlResponse> getDocumentUrl(@Path("documentId") String documentId, @Header(AUTH) String auth);

    @POST("consignment/")
    Call<GenericServerResponse> consignItem(@Body ConsignmentRecord record, @Header(AUTH) String auth);

    /**
     * Answers as a raw JsonObject, so the caller can choose the bid class from the payload after
     * parsing.
     */
    @DELETE("auction/{auctionId}/bid/{bidId}/")
    Call<JsonObject> deleteBid(@Path("auctionId") String auctionId, @Path("bidId") String bidId, @Header(AUTH) String auth);

    @DELETE("auction/{auctionId}/group/{groupName}/")
    Call<GenericServerResponse> deleteGroup(@Path("auctionId") String auctionId, @Path("groupName") String groupName, @Header(AUTH) String auth);

    /**
     * Takes a prebuilt RequestBody, which Retrofit sends unchanged without the Gson converter;
     * submitBids instead lets Gson serialize a BidEntry array.
     */
    @POST("auction/{auctionId}/auction-lot/{lotId}/bid/")
    Call<JsonObject> submitBid(@Path("auctionId") String auctionId, @Path("lotId") String lotId, @Body RequestBody bid, @Header(AUTH) String auth);

    /**
     * Gson writes the array as a JSON list and parses the answer straight into DefaultBidResponse.
     */
    @POST("auction/{auctionId}/bid/")
    Call<DefaultBidResponse> submitBids(@Path("auctionId") String auctionId, @Body BidEntry[] bids, @Header(AUTH) String auth);

    /**
     * As with updateRegistrationEntry, the caller has already serialized the body.
     */
    @PUT("auction/{auctionId}/max-spendable/")
    Call<GenericServerResponse> updateMaxSpendable(@Path("auctionId") String auctionId, @Body RequestBody maxSpendable, @Header(AUTH) String auth);

    @POST("auction/{auctionId}/registration/")
    Call<GenericServerResponse> registerForAuction(@Path("auctionId") String auctionId, @Body RegisterToBidRequest request, @Header(AUTH) String auth);

    @PUT("auction/{auctionId}/registration/")
    Call<GenericServerResponse> updateRegistrationEntry(@Path("auctionId") String auctionId, @Body RequestBody registration, @Header(AUTH) String auth);

    @PUT("auction-lot/{lotId}/quantity/")
    Call<GenericServerResponse> setQuantity(@Path("lotId") String lotId, @Body EitherOrEntry entry, @Header(AUTH) String auth);

    /**
     * The saved searches come back as one collection; there is no paging parameter.
     */
    @GET("saved-search/")
    Call<SavedSearchResponse> getSavedSearch(@Header(AUTH) String auth);

    @POST("saved-search/")
    Call<GenericServerResponse> saveSearch(@Body SavedSearchEntry search, @Header(AUTH) String auth);

    /**
     * The search id is taken separately from the body, so an existing id must be supplied;
     * saveSearch posts to the collection path instead.
     */
    @PUT("saved-search/{searchId}/")
    Call<GenericServerResponse> saveExistingSearch(@Path("searchId") String searchId, @Body SavedSearchEntry search, @Header(AUTH) String auth);

    @DELETE("saved-search/{searchId}/")
    Call<GenericServerResponse> deleteSearch(@Path("searchId") String searchId, @Header(AUTH) String auth);

    @GET("customer/")
    Call<CustomerDetailResponse> getCurrentUserInfo(@Header(AUTH) String auth);

    @PUT("customer/")
    Call<GenericServerResponse> updateCustomerData(@Body UpdateCustomerRequest request, @Header(AUTH) String auth);

    /**
     * Answers with an AuthObject, the same type the oauth/token calls return.
     */
    @POST("customer/register/")
    Call<AuthObject> registerUser(@Body UserRegistrationRequest request, @Header(AUTH) String auth);

    /**
     * The address and card create and update calls return their entity inside the response
     * envelope; the shipping and billing calls return only the generic answer.
     */
    @POST("customer/address/")
    Call<AuctionsApiResponse<AddressEntry>> createUserAddress(@Body AddressEntry address, @Header(AUTH) String auth);

    @PUT("customer/address/{addressId}/")
    Call<AuctionsApiResponse<AddressEntry>> updateUserAddress(@Path("addressId") String addressId, @Body AddressEntry address, @Header(AUTH) String auth);

    @POST("customer/shipping-address/")
    Call<GenericServerResponse> createShippingAddress(@Body AddressEntry address, @Header(AUTH) String auth);

    @POST("customer/billing-address/")
    Call<GenericServerResponse> createBillingAddress(@Body AddressEntry address, @Header(AUTH) String auth);

    @POST("customer/credit-card/")
    Call<AuctionsApiResponse<CreditCardEntry>> registerCreditCard(@Body TokenizedCreditCard card, @Header(AUTH) String auth);

    @PUT("customer/credit-card/{cardId}/")
    Call<AuctionsApiResponse<CreditCardEntry>> updateCreditCard(@Path("cardId") String cardId, @Body EditCreditCardRequest request, @Header(AUTH) String auth);

    @POST("customer/credit-card/{cardId}/preferred/")
    Call<GenericServerResponse> setPreferredCreditCard(@Path("cardId") String cardId, @Header(AUTH) String auth);

    @DELETE("customer/credit-card/{cardId}/")
    Call<GenericServerResponse> deleteCreditCard(@Path("cardId") String cardId, @Header(AUTH) String auth);

    /**
     * The body is a hand-built JsonObject rather than a node class; Gson serializes it like the
     * others.
     */
    @POST("cardconnect/token/")
    Call<CardConnectToken> createCardConnectToken(@Body JsonObject body, @Header(AUTH) String auth);

    /**
     * Tenant and currency lookups send nothing but the credential.
     */
    @GET("tenant/")
    Call<TenantResponse> getTenant(@Header(AUTH) String auth);

    @GET("currency/")
    Call<CurrencyResponse> getCurrencies(@Header(AUTH) String auth);

    @FormUrlEncoded
    @POST("oauth/token/")
    Call<AuthObject> login(@Field("grant_type") String grantType, @Field("username") String username, @Field("password") String password, @Header(AUTH) String auth);

    @FormUrlEncoded
    @POST("oauth/token/")
    Call<AuthObject> loginByAuth0(@Field("grant_type") String grantType, @Field("session_key") String sessionKey, @Header(AUTH) String auth);
}
