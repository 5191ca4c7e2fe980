/*
 * Declares the app's HTTP calls for Retrofit, which builds an implementation of this interface at
 * run time. Each method only describes a request and returns an unstarted Call, which the caller
 * runs with execute or enqueue, for example with a RetrofitCallBack. Most calls answer
 * Call<String>, the raw response text that callers parse themselves. The few that return model
 * classes, or send one as the body, need a converter factory besides ToStringConverterFactory,
 * which handles String only. The cookie argument is the value RetrofitCallBack.storeCookies keeps
 * in SAVED_APP_COOKIE, so the login call and later calls share one session. Many parameters are
 * plain Strings, so callers must pass them in the declared order: a swap still compiles.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppCriticalStatusResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorpResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorsModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderStatusSummaryPojo;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The backend API. Paths are relative to the client's base URL (MAIN/SPECIAL: ".../api/").
 * Every app call carries the concept code, language and common-cert flag as headers and the saved
 * session cookie as its Cookie header; /work/notes/endpoints.md lists each path with its models.
 */
public interface RetrofitServices {

    // ---- account and profile ----

    @POST("v1/profile/register")
    Call<String> createUserService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                   @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                   @Header("Cookie") String cookie);

    /**
     * For this response the cookie step is RetrofitCallBack.saveLogInCookie. It replaces the saved
     * cookies rather than merging them, so a previous session's values are not carried into the
     * new one.
     */
    @POST("v1/profile/login")
    Call<String> loginService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                              @Header("commonCert") boolean commonCert, @Body RequestBody body,
                              @Header("Cookie") String cookie);

    /**
     * Same headers and body shape as the login call, on its own path. The commonCert boolean goes
     * out as the header text true or false.
     */
    @POST("v1/profile/relink")
    Call<String> relinkService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                               @Header("commonCert") boolean commonCert, @Body RequestBody body,
                               @Header("Cookie") String cookie);

    /**
     * Unlike the other profile calls, the body is a UserId model, not a prebuilt RequestBody. It
     * needs a request converter for that class, since ToStringConverterFactory returns null for
     * any type but String.
     */
    @POST("v1/profile/details")
    Call<String> getProfileService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                   @Header("commonCert") boolean commonCert, @Body UserId userId,
                                   @Header("Cookie") String cookie);

    /**
     * A POST rather than a GET, so the request data travels in the body instead of the URL. The
     * caller builds that body as a RequestBody, which Retrofit sends unchanged.
     */
    @POST("v1/profile/password/forgot")
    Call<String> forgotPasswordService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                       @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                       @Header("Cookie") String cookie);

    /**
     * Same header set as the forgot call. A null cookie leaves the Cookie header out, so the
     * request runs without a session.
     */
    @POST("v1/profile/password/reset")
    Call<String> resetPasswordService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                      @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                      @Header("Cookie") String cookie);

    /**
     * An error status still reaches onResponse, with body() null and the text in errorBody().
     * Callers must therefore check response.isSuccessful() before reading the result.
     */
    @POST("v1/profile/password/verify")
    Call<String> verifyPasswordService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                       @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                       @Header("Cookie") String cookie);

    /**
     * A Retrofit Call can run only once; a second execute or enqueue on it throws. A retry of this
     * PUT needs call.clone() or a new call.
     */
    @PUT("v1/profile/password")
    Call<String> changePasswordService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                       @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                       @Header("Cookie") String cookie);

    /**
     * As with the other calls, a Set-Cookie in the answer only reaches later calls if the callback
     * hands the response to saveCookie. saveCookie merges it into the saved value and drops any
     * cookie the server has expired.
     */
    @PUT("v1/profile/email")
    Call<String> changeEmailService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    /**
     * The interface adds nothing to the body, so the caller must put the phone data and its media
     * type into the RequestBody.
     */
    @PUT("v1/profile/phone")
    Call<String> updateProfilePhoneService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                           @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                           @Header("Cookie") String cookie);

    /**
     * PUT to the basic-info resource, with the same four fixed headers and a caller-built body as
     * its neighbours.
     */
    @PUT("v1/profile/basic-info")
    Call<String> updateProfileBasicInfoService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                               @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                               @Header("Cookie") String cookie);

    /**
     * Built like the calls around it, despite the different naming: conceptCode, language,
     * commonCert, a RequestBody, then the cookie.
     */
    @PUT("v1/profile/security-question")
    Call<String> updateSecurityQA(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                  @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                  @Header("Cookie") String cookie);

    /**
     * POST with a caller-built body; the answer is returned as raw text for the caller to parse.
     */
    @POST("v1/profile/subscription")
    Call<String> subscription(@Header("conceptCode") String conceptCode, @Header("language") String language,
                              @Header("commonCert") boolean commonCert, @Body RequestBody body,
                              @Header("Cookie") String cookie);

    /**
     * Same shape as the other profile POSTs. A null conceptCode or language is left out of the
     * headers rather than sent empty.
     */
    @POST("v1/profile/verify-guest")
    Call<String> verifyGuestService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    /**
     * POST to the cards path. updateCard sends a PUT to the same path, so the HTTP method alone
     * tells the two apart.
     */
    @POST("v1/profile/cards")
    Call<String> addOrEditCardDetails(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                      @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                      @Header("Cookie") String cookie);

    /**
     * Retrofit passes a RequestBody through unchanged, so the body's media type is whatever the
     * caller gave it.
     */
    @PUT("v1/profile/cards")
    Call<String> updateCard(@Header("conceptCode") String conceptCode, @Header("language") String language,
                            @Header("commonCert") boolean commonCert, @Body RequestBody body,
                            @Header("Cookie") String cookie);

    /**
     * Gift cards are posted under the profile path, apart from the balance check further down.
     */
    @POST("v1/profile/giftcards")
    Call<String> updateProfileGiftCardService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                              @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                              @Header("Cookie") String cookie);

    /**
     * The chosen restaurant is carried in the body; the path holds no restaurant id.
     */
    @POST("v1/profile/favorite-restaurant")
    Call<String> setPreferredRestaurant(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                        @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                        @Header("Cookie") String cookie);

    /**
     * The favourite menu items go in the body, just as the preferred restaurant does in the call
     * above.
     */
    @POST("v1/profile/favorite-menus")
    Call<String> updateFavoriteMenu(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    /**
     * Verify and register share the eclub path and the same parameter order, and differ only by
     * the last segment.
     */
    @POST("v1/eclub/verify")
    Call<String> verifyEClub(@Header("conceptCode") String conceptCode, @Header("language") String language,
                             @Header("commonCert") boolean commonCert, @Body RequestBody body,
                             @Header("Cookie") String cookie);

    /**
     * Same shape as verifyEClub. Its answer is raw text, checked and parsed by the caller.
     */
    @POST("v1/eclub/register")
    Call<String> registerEClub(@Header("conceptCode") String conceptCode, @Header("language") String language,
                               @Header("commonCert") boolean commonCert, @Body RequestBody body,
                               @Header("Cookie") String cookie);

    /**
     * Sits under giftcards rather than profile, but still sends the four usual headers and the
     * saved cookie.
     */
    @POST("v1/giftcards/balance")
    Call<String> checkGiftCardBalance(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                      @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                      @Header("Cookie") String cookie);

    // ---- site settings and content ----

    @GET("v1/site/settings")
    Call<String> siteSettingsService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                     @Query("channel") String channel, @Header("commonCert") boolean commonCert,
                                     @Header("Cookie") String cookie);

    @GET("v1/content/snippets/{contentName}")
    Call<String> nutritionDisclaimerService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                            @Header("channel") String channel, @Path("contentName") String contentName,
                                            @Query("format") String format, @Header("commonCert") boolean commonCert,
                                            @Header("Cookie") String cookie);

    @GET
    Call<AppCriticalStatusResponseModel> siteAppCriticalStatusService(@Url String url);

    /**
     * Here channel goes in the query string, whereas the snippet and page calls send it as a
     * header.
     */
    @GET("v1/content/faqs")
    Call<String> getFaqsService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                @Query("channel") String channel, @Header("commonCert") boolean commonCert,
                                @Header("Cookie") String cookie);

    /**
     * Same parameters and order as the FAQ call, on the privacy path.
     */
    @GET("v1/content/privacy")
    Call<String> getPrivacyService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                   @Query("channel") String channel, @Header("commonCert") boolean commonCert,
                                   @Header("Cookie") String cookie);

    /**
     * Same parameters and order as the FAQ and privacy calls, on the legal path.
     */
    @GET("v1/content/legal")
    Call<String> getLegalService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                 @Query("channel") String channel, @Header("commonCert") boolean commonCert,
                                 @Header("Cookie") String cookie);

    /**
     * pageName may hold a slash ("specials/12"), so it is not encoded. The channel goes as a header: Retrofit takes
     * no @Path after a @Query, and the callers pass the channel before the page name.
     */
    @GET("v1/content/pages/{pageName}")
    Call<String> getSpecialNewsService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                       @Header("channel") String channel,
                                       @Path(value = "pageName", encoded = true) String pageName,
                                       @Header("commonCert") boolean commonCert, @Header("Cookie") String cookie);

    // ---- restaurants and menu ----

    @GET("v1/restaurants")
    Call<RestaurantFinderResult> getRestaurantsList(@Header("conceptCode") String conceptCode,
                                                    @Header("language") String language,
                                                    @Query("latitude") String latitude,
                                                    @Query("longitude") String longitude,
                                                    @Query("start") String start, @Query("end") String end,
                                                    @Header("commonCert") boolean commonCert,
                                                    @Header("Cookie") String cookie);

    /**
     * Same path as getRestaurantsList plus a radius query. Coordinates, range bounds and radius
     * are all Strings, so the caller decides their format, and any one that is null is left out of
     * the URL.
     */
    @GET("v1/restaurants")
    Call<RestaurantFinderResult> getRestaurantsListwithRadius(@Header("conceptCode") String conceptCode,
                                                              @Header("language") String language,
                                                              @Query("latitude") String latitude,
                                                              @Query("longitude") String longitude,
                                                              @Query("start") String start, @Query("end") String end,
                                                              @Query("radius") String radius,
                                                              @Header("commonCert") boolean commonCert,
                                                              @Header("Cookie") String cookie);

    /**
     * restaurantId is the first argument here, before the headers. A null id makes Retrofit throw
     * when it builds the request, since a path value may not be null.
     */
    @GET("v1/restaurants/{restaurantId}")
    Call<String> restaurantDetailsService(@Path("restaurantId") String restaurantId,
                                          @Header("conceptCode") String conceptCode, @Header("language") String language,
                                          @Header("commonCert") boolean commonCert, @Header("Cookie") String cookie);

    /**
     * Looks a restaurant up by its number instead of its id; the number fills the path segment and
     * must not be null.
     */
    @GET("v1/restaurants/by-number/{restaurantNumber}")
    Call<String> restaurantDetailsByNumberService(@Path("restaurantNumber") String restaurantNumber,
                                                  @Header("conceptCode") String conceptCode,
                                                  @Header("language") String language,
                                                  @Header("commonCert") boolean commonCert,
                                                  @Header("Cookie") String cookie);

    /**
     * The two path values are split by headers: restaurantId is the first argument and categoryId
     * the fourth. Both are Strings, so swapping them compiles but asks for a different resource.
     */
    @GET("v1/restaurants/{restaurantId}/menu/categories/{categoryId}")
    Call<CategoryDetails> getMenuSubCategories(@Path("restaurantId") String restaurantId,
                                               @Header("conceptCode") String conceptCode,
                                               @Header("language") String language,
                                               @Path("categoryId") String categoryId,
                                               @Header("commonCert") boolean commonCert,
                                               @Header("Cookie") String cookie);

    /**
     * Here both ids come first, restaurantId and then menuId, and the headers follow.
     */
    @GET("v1/restaurants/{restaurantId}/menu/items/{menuId}")
    Call<MenuDetails> getMenuDetails(@Path("restaurantId") String restaurantId, @Path("menuId") String menuId,
                                     @Header("conceptCode") String conceptCode, @Header("language") String language,
                                     @Header("commonCert") boolean commonCert, @Header("Cookie") String cookie);

    @GET
    Call<String> getMenuUnavailable(@Url String url);

    /**
     * Sends no commonCert header. deliveryMode is an int, so it always appears in the query, while
     * date, restaurantId and loyaltySource are left out when null.
     */
    @GET("v1/capacity-slots")
    Call<String> getCapacitySlot(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                 @Query("deliveryMode") int deliveryMode, @Query("date") String date,
                                 @Query("restaurantId") String restaurantId,
                                 @Query("loyaltySource") String loyaltySource, @Header("Cookie") String cookie);

    // ---- orders ----

    @POST("v1/orders")
    Call<String> createOrderService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    /**
     * Same shape as createOrderService, on its own path. Nothing in this interface ties the two
     * calls together; any link between them travels in the bodies.
     */
    @POST("v1/orders/submit")
    Call<String> submitOrderService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    /**
     * offset and limit are ints, so both always appear in the query: offset 10 with limit 10 gives
     * offset=10 and limit=10. orderTypes and flag are dropped when null, and the user goes as a
     * UserId model body.
     */
    @POST("v1/orders/history")
    Call<String> allRecentOrdersService(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                        @Query("orderTypes") String orderTypes, @Query("offset") int offset,
                                        @Query("flag") String flag, @Query("limit") int limit,
                                        @Header("commonCert") boolean commonCert, @Body UserId userId,
                                        @Header("Cookie") String cookie);

    /**
     * The order id leads the argument list and fills the path. Its details come from a POST with a
     * body, not from a GET.
     */
    @POST("v1/orders/{orderId}/details")
    Call<String> getOrderDetails(@Path("orderId") String orderId, @Header("conceptCode") String conceptCode,
                                 @Header("language") String language, @Header("commonCert") boolean commonCert,
                                 @Body RequestBody body, @Header("Cookie") String cookie);

    /**
     * Sends no commonCert header, unlike getOrderDetails on the same order path.
     */
    @POST("v1/orders/{orderId}/email-receipt")
    Call<String> sendEmailReceipt(@Path("orderId") String orderId, @Header("conceptCode") String conceptCode,
                                  @Header("language") String language, @Body RequestBody body,
                                  @Header("Cookie") String cookie);

    /**
     * Sends no app headers and no cookie. otId fills the path, and the three identifiers go in the
     * query, each left out when null.
     */
    @GET("v1/orders/{otId}/pickup-status")
    Call<OrderStatusSummaryPojo> getOrderPickUpStatus(@Path("otId") String otId,
                                                      @Query("marketNumber") String marketNumber,
                                                      @Query("champLoyaltyId") String champLoyaltyId,
                                                      @Query("thirdLoyaltyId") String thirdLoyaltyId);

    /**
     * The body is an OrderPickUpReqModel, which needs a converter for that class to be written.
     */
    @PUT("v1/orders/pickup-details")
    Call<String> setOrderPickUpDetails(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                       @Header("commonCert") boolean commonCert, @Body OrderPickUpReqModel body,
                                       @Header("Cookie") String cookie);

    /**
     * Feedback is posted as a caller-built body under the orders path, with the usual headers and
     * cookie.
     */
    @POST("v1/orders/feedback")
    Call<String> submitFeedback(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                @Header("Cookie") String cookie);

    // ---- payment ----

    @POST("v1/payment/session-token")
    Call<String> getSessionTokenWithCookie(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                           @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                           @Header("Cookie") String cookie);

    /**
     * Same headers and body shape as the session-token call, on the security-token path.
     */
    @POST("v1/payment/security-token")
    Call<String> getSecurityToken(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                  @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                  @Header("Cookie") String cookie);

    /**
     * Same shape as the two token calls above, so the caller picks which one to make by the method
     * it calls.
     */
    @POST("v1/payment/validate-token")
    Call<String> validateToken(@Header("conceptCode") String conceptCode, @Header("language") String language,
                               @Header("commonCert") boolean commonCert, @Body RequestBody body,
                               @Header("Cookie") String cookie);

    /** Card tokenisation on the CORS base URL. */
    @POST("v1/cards")
    Call<CorpResponse> getCorp(@Header("Content-Type") String contentType, @Header("Client-Id") String clientId,
                               @Header("Correlation-Id") String correlationId, @Header("Channel-Id") String channelId,
                               @Header("Session-Token") String sessionToken, @Header("Customer-Id") String customerId,
                               @Body CorsModel body);

    /** Card tokenisation on the Payeezy base URL. */
    @POST("v1/transactions/tokens")
    Call<PayeezyResponseModel> getPayeezyToken(@Header("apikey") String apiKey,
                                               @Header("Authorization") String authorization,
                                               @Header("Request-Id") String requestId,
                                               @Header("Timestamp") long timestamp,
                                               @Body PayeezyRequestModel body);

    // ---- mobile pay (pay a check at the table) ----

    @GET("v1/mobilepay/checks/{paymentCode}")
    Call<String> getPaymentDetails(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                   @Path("paymentCode") String paymentCode, @Header("commonCert") boolean commonCert,
                                   @Header("Cookie") String cookie);

    /**
     * checkId is the first argument here, while getPaymentDetails takes paymentCode after the
     * language header. The check id and the payment code are separate values.
     */
    @POST("v1/mobilepay/checks/{checkId}/coupon")
    Call<String> applyCouponToMobilePay(@Path("checkId") String checkId, @Header("conceptCode") String conceptCode,
                                        @Header("language") String language, @Header("commonCert") boolean commonCert,
                                        @Body RequestBody body, @Header("Cookie") String cookie);

    /**
     * Uses the same check path as the coupon call, ending in /payment. Its body is whatever the
     * caller built for the payment.
     */
    @POST("v1/mobilepay/checks/{checkId}/payment")
    Call<String> submitMobilePay(@Path("checkId") String checkId, @Header("conceptCode") String conceptCode,
                                 @Header("language") String language, @Header("commonCert") boolean commonCert,
                                 @Body RequestBody body, @Header("Cookie") String cookie);

    /**
     * The path holds no check id, so the check to lock must be named in the body.
     */
    @POST("v1/mobilepay/lock-check")
    Call<String> mobilepayLockCheck(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    // ---- reservations ----

    @POST("v1/reservations/{restaurantNumber}/availability")
    Call<String> checkReservation(@Header("system") String system, @Path("restaurantNumber") String restaurantNumber,
                                  @Query("channel") String channel, @Header("conceptCode") String conceptCode,
                                  @Body RequestBody body, @Header("language") String language,
                                  @Header("commonCert") boolean commonCert, @Header("Cookie") String cookie);

    /**
     * system and channel are both query parameters here, whereas checkReservation and
     * createReservation send system as a header.
     */
    @POST("v1/reservations/search")
    Call<String> searchReservation(@Query("system") String system, @Query("channel") String channel,
                                   @Header("conceptCode") String conceptCode, @Header("language") String language,
                                   @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                   @Header("Cookie") String cookie);

    /**
     * Same parameters and order as the search call, on the cancel path.
     */
    @POST("v1/reservations/cancel")
    Call<String> cancelReservation(@Query("system") String system, @Query("channel") String channel,
                                   @Header("conceptCode") String conceptCode, @Header("language") String language,
                                   @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                   @Header("Cookie") String cookie);

    /**
     * system is the first argument and goes as a header. POST here creates, while
     * updateReservation sends a PUT to the same path.
     */
    @POST("v1/reservations/{restaurantId}")
    Call<String> createReservation(@Header("system") String system, @Path("restaurantId") String restaurantId,
                                   @Query("channel") String channel, @Header("conceptCode") String conceptCode,
                                   @Header("language") String language, @Header("commonCert") boolean commonCert,
                                   @Body RequestBody body, @Header("Cookie") String cookie);

    /**
     * Same arguments and order as createReservation; only the HTTP method differs.
     */
    @PUT("v1/reservations/{restaurantId}")
    Call<String> updateReservation(@Header("system") String system, @Path("restaurantId") String restaurantId,
                                   @Query("channel") String channel, @Header("conceptCode") String conceptCode,
                                   @Header("language") String language, @Header("commonCert") boolean commonCert,
                                   @Body RequestBody body, @Header("Cookie") String cookie);

    // ---- wait list ----

    /** The body is the SOAP GetLocationWaitListStatusRequest; the answer is the SOAP envelope. */
    @POST("v1/waitlist/status")
    Call<String> searchWebAHeadV2(@Body RequestBody body, @Query("corporationId") String corporationId,
                                  @Header("conceptCode") String conceptCode,
                                  @Query("locationNumber") String locationNumber,
                                  @Header("commonCert") boolean commonCert, @Header("Cookie") String cookie);

    /**
     * locationKey is a query parameter that is left out when null. The caller builds the body for
     * a new wait-list visit.
     */
    @POST("v1/waitlist")
    Call<String> createWebAHead(@Body RequestBody body, @Header("conceptCode") String conceptCode,
                                @Header("language") String language, @Query("locationKey") String locationKey,
                                @Header("commonCert") boolean commonCert, @Header("Cookie") String cookie);

    /** The callers send no corporation or store (null headers are left out); the visit id finds the visit. */
    @PUT("v1/waitlist/{visitId}")
    Call<String> updateWebAHead(@Header("corporationId") String corporationId, @Header("storeId") String storeId,
                                @Path("visitId") String visitId, @Header("conceptCode") String conceptCode,
                                @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                @Header("Cookie") String cookie);

    /**
     * All three ids are path values, in the order corporation, store, visit. None of them may be
     * null, since Retrofit rejects a null path value.
     */
    @POST("v1/waitlist/{corporationId}/{storeId}/{visitId}/cancel")
    Call<String> cancelWebAHead(@Path("corporationId") String corporationId, @Path("storeId") String storeId,
                                @Path("visitId") String visitId, @Header("conceptCode") String conceptCode,
                                @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                @Header("Cookie") String cookie);

    /**
     * Same path values and order as the cancel call, ending in /details, so the same three ids
     * must be known.
     */
    @POST("v1/waitlist/{corporationId}/{storeId}/{visitId}/details")
    Call<String> getWebAHeadDetails(@Path("corporationId") String corporationId, @Path("storeId") String storeId,
                                    @Path("visitId") String visitId, @Header("conceptCode") String conceptCode,
                                    @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                    @Header("Cookie") String cookie);

    /**
     * Sends no language header. The body is a WebAheadInfoRequest model, written by a converter
     * for that class.
     */
    @POST("v1/waitlist/info")
    Call<String> getWebAheadInfoRecord(@Header("conceptCode") String conceptCode, @Header("commonCert") boolean commonCert,
                                       @Body WebAheadInfoRequest body, @Header("Cookie") String cookie);

    // ---- recommendations and maps ----

    @POST("v1/recommendations")
    Call<RecommendationMenu> getRecommendationMenu(@Header("conceptCode") String conceptCode,
                                                   @Header("language") String language,
                                                   @Header("commonCert") boolean commonCert, @Body RequestBody body,
                                                   @Header("sessionId") String sessionId,
                                                   @Header("Cookie") String cookie);

    /** Google Distance Matrix on its own base URL. */
    @GET("distancematrix/json")
    Call<DistanceMatrix> distanceMatrix(@Query("origins") String origins, @Query("destinations") String destinations,
                                        @Query("key") String apiKey);
}
