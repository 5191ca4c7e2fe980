/*
 * Builds the order-related requests. Each method fills or adjusts a request model, serialises it
 * with CommonUtils.getRequestBody where needed, and creates the Retrofit call with the concept
 * code, language, certificate flag and saved cookie. It then hands the call to sendRequest with a
 * service code. That code decides whether an expired session triggers relogin first:
 * SERVICE_MANAGE_ORDER, SERVICE_ORDER_LIST, SERVICE_GET_ORDER_DETAILS and SERVICE_ORDER_TIMINGS
 * do, SERVICE_FEEDBACK does not. getMenuItemDetailById skips sendRequest and enqueues directly.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderStatusSummaryPojo;
import com.talrino.mobile.olivegarden.network.model.FeedbackModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Service class for order related APIs.
 */
public class OrderService extends OGBaseService {

    /**
     * The single shared instance; its inherited relogin counter therefore spans every order
     * request.
     */
    private static OrderService mOrderService;

    private OrderService() {
    }

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to get an instance.
     */
    public static OrderService getInstance() {
        if (null == mOrderService) {
            mOrderService = new OrderService();
        }
        return mOrderService;
    }

    public void submitOrders(final Context aContext, SubmitOrderModel submitOrderModel, CreateOrders aCreateOrders,
                             final RetrofitCallBack aRetrofitListener) throws BaseException {
        // The page name is set on the caller's CreateOrders first, so the copy of it further down
        // also carries payment; the caller's model is changed too.
        aCreateOrders.setPageName("payment");
        // The user, pickup, delivery, car and tableware fields are copied one at a time, so a
        // field added to CreateOrders is sent only if a line is added here as well.
        submitOrderModel.setUserInfo(aCreateOrders.getUserInfo());
        submitOrderModel.setSilverwareQty(aCreateOrders.getSilverwareQty());
        submitOrderModel.setIncludeSilverware(aCreateOrders.getIncludeSilverware());
        submitOrderModel.setInstructions(aCreateOrders.getInstructions());
        submitOrderModel.setRestaurantId(aCreateOrders.getRestaurantId());
        submitOrderModel.setPickupTime(aCreateOrders.getPickupTime());
        submitOrderModel.setOrderName(aCreateOrders.getOrderName());
        submitOrderModel.setPickupDate(aCreateOrders.getPickupDate());
        submitOrderModel.setPickUpName(aCreateOrders.getPickUpName());
        submitOrderModel.setRemoveCouponFromOrder(aCreateOrders.isRemoveCouponFromOrder());
        submitOrderModel.setMenus(aCreateOrders.getMenus());
        submitOrderModel.setBreadIncluded(aCreateOrders.isBreadIncluded());
        submitOrderModel.setCondimentsList(aCreateOrders.getCondimentsList());
        submitOrderModel.setMenuPeriodCheck(aCreateOrders.isMenuPeriodCheck());
        submitOrderModel.setReOrderFlow(aCreateOrders.isReOrderFlow());
        submitOrderModel.setDeliveryTime(aCreateOrders.getDeliveryTime());
        submitOrderModel.setDeliveryDate(aCreateOrders.getDeliveryDate());
        submitOrderModel.setCateringInfo(aCreateOrders.getCateringInfo());
        submitOrderModel.setDeliveryInstruction(aCreateOrders.getDeliveryInstruction());
        submitOrderModel.setGiftCards(aCreateOrders.getGiftCards());
        submitOrderModel.setOrderType(aCreateOrders.getOrderType());
        submitOrderModel.setCarSideEnabled(aCreateOrders.getCarSideEnabled());
        submitOrderModel.setCarType(aCreateOrders.getCarType());
        submitOrderModel.setCarColor(aCreateOrders.getCarColor());
        submitOrderModel.setIgnoreAddressValidation(aCreateOrders.isIgnoreAddressValidation());
        submitOrderModel.setIncludePlate(aCreateOrders.isIncludePlate());
        submitOrderModel.setPlateQty(aCreateOrders.getPlateQty());
        submitOrderModel.setIncludeBowl(aCreateOrders.isIncludeBowl());
        submitOrderModel.setBowlQty(aCreateOrders.getBowlQty());
        submitOrderModel.setIncludeCup(aCreateOrders.isIncludeCup());
        submitOrderModel.setCupQty(aCreateOrders.getCupQty());
        submitOrderModel.setIncludeIce(aCreateOrders.isIncludeIce());
        submitOrderModel.setIceQty(aCreateOrders.getIceQty());
        submitOrderModel.setPageName(aCreateOrders.getPageName());
        // The action type is always submitOrder, whatever the source model holds.
        submitOrderModel.setActionType("submitOrder");

        String mCookieValue = getSavedCookie(aContext);

        RequestBody body = CommonUtils.getRequestBody(aContext, submitOrderModel);

        Call<String> request = getServices(aContext).submitOrderService(conceptCode, languageValue, commonCert, body, mCookieValue);
        // Sent as SERVICE_MANAGE_ORDER, which needs login, so an expired session is renewed before
        // the order goes out.
        sendRequest(aContext, SERVICE_CODE.SERVICE_MANAGE_ORDER, request, aRetrofitListener);
    }

