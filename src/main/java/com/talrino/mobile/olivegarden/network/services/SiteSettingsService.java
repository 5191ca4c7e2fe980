/*
 * Fetches the site settings, the nutrition disclaimer and the app's critical status. Unlike the
 * other services, these calls skip sendRequest and its service codes and hand each Call straight
 * to RetrofitNetworkClient.enqueue together with the callback.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppCriticalStatusResponseModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

import retrofit2.Call;

public class SiteSettingsService extends OGBaseService {

    private static SiteSettingsService mSiteSettingsService;

    private SiteSettingsService() {
    }

    public static SiteSettingsService getInstance() {
        if (mSiteSettingsService == null) {
            mSiteSettingsService = new SiteSettingsService();
        }
        return mSiteSettingsService;
    }

    public void getSiteSettingsDetails(final Context aContext, final String channelMobile, final RetrofitCallBack<String> aRetrofitListener) throws BaseException {

        // The caller's channelMobile is passed through, and no request body is sent.
        Call<String> response = getServices(aContext).siteSettingsService(conceptCode, languageValue,
                channelMobile, true, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(response, aRetrofitListener);
    }

    public void getNutritionDisclaimer(final Context aContext, final RetrofitCallBack<String> aRetrofitListener) throws BaseException {
        // Uses the literal "OG" where other calls use the inherited conceptCode, plus fixed
        // literal values for the remaining arguments.
        Call<String> response = getServices(aContext).nutritionDisclaimerService("OG", languageValue,
                "mobileapp", "nutritionDisclaimer", "json", true, getSavedCookie(aContext));
        RetrofitNetworkClient.enqueue(response, aRetrofitListener);
    }

    public void getAppCriticalStatus(final Context aContext, final String url, final RetrofitCallBack<AppCriticalStatusResponseModel> aRetrofitListener) throws BaseException {

        // Takes a full url from the caller and sends no cookie, concept or language; the response
        // is typed as AppCriticalStatusResponseModel instead of String.
        Call<AppCriticalStatusResponseModel> response = getServices(aContext).siteAppCriticalStatusService(url);
        RetrofitNetworkClient.enqueue(response, aRetrofitListener);

    }
}
