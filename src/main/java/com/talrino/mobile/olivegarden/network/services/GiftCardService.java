/*
 * Sends gift card balance checks. The request model is serialized to a RequestBody and passed to
 * the checkGiftCardBalance endpoint with the shared concept code, language, certificate flag and
 * saved cookie. sendRequest then handles it under SERVICE_GIFT_CARD_BALANCE, with one lazily
 * created instance shared by all callers.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;

import okhttp3.RequestBody;

import retrofit2.Call;

public class GiftCardService extends OGBaseService {

    private static GiftCardService giftCardService;

    private GiftCardService() {

    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static GiftCardService getInstance() {
        if (giftCardService == null)
            giftCardService = new GiftCardService();
        return giftCardService;
    }

    /**
     * Used to retrieve the gift card balance
     *
     * @param context
     * @param data
     * @param retrofitCallBack
     * @throws BaseException
     */
    public void checkGiftCardBalance(final Context context, final GiftCardBalanceReqModel data,
            final RetrofitCallBack retrofitCallBack) throws BaseException {

        // The GiftCardBalanceReqModel is sent whole as the body, so whatever card fields the
        // caller sets are what the server receives.
        RequestBody requestBody = CommonUtils.getRequestBody(context, data);
        Call<String> request = getServices(context).checkGiftCardBalance(conceptCode, languageValue,
                commonCert, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_GIFT_CARD_BALANCE, request,
                retrofitCallBack);
    }
}
