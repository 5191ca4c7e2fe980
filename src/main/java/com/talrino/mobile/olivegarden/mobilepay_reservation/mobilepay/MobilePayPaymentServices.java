package com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayLoginReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayCouponReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayPaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.network.services.OGBaseService;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Class for making api calls for Payment
 */

public class MobilePayPaymentServices extends OGBaseService {

    /**
     * One shared instance, created lazily on the first getInstance call and kept for the life of
     * the process.
     */
    private static MobilePayPaymentServices mPaymentService = null;

    /**
     * Private so that callers go through getInstance.
     */
    private MobilePayPaymentServices() {
        super();
    }

    public static MobilePayPaymentServices getInstance() {
        if (mPaymentService == null) {
            mPaymentService = new MobilePayPaymentServices();
        }
        return mPaymentService;
    }

    /**
     * Method to get the payment details
     *
     * @param aContext            The context from which the request is being made
     * @param aRetrofitListener   The listener which receives a callback on success or failure
     * @param paymentId String type having payment code
     * @throws BaseException a base class for exception handling
     */
    public void getPaymentDetails(final Context aContext, final String paymentId,
                                  final RetrofitCallBack aRetrofitListener) throws BaseException {
        // The cookie is read at call time rather than cached, so each request carries whatever
        // cookie is saved when it is made.
        String aOrderCookieDetails = getSavedCookie(aContext);
        // conceptCode, languageValue and commonCert come from OGBaseService and are sent with
        // every call in this class.
        Call<String> aCall = getServices(aContext).getPaymentDetails(conceptCode, languageValue, paymentId, commonCert, aOrderCookieDetails);
        // The service code tags the request for sendRequest, which delivers the outcome to the
        // listener.
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_PAYMENT_DETAILS,
                aCall, aRetrofitListener);
    }

    /**
     * Method to apply a coupon to the mobile pay order
     *
     * @param aContext            The context from which the request is being made
     * @param aRetrofitListener   The listener which receives a callback on success or failure
     * @param id String type having order id
     * @param request The request having coupon details
     * @throws BaseException a base class for exception handling
     */
    public void applyCoupon(final Context aContext, final String id, final MobilePayCouponReq request,
                            final RetrofitCallBack aRetrofitListener) throws BaseException {
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, request);
        String aOrderCookieDetails = getSavedCookie(aContext);
        Call<String> aCall = getServices(aContext).applyCouponToMobilePay(id, conceptCode, languageValue, commonCert, aRequestBody, aOrderCookieDetails);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_MOBILE_PAY_APPLY_COUPON,
                aCall, aRetrofitListener);
    }

    /**
     * Method to get session token
     *
     * @param aContext      the context from which the call is being made
     * @param aRequestModel model for request parameters
     * @param callBack      call back for response
     * @throws BaseException gets thrown if there is an error
     */
    public void getSessionToken(Context aContext, final SessionTokenReq aRequestModel, final RetrofitCallBack<String>
            callBack) throws BaseException {
        // Unlike the other calls, this one takes a callback typed to a String response.
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, aRequestModel);
        String aOrderCookieDetails = getSavedCookie(aContext);
        Call<String> aCall = getServices(aContext).getSessionTokenWithCookie(conceptCode, languageValue, commonCert,
                aRequestBody, aOrderCookieDetails);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, aCall, callBack);
    }

    /**
     * Sign-in is tagged with SERVICE_REGISTER, so anything in sendRequest keyed on the service
     * code handles it the same way as registration.
     */
    public void signIn(final Context aContext, final MPayLoginReq aRequestModel,
                       final RetrofitCallBack aRetrofitListener) throws BaseException {
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, aRequestModel);
        String aOrderCookieDetails = getSavedCookie(aContext);
        Call<String> aCall = getServices(aContext).loginService(conceptCode,
                languageValue, commonCert, aRequestBody, aOrderCookieDetails);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_REGISTER,
                aCall, aRetrofitListener);
    }

    /**
     * Method to submit the mobile pay payment
     *
     * @param aContext            The context from which the request is being made
     * @param aRetrofitListener   The listener which receives a callback on success or failure
     * @param aRequestModel       The request body model
     * @throws BaseException a base class for exception handling
     */
    public void submitMobilePayPayment(final Context aContext, final String checkId,
                                       final SubmitMobilePayModel aRequestModel,
                                       final RetrofitCallBack aRetrofitListener) throws BaseException {
        // This sets the flag on the caller's model, and it must happen before the body is built
        // from it, or the flag is left out of the request.
        aRequestModel.setAppRequest(true);
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, aRequestModel);
        String aOrderCookieDetails = getSavedCookie(aContext);
        // Card, PayPal and Google Pay submissions all use this same endpoint and
        // SERVICE_PAYMENT_UPDATE_CHECK. Only the body model differs.
        Call<String> aCall = getServices(aContext).submitMobilePay(checkId, conceptCode, languageValue, commonCert, aRequestBody, aOrderCookieDetails);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_UPDATE_CHECK,
                aCall, aRetrofitListener);
    }

    /**
     * Method to submit the mobile pay payment made with PayPal
     *
     * @param aContext            The context from which the request is being made
     * @param aRetrofitListener   The listener which receives a callback on success or failure
     * @param aRequestModel       The request body model
     * @throws BaseException a base class for exception handling
     */
    public void submitMobilePayPaypalPayment(final Context aContext, final String checkId,
                                             final SubmitMobilePayPaypalModel aRequestModel,
                                       final RetrofitCallBack aRetrofitListener) throws BaseException {
        // The flag is set on the caller's model before the body is built, just as it is for the
        // card submission.
        aRequestModel.setAppRequest(true);
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, aRequestModel);
        String aOrderCookieDetails = getSavedCookie(aContext);
        Call<String> aCall = getServices(aContext).submitMobilePay(checkId, conceptCode, languageValue, commonCert, aRequestBody, aOrderCookieDetails);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_UPDATE_CHECK,
                aCall, aRetrofitListener);
    }

    /**
     * Method to submit the mobile pay payment made with Google Pay
     *
     * @param aContext            The context from which the request is being made
     * @param aRetrofitListener   The listener which receives a callback on success or failure
     * @param aRequestModel       The request body model
     * @throws BaseException a base class for exception handling
     */
    public void submitMobilePayGooglePayPayment(final Context aContext, final String checkId,
                                             final SubmitMobilePayGooglePayModel aRequestModel,
                                             final RetrofitCallBack aRetrofitListener) throws BaseException {
        // Same ordering rule as the other submit methods: the flag must be on the model before it
        // becomes the request body.
        aRequestModel.setAppRequest(true);
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, aRequestModel);
        String aOrderCookieDetails = getSavedCookie(aContext);
        Call<String> aCall = getServices(aContext).submitMobilePay(checkId, conceptCode, languageValue, commonCert, aRequestBody, aOrderCookieDetails);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_UPDATE_CHECK,
                aCall, aRetrofitListener);
    }

    /**
     * Method to make the lock check call
     *
     * @param aContext            The context from which the request is being made
     * @param lockCheckRequestModel The request body model for lock check
     * @param aRetrofitListener   The listener which receives a callback on success or failure
     * @throws BaseException a base class for exception handling
     */
    public void mobilepayLockCheck(final Context aContext, final LockCheckRequestModel lockCheckRequestModel, final RetrofitCallBack
            aRetrofitListener) throws BaseException {
        // The request carries the saved cookie and the shared concept, language and cert values,
        // like every other call in this class.
        RequestBody aRequestBody = CommonUtils.getRequestBody(aContext, lockCheckRequestModel);
        String aOrderCookieDetails = getSavedCookie(aContext);

        Call<String> aCall = getServices(aContext).mobilepayLockCheck(conceptCode, languageValue, commonCert, aRequestBody, aOrderCookieDetails);
        Constants.getEnvironment();
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_LOCK_CHECK, aCall, aRetrofitListener);
    }
}
