/*
 * Wraps Retrofit calls in an automatic re-login step, as a base class for services. sendRequest
 * queues a call at once unless three things hold: the user is marked logged in, the service code
 * is one that needs login, and the stored session time is older than the stored timeout. In that
 * case doReLoginProcess decrypts the stored credentials and signs in through AccountService, and
 * the relogin callback replays the original call once a new session time, flags and cookie are
 * stored. A failed relogin is retried once, tracked by mReloginCount. After that the session data
 * is reset and a dialog asks the user to log in again.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager.SERVICE_CODE;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;
import com.talrino.mobile.olivegarden.utils.InvalidRequestException;

import java.security.GeneralSecurityException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public abstract class OGBaseService {

    /**
     * Shared by every subclass; the static block sets it to en_US, and subclasses pass it as the
     * language argument of the service calls they build.
     */
    protected static String languageValue;

    /**
     * Relogin retry counter for this instance: 0 means the next relogin failure is retried, 1
     * means it is reported. It goes back to 0 after a successful relogin or when the error dialog
     * is shown. OrderService is a singleton, so its one counter covers all of its requests.
     */
    private int mReloginCount;

    private static final String TAG = OGBaseService.class.getSimpleName();
    protected String channel = "mobileapp";
    /**
     * The concept code and certificate flag are passed with most of the service calls built in
     * subclasses.
     */
    protected String conceptCode = "OG";
    protected boolean commonCert = true;

    static {
        languageValue = "en_US";
    }

    /**
     * Method to get Retrofit services
     *
     * @param aContext - Context of activity
     * @return retrofit services
     */
    protected RetrofitServices getServices(Context aContext) {
        return RetrofitNetworkClient
                .getServices(aContext, Constants.isSecureUrl());
    }

    /**
     * Same as getServices, but the client is built for the given url.
     */
    protected RetrofitServices getServicesCustom(Context aContext, String url) {
        return RetrofitNetworkClient.getServicesCustom(aContext, Constants.isSecureUrl(), url);
    }

    protected RetrofitServices getServicesForSpecial(Context aContext) {
        return SpecialNetworkClient
                .getServices(aContext, Constants.isSecureUrl());
    }

    /**
     * Method to call service and callback. This method regulate the service call based on user login.
     *
     * @param aContext        - Current context
     * @param aServiceCall    - Call to hit the retrofit service
     * @param aRetrofitListener - Callback on the retrofit service call
     */
    @SuppressWarnings("rawtypes")
    protected void sendRequest(Context aContext, SERVICE_CODE aCode,
                               Call aServiceCall,
                               RetrofitCallBack aRetrofitListener) throws BaseException {
        // A null context or call is rejected with InvalidRequestException before any login check.
        if (aContext == null || aServiceCall == null) {
            throw new InvalidRequestException("Invalid Request");
        }

        // Relogin happens only when all three checks hold, and they short-circuit. So
        // isServiceRequiredLogin, which switches on aCode and throws on null, is reached only for
        // a logged-in user. Example: logged in, SERVICE_GET_PROFILE, a timeout of 30 and a session
        // saved 45 minutes ago goes to doReLoginProcess; SERVICE_FEEDBACK in the same state is
        // queued directly.
        if ((PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(aContext))
                && (isServiceRequiredLogin(aCode))
                && (isLoginSessionLimitReached(aContext))) {
            // The original call is not queued here; the relogin callback replays it once the new
            // session is stored.
            doReLoginProcess(aContext, aCode, aServiceCall, aRetrofitListener);
        }else
            startSendingRequest(aServiceCall, aRetrofitListener);

    }

    /**
     * Method to make auto relogin for login required service
     *
     * @param aContext        - Current context
     * @param aServiceCall    - retrofit call back
     * @param aRetrofitListener - Retrofit Callback
     */
    public void doReLoginProcess(final Context aContext, final SERVICE_CODE aServiceCode,
                                 final Call aServiceCall,
                                 final RetrofitCallBack aRetrofitListener) throws BaseException {

        SimpleCrypto crypt = SimpleCrypto.getInstance();

        try {
            // The saved cookie is cleared before signing in; saveLogInCookie writes a value again
            // only after a successful relogin reply.
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(aContext, "");
            // The email is decrypted the same way for both kinds of login; only the second secret
            // and the sign-in method differ.
            String uEmail = SimpleCrypto.getInstance()
                .decrypt(aContext, "Welcome123", PreferenceManager.USER_EMAIL
                    .getStringValue(aContext));

            // Password login decrypts the EP value and uses signIn; social login decrypts the SUID
            // value and uses signInWSocialId. The flag given to the callback is written back to
            // IS_SOCIAL_LOGIN on success.
            if (!PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(aContext)) {
                String uPass = crypt.decrypt(aContext, "Welcome123", PreferenceManager.EP
                        .getStringValue(aContext));
                AccountService.getInstance()
                        .signIn(aContext, uEmail, uPass, getReLoginCallBack(
                                aContext, aServiceCode, aServiceCall, false, aRetrofitListener));

            } else {

                String uPass = crypt.decrypt(aContext, "Welcome123", PreferenceManager.SUID
                    .getStringValue(aContext));

                AccountService.getInstance()
                        .signInWSocialId(aContext, uEmail, uPass,
                                getReLoginCallBack(aContext,
                                        aServiceCode, aServiceCall, true,
                                        aRetrofitListener));
            }
        } catch (GeneralSecurityException e) {
            // A decryption failure is not retried: the user gets the forced-login dialog, and the
            // listener's String failure overload receives credentialCorrupted. mReloginCount is
            // left unchanged.
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showForceLoginDialog(aContext);
            aRetrofitListener.onFailure("credentialCorrupted");
        }
    }

    /**
     * Method to execute the service request
     * @param aServiceCall
     *          Retrofit service
     * @param aRetrofitListener
     *          listener to handle callback
     */
    @SuppressWarnings("rawtypes")
    private void startSendingRequest(Call aServiceCall, RetrofitCallBack aRetrofitListener)
            throws BaseException {
        RetrofitNetworkClient.enqueue(aServiceCall, aRetrofitListener);
    }

    /**
     * Handle callback from reLogin service
     *
     * @param aContext
     *            application context
     * @param aServiceCall
     *            retrofit service call
     * @param aIsSocialLogin
     *            flag to check social login or not
     * @param aRetrofitListener
     *            callback object
     * @return the relogin callback
     */
    private <T> RetrofitCallBack<String> getReLoginCallBack(
            final Context aContext, final SERVICE_CODE aServiceCode,
            final Call aServiceCall, final boolean aIsSocialLogin,
            final RetrofitCallBack<T> aRetrofitListener) {
        return new RetrofitCallBack<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Only HTTP 200 is examined; any other status goes to the relogin failure path.
                if (response.code() == 200) {
                    JSONObject msgObj = null;
                    try {
                        // The body is first parsed as plain JSON. If that fails, it is decrypted
                        // with CommonUtils.decryptMessage and parsed again, and if both fail the
                        // failure path runs and nothing else happens.
                        msgObj = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            msgObj = new JSONObject(CommonUtils.decryptMessage(response.body(), aContext));
                        } catch (Exception e1) {
                            doReloginFailedProcess(aContext, aServiceCode, aServiceCall, aRetrofitListener);
                            LOG.e(TAG, "Error: ", e1);
                            return;
                        }
                    }
                    try {
                        Date currentDate = new Date();

                        // An error reply saying the user is already logged in is handled like
                        // success: the session time, login flags and cookie are refreshed exactly
                        // as for a reply that carries userId.
                        if (msgObj.has("error")) {
                            ErrorModel result = CommonUtils.convertJsonToClass(msgObj.toString(), ErrorModel.class);
                            if ((result != null && result.getError() != null)
                                    && (result.getError().getMessage().contains("You are already logged in"))) {
                                PreferenceManager.LOGIN_SESSION_TIME.setLongValue(aContext, currentDate.getTime());
                                PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(aContext, true);
                                PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(aContext, aIsSocialLogin);
                                saveLogInCookie(aContext, response);
                                // Resetting the counter gives a later session expiry its own
                                // retry.
                                mReloginCount = 0;

                                // doReLoginProcess is public and may be called with nothing to
                                // replay, in which case only the session is renewed. Otherwise the
                                // replay goes through sendRequest again. Because the session time
                                // was just set to now, a positive timeout makes the limit check
                                // false, so the call is queued directly.
                                if (aServiceCode != null && aServiceCall != null && aRetrofitListener != null)
                                    sendRequest(aContext, aServiceCode, aServiceCall, aRetrofitListener);

                            } else
                                doReloginFailedProcess(aContext, aServiceCode, aServiceCall, aRetrofitListener);
                        } else if (msgObj.has("userId")) {
                            PreferenceManager.LOGIN_SESSION_TIME.setLongValue(aContext, currentDate.getTime());
                            PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(aContext, true);
                            PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(aContext, aIsSocialLogin);
                            saveLogInCookie(aContext, response);
                            mReloginCount = 0;

                            if (aServiceCode != null && aServiceCall != null && aRetrofitListener != null)
                                sendRequest(aContext, aServiceCode, aServiceCall, aRetrofitListener);
                        }
                    } catch (Exception e) {
                        // Exceptions from converting the error model or from the replayed
                        // sendRequest also end in the failure path.
                        LOG.e(TAG, "Error: ", e);
                        doReloginFailedProcess(aContext, aServiceCode, aServiceCall, aRetrofitListener);
                    }
                } else
                    doReloginFailedProcess(aContext, aServiceCode, aServiceCall, aRetrofitListener);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure is handled the same way as a rejected reply.
                doReloginFailedProcess(aContext, aServiceCode, aServiceCall, aRetrofitListener);
            }
        };
    }


    /**
     * Do relogin fail process on ReLogin response failure
     *
     * @param aContext
     *            application context
     * @param aServiceCall
     *            retrofit service call
     * @param aRetrofitListener
     *            callback
     */
    private void doReloginFailedProcess(final Context aContext, final SERVICE_CODE aServiceCode,
            final Call aServiceCall,
            final RetrofitCallBack aRetrofitListener) {
        try {
            // On the first failure the count goes from 0 to 1 and the whole relogin, decryption
            // included, runs again. On the second failure the session is reset, the dialog is
            // shown, and the original listener receives the original call with a Relogin failed
            // exception.
            if (mReloginCount == 0) {
                mReloginCount++;

                doReLoginProcess(aContext, aServiceCode, aServiceCall,
                        aRetrofitListener);
            } else {
                showReLoginErrorMessage(aContext);
                if (aRetrofitListener != null) {
                    aRetrofitListener.onFailure(aServiceCall, new Exception("Relogin failed"));
                }
            }
        } catch (Exception e) {
            // If the retry itself throws, only the dialog is shown and the counter is reset there.
            showReLoginErrorMessage(aContext);
        }
    }

    /**
     * Method to check login session time limit is crossed or not
     * @param aContext
     *          Application context
     */
    public boolean isLoginSessionLimitReached(Context aContext) {
        long lastSavedTime = PreferenceManager.LOGIN_SESSION_TIME.getLongValue(aContext);
        Date currentTime = new Date();
        // Minutes are truncated by integer division. Saved at 10:00:00 and checked at 10:29:59
        // gives 1,799,000 ms, then 1799 s, then 29 min, so with a timeout of 30 the result is
        // false until 10:30:00.
        long diffInMSec = currentTime.getTime() - lastSavedTime;
        long diffInSec = diffInMSec / 1000;
        long diff = diffInSec / 60;
        return diff >= PreferenceManager.SESSION_TIME_OUT.getIntegerValue(aContext);
    }

    /**
     * Show error message on relogin failed
     * @param aContext
     *            application context
     */
    private void showReLoginErrorMessage(final Context aContext) {
        // The counter is reset first, so the next relogin starts with its one retry available
        // again.
        mReloginCount = 0;
        CommonUtils.resetDataAfterLogout(aContext);
        final TalrinoDialog serviceOffDialog = new TalrinoDialog(aContext);
        serviceOffDialog.createDialog(aContext.getResources()
                .getString(R.string.relogin_title), aContext.getResources().
                getString(R.string.relogin_message), aContext
                .getResources().getString(R.string.ok_btn), null);
        // The dialog cannot be cancelled, so pressing OK is the only way to dismiss it and the
        // only path to the relogin broadcast.
        serviceOffDialog.setCancelAble(false);
        serviceOffDialog
                .setOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceOffDialog.dismiss();
                        Intent reloginIntent = new Intent();
                        // The intent with action relogin is broadcast through aContext to any
                        // receivers registered for that action.
                        reloginIntent.setAction("relogin");
                        aContext.sendBroadcast(reloginIntent);
                    }
                });

        if (!serviceOffDialog.isShowing()) {
            serviceOffDialog.show();
        }
    }


    /**
     * Static form of isLoginSessionLimitReached with the same minute arithmetic, for callers that
     * have no service instance.
     */
    public static boolean isLimitReached(Context mContext) {

        long lastSavedTime = PreferenceManager.LOGIN_SESSION_TIME.getLongValue(mContext);
        Date currentTime = new Date();
        long diffInMSec = currentTime.getTime() - lastSavedTime;
        long diffInSec = diffInMSec / 1000;
        long diff = diffInSec / 60;
        return (diff >= PreferenceManager.SESSION_TIME_OUT.getIntegerValue(mContext));
    }

    /**
     * Method to verify service need login or not
     * @param aCode
     *        Service code
     * @return true/false
     *      if login not required return false else true
     */
    private boolean isServiceRequiredLogin(SERVICE_CODE aCode) {
        boolean mServiceRequireLogin;

        // Only these twelve codes can trigger relogin; every other code, SERVICE_FEEDBACK
        // included, is sent without a session check.
        switch (aCode) {
            case SERVICE_MANAGE_ORDER:
            case SERVICE_SUBMIT_ORDER:
            case SERVICE_SEARCH_ORDER_BY:
            case SERVICE_GET_PROFILE:
            case SERVICE_UPDATE_PROFILE:
            case SERVICE_UPDATE_PROFILE_EXPRESS:
            case SERVICE_ORDER_LIST:
            case SERVICE_GET_ORDER_DETAILS:
            case SERVICE_GET_COUPON:
            case SERVICE_PAYMENT_SESSION_TOKEN:
            case SERVICE_ORDER_TIMINGS:
            case SERVICE_SUBSCRIBE:
                mServiceRequireLogin = true;
                break;
            default:
                mServiceRequireLogin = false;
        }

        return mServiceRequireLogin;
    }

    /**
     * Method to get saved cookie value
     * @param aContext
     *        Application context
     * @return saved cookie value
     */
    protected String getSavedCookie(Context aContext) {
        String cookieValue = PreferenceManager.SAVED_APP_COOKIE
                .getStringValue(aContext);
        // A missing cookie becomes an empty string so callers can pass it straight into a service
        // call. Otherwise each accented ó is replaced by a plain o before the value is returned.
        if (cookieValue == null) {
            cookieValue = "";
        } else {
            cookieValue = cookieValue.replace("ó", "o");
        }
        return cookieValue;
    }


}