    public void createOrders(final Context aContext,
                             final CreateOrders aPojo, String aAction,
                             final RetrofitCallBack<String> aRetrofitListener) throws BaseException {
        // The given action becomes the page name in the request body.
        aPojo.setPageName(aAction);
        String couponCode = aPojo.getCouponCode();
        // An empty or null coupon sets the remove flag; a non-empty coupon leaves whatever flag
        // the model already has.
        if (CommonUtils.isEmptyTextOrNull(couponCode)) {
            aPojo.setRemoveCouponFromOrder(true);
        }
        String mCookieValue = getSavedCookie(aContext);
        RequestBody body = CommonUtils.getRequestBody(aContext, aPojo);
        Call<String> request = getServices(aContext).createOrderService(conceptCode, languageValue, commonCert, body, mCookieValue);
        sendRequest(aContext, SERVICE_CODE.SERVICE_MANAGE_ORDER, request, aRetrofitListener);
    }


    public void getAllRecentMenuOrders(final Context aContext, final UserId model, int offset, int limit, String flag,
                                       final RetrofitCallBack aRetrofitListener, String orderTypes) throws BaseException {
        // The UserId model is passed as is rather than as a RequestBody; under SERVICE_ORDER_LIST
        // the request can trigger relogin.
        Call<String> request = getServices(aContext).allRecentOrdersService(conceptCode, languageValue, orderTypes, offset, flag, limit, commonCert, model, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_ORDER_LIST, request, aRetrofitListener);
    }


    public void getOrderDetails(Context aContext, String orderId,
                                OrderDetailsEmail aOrderDetailsEmail,
                                RetrofitCallBack aRetrofitListener)
            throws BaseException {
        // The email model becomes the body, and the order id is passed separately to
        // getOrderDetails.
        RequestBody requestBody = CommonUtils.getRequestBody(aContext, aOrderDetailsEmail);
        Call<String> request = getServices(aContext).getOrderDetails(orderId, conceptCode, languageValue, commonCert, requestBody, getSavedCookie(aContext));
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_ORDER_DETAILS, request, aRetrofitListener);
    }

    public void getMenuItemDetailById(final Context aContext,
                                      final String aRestaurantId,
                                      final String aMenuId,
                                      final RetrofitCallBack<MenuDetails> aRetrofitListener) throws BaseException {
        Call<MenuDetails> mRequest = getServices(aContext).getMenuDetails(aRestaurantId, aMenuId, conceptCode,
                languageValue, commonCert, getSavedCookie(aContext));
        // Goes straight to RetrofitNetworkClient.enqueue, so no session or relogin check is made
        // for menu details.
        RetrofitNetworkClient.enqueue(mRequest, aRetrofitListener);
    }

    public void getOderPickUpStatus(final Context aContext, String otId,
                                    final String marketNumber, final String champLoyaltyId,
                                    final String thirdLoyaltyId,
                                    final RetrofitCallBack<OrderStatusSummaryPojo> retrofitCallBack) throws BaseException {
        // Built without the concept code, language or cookie, but still routed through sendRequest
        // under SERVICE_GET_ORDER_DETAILS, so it can trigger relogin.
        Call<OrderStatusSummaryPojo> request = getServices(aContext).getOrderPickUpStatus(otId, marketNumber, champLoyaltyId, thirdLoyaltyId);
        sendRequest(aContext, SERVICE_CODE.SERVICE_GET_ORDER_DETAILS, request, retrofitCallBack);
    }

    public void setOrderPickUpDetails(Context aContext, OrderPickUpReqModel body,
                                      RetrofitCallBack aRetrofitListener)
            throws BaseException {
        String mCookieValue = getSavedCookie(aContext);
        Call<String> mRequest = getServices(aContext).setOrderPickUpDetails(conceptCode, languageValue, commonCert, body, mCookieValue);
        // SERVICE_ORDER_TIMINGS needs login; the pickup model is passed without conversion to a
        // RequestBody.
        sendRequest(aContext, SERVICE_CODE.SERVICE_ORDER_TIMINGS, mRequest, aRetrofitListener);
    }

    public void submitFeedback(final Context context, final String mOrderId, final String mRadingValue,
                               final String mFeedBackText, final RetrofitCallBack retrofitCallBack) throws BaseException {
        // The rating is passed through as the string given; it is not parsed or checked.
        FeedbackModel mFeedbackModel = new FeedbackModel();
        mFeedbackModel.setOrderId(mOrderId);
        mFeedbackModel.setRate(mRadingValue);
        mFeedbackModel.setComment(mFeedBackText);

        RequestBody body = CommonUtils.getRequestBody(context, mFeedbackModel);
        Call<String> request = getServices(context).submitFeedback(conceptCode, languageValue, commonCert, body, getSavedCookie(context));

        // SERVICE_FEEDBACK is not in the login list, so the request is queued directly even when
        // the session has expired.
        sendRequest(context, SERVICE_CODE.SERVICE_FEEDBACK, request, retrofitCallBack);
    }


    public void getCapacitySlot(final Context context, String mResId, String mOpenHrs,
                                int mDeliveryMode,
                                String mLoyaltySrc, final RetrofitCallBack retrofitCallBack) throws BaseException {


        Call<String> request = getServices(context).getCapacitySlot(conceptCode, languageValue,
                mDeliveryMode, mOpenHrs, mResId, mLoyaltySrc, getSavedCookie(context));

        // Also sent as SERVICE_FEEDBACK, so capacity slots are fetched without a session check.
        sendRequest(context, SERVICE_CODE.SERVICE_FEEDBACK, request, retrofitCallBack);
    }

}
