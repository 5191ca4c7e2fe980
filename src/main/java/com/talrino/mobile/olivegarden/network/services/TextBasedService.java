/*
 * Singleton that builds the text-content requests: FAQ, privacy, legal, terms and special news.
 * Each method builds a call on the inherited service object, using the inherited conceptCode,
 * languageValue and channel plus the cookie that getSavedCookie returns for the given context. It
 * then hands that call and the caller's listener to RetrofitNetworkClient.enqueue.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

public class TextBasedService extends OGBaseService {

    /**
     * Shared instance, created lazily; the private constructor leaves getInstance as the only way
     * to obtain one.
     */
    private static TextBasedService mTextBasedService;

    private TextBasedService() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TextBasedService getInstance() {
        if (mTextBasedService == null) {
            mTextBasedService = new TextBasedService();
        }
        return mTextBasedService;
    }

    /**
     * The literal true sits in the same argument position in every request built in this class;
     * what it means is set by the service interface.
     */
    public void getFaqs(final Context aContext, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RetrofitNetworkClient.enqueue(getServices(aContext).getFaqsService(conceptCode, languageValue, channel, true, getSavedCookie(aContext)), aRetrofitListener);
    }


    public void getPrivacy(final Context aContext, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RetrofitNetworkClient.enqueue(getServices(aContext).getPrivacyService(conceptCode, languageValue, channel, true, getSavedCookie(aContext)), aRetrofitListener);
    }

    public void getLegal(final Context aContext, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RetrofitNetworkClient.enqueue(getServices(aContext).getLegalService(conceptCode, languageValue, channel, true, getSavedCookie(aContext)), aRetrofitListener);
    }

    public void getTermsConditions(final Context aContext, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RetrofitNetworkClient.enqueue(getServices(aContext).getLegalService(conceptCode, languageValue, channel, true, getSavedCookie(aContext)), aRetrofitListener);
    }

    /**
     * Unlike the other requests, this one goes through getServicesForSpecial and inserts the
     * caller's pageName between channel and the flag, so one method serves any page name.
     */
    public void getSpecialNewsService(final Context aContext, String pageName, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RetrofitNetworkClient.enqueue(getServicesForSpecial(aContext).getSpecialNewsService(conceptCode, languageValue, channel, pageName, true, getSavedCookie(aContext)), aRetrofitListener);
    }

}
