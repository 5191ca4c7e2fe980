/*
 * Builds and dispatches the payment-related HTTP calls: three token requests and an emailed
 * receipt. Each method serializes its model with CommonUtils.getRequestBody and reads the stored
 * cookie with getSavedCookie. It then asks getServices for a Retrofit Call carrying the inherited
 * conceptCode and languageValue. That Call goes with a service code to sendRequest, and the result
 * comes back through the given callback rather than as a return value.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;

import okhttp3.RequestBody;

import retrofit2.Call;

public class PaymentService extends OGBaseService {

    private PaymentService() {
    }

    /**
     * Set lazily by getInstance; with the constructor private, getInstance is the only way to
     * obtain an instance.
     */
    private static PaymentService mPaymentService = null;

    public static PaymentService getInstance() {
        if (mPaymentService == null) {
            mPaymentService = new PaymentService();
        }
        return mPaymentService;
    }

    /**
     * Posts the session-token request; the result string arrives later in aRetrofitListener, since
     * the method itself returns nothing.
     */
    public void getSessionToken(Context aContext, SessionTokenReq instance, RetrofitCallBack<String> aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, instance);
        // Read again on every call, so a cookie saved after an earlier request is picked up by the
        // next one.
        String cookieString = getSavedCookie(aContext);

        Call<String> response = getServices(aContext).getSessionTokenWithCookie(conceptCode,
                languageValue, true, requestBody, cookieString);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, response, aRetrofitListener);
    }

    public void getSecurityToken(Context aContext, GetSecurityTokenModel getSecurityTokenModel, RetrofitCallBack<String> aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, getSecurityTokenModel);
        String cookieString = getSavedCookie(aContext);

        Call<String> response = getServices(aContext).getSecurityToken(conceptCode,
                languageValue, true, requestBody, cookieString);

        // Sent under the same SERVICE_PAYMENT_SESSION_TOKEN code as getSessionToken and
        // validateToken, so all three token calls share that code in sendRequest.
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, response, aRetrofitListener);
    }

    public void validateToken(Context aContext, ValidateTokenModel validateTokenModel, RetrofitCallBack<String> aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, validateTokenModel);
        String cookieString = getSavedCookie(aContext);

        Call<String> response = getServices(aContext).validateToken(conceptCode,
                languageValue, true, requestBody, cookieString);

        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_PAYMENT_SESSION_TOKEN, response, aRetrofitListener);
    }


    public void sendEmailReceipt(final Context aContext, final String orderId, final EmailTemplateReq emailTemplateReq, final RetrofitCallBack aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, emailTemplateReq);
        String cookieString = getSavedCookie(aContext);

        // Unlike the token calls, orderId goes to the service call as its first argument, ahead of
        // conceptCode, and no boolean argument is passed.
        Call<String> response = getServices(aContext).sendEmailReceipt(orderId, conceptCode,
                languageValue, requestBody, cookieString);
        // SERVICE_SEND_EMAIL_TEMPLATE is the only code in this class other than the session-token
        // one.
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SEND_EMAIL_TEMPLATE, response, aRetrofitListener);
    }
}
