/*
 * Builds and sends the reservation requests: check, search by email, cancel, update and create.
 * Each method serializes its model and reads the saved cookie. It then gets a Retrofit Call from
 * getServices carrying the literals "TOG" and "MOBILEAPP" plus the inherited conceptCode,
 * languageValue and commonCert. That Call goes to sendRequest with a reservation-specific service
 * code, and results reach the caller only through the callback.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Email;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.CheckReservationRequestModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationCancelModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationPayloadModel;

import okhttp3.RequestBody;

import retrofit2.Call;

public class ReservationService extends OGBaseService {

    /**
     * Set lazily by getInstance; with the constructor private, getInstance is the only way to
     * obtain an instance.
     */
    private static ReservationService mReservationService = null;

    private ReservationService() {

    }

    public static ReservationService getInstance() {
        if (mReservationService == null) {
            mReservationService = new ReservationService();
        }
        return mReservationService;
    }

    public void checkReservation(final Context aContext, final String restaurantNumber, final CheckReservationRequestModel checkReservationRequestModel, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(aContext, checkReservationRequestModel);
        String cookieString = getSavedCookie(aContext);
        // The argument order differs from the other calls here: restaurantNumber sits between the
        // two literals, and requestBody comes before languageValue.
        Call<String> response = getServices(aContext).checkReservation("TOG", restaurantNumber,
                "MOBILEAPP", conceptCode, requestBody, languageValue, commonCert, cookieString);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_CHECK_RESERVATION, response, aRetrofitListener);
    }

    public void searchReservation(final Context aContext, final String aEmail, final RetrofitCallBack aRetrofitListener) throws BaseException {
        // The raw email string is wrapped in an Email model, so the body is built from a model
        // like in the other calls.
        RequestBody requestBody = CommonUtils.getRequestBody(aContext, new Email(aEmail));
        String cookieString = getSavedCookie(aContext);
        // Takes no restaurant id, unlike the check, update and create calls.
        Call<String> response = getServices(aContext).searchReservation("TOG", "MOBILEAPP", conceptCode, languageValue, commonCert, requestBody, cookieString);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SEARCH_RESERVATION, response, aRetrofitListener);
    }

    public void cancelReservation(final Context aContext, final ReservationCancelModel reservationCancelModel, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(aContext, reservationCancelModel);
        String cookieString = getSavedCookie(aContext);
        // Like searchReservation, no restaurant id is passed; only the ReservationCancelModel goes
        // in the body.
        Call<String> response = getServices(aContext).cancelReservation("TOG", "MOBILEAPP", conceptCode, languageValue, commonCert, requestBody, cookieString);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_CANCEL_RESERVATION, response, aRetrofitListener);
    }

    public void updateReservation(final Context aContext, final ReservationPayloadModel reservationPayloadModel, final String restaurantId, final RetrofitCallBack aRetrofitListener) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(aContext, reservationPayloadModel);
        String cookieString = getSavedCookie(aContext);
        // restaurantId is passed through unchanged, in the same position confirmReservation uses
        // for createReservation.
        Call<String> response = getServices(aContext).updateReservation("TOG", restaurantId, "MOBILEAPP", conceptCode, languageValue, commonCert, requestBody, cookieString);
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_RESERVATION, response, aRetrofitListener);
    }

    /**
     * Creates a reservation through the createReservation endpoint under
     * SERVICE_CREATE_RESERVATION; apart from the endpoint and the service code, it builds its
     * request exactly as updateReservation does.
     */
    public void confirmReservation(final Context aContext, final ReservationPayloadModel reservationPayloadModel, String restaurantId,  final RetrofitCallBack aRetrofitListener) throws BaseException {
	    RequestBody requestBody = CommonUtils.getRequestBody(aContext, reservationPayloadModel);
	    String cookieString = getSavedCookie(aContext);
	    Call<String> response = getServices(aContext).createReservation("TOG", restaurantId, "MOBILEAPP", conceptCode, languageValue, commonCert, requestBody, cookieString);
	    sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_CREATE_RESERVATION, response, aRetrofitListener);
    }
}
