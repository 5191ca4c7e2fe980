/*
 * Shows a web gift-card balance page in a WebView and turns its result into a card for the app.
 * onViewCreated reads the login state and the arguments, then builds the page URL and loads it.
 * The web view's page callbacks watch for the results URL, whose jsonResponse query parameter
 * carries the balance JSON. A valid card with a positive balance is either saved to the signed-in
 * profile through ProfileService and giftResponseCallBack, or kept as a temporary card on the
 * application object. Success ends in setFragmentResult, which hands the JSON to the target
 * fragment and pops this screen; most validation and save errors go through
 * checkAndShowErrorMessage, which shows a dialog and also pops it.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomWebView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GiftCardReCaptchaFragment extends OGBaseTabFragment implements CustomWebView.OnCustomWebView {

    private static final String TAG = GiftCardReCaptchaFragment.class.getSimpleName();
    private boolean isFromProfile;
    private boolean isFromPayment;
    private boolean isMaxThreeSold;
    private boolean isSpanish;
    /**
     * Read once from preferences in onViewCreated; it sets the saveoption value and decides
     * whether a found card goes to the profile or stays temporary.
     */
    private boolean isLogin;
    private CustomWebView webView;
    private String aLanguage;
    private ImageView closeButton;
    /**
     * The raw JSON from the results URL, stored only once the parsed model reports valid;
     * setFragmentResult forwards it as the jsonResponse extra.
     */
    private String giftCardJsonResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebView) view.findViewById(R.id.web_view);
        // The close button is part of the host activity's layout, not this fragment's view, so it
        // is looked up through getActivity().
        closeButton = getActivity().findViewById(R.id.closeButton);
        // Login state and arguments must be read before openWebViewGiftCardReCaptcha, because
        // getGiftCardReCaptchaUrl uses them to build the saveoption parameter.
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
        getBundleArguments();
        setLanguage();
        showLoadingProgressDialog(getContext());
        openWebViewGiftCardReCaptcha();
    }

    private void getBundleArguments() {
        if (getArguments() != null) {
            // If a key or the whole bundle is missing, all three flags stay false, and saveoption
            // then equals isLogin alone.
            isFromPayment = getArguments().getBoolean("PAYMENT", false);
            isMaxThreeSold = getArguments().getBoolean("MAXTHREESOLD", false);
            isFromProfile = getArguments().getBoolean("PROFILE", false);
        }
    }

    private void setLanguage() {
        // The language is fixed to English and applied to the app locale through
        // CommonUtils.setLocale.
        aLanguage = "en";
        CommonUtils.setLocale(getContext(), aLanguage);
    }

    private void openWebViewGiftCardReCaptcha() {

        WebSettings webSettings = webView.getSettings();
        // The listener is registered before loadUrl so that the first page's start and finish
        // events reach this fragment.
        webView.setOnWebViewListener(this);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(false);
        // The initial scale is given in percent, so 300 shows the page at three times its default
        // size; overview mode, wide viewport and built-in zoom are all turned off.
        webView.setInitialScale(300);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        String url = getGiftCardReCaptchaUrl();
        webView.loadUrl(url);
    }

    private String getGiftCardReCaptchaUrl() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme("https").authority("m.olivegarden.com");
        if (isSpanish) {
            builder.appendPath(aLanguage);
        }
        builder.appendPath("app");
        builder.appendPath("app-gift-card-balance");
        // saveoption is only appended when isUserLoggedIn() returns true. Its value is true only
        // when the user is logged in, did not come from the profile and isMaxThreeSold is false.
        // Example: from payment and logged in gives saveoption=true; from profile gives false.
        if (isUserLoggedIn()) {
            builder.appendQueryParameter("saveoption", String.valueOf(!isFromProfile && isLogin && !isMaxThreeSold));
        }
        return builder.build().toString();
    }

    private String getDomain(String prefix) {
        String url = prefix + "olivegarden.talrino.com";
        if (Constants.getEnvironment() == Constants.Environment.PRODUCTION) {
            url = "m.olivegarden.com";
        }

        return url;
    }

    private String getEnvironment() {
        String url = "m-uat-2.";

        if (Constants.getEnvironment() == Constants.Environment.PRODUCTION) {
            url = "";
        }
        return url;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.add_gift_card), false, true);
        // The listener is attached again on each resume; pressing close pops this fragment from
        // the current tab without returning a result.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });
    }

    @Override
    public void onPageStarted(String url) {
        // A progress dialog is shown on every page start and dismissed in onPageFinished, so each
        // navigation inside the web view shows it.
        showLoadingProgressDialog(getContext());
        if (url.contains("app-gift-card-balance-results")) {
            // The results page is hidden instead of shown; its content is read from the URL in
            // onPageFinished.
            webView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPageFinished(String url) {
        if (url.contains("app-gift-card-balance-results")) {
            Uri uri = Uri.parse(url);
            // The balance data comes as a JSON string in the jsonResponse query parameter, which
            // getQueryParameter returns decoded. A missing or empty value skips processing but the
            // dialog is still dismissed.
            String json = uri.getQueryParameter("jsonResponse");
            if (!CommonUtils.isEmptyTextOrNull(json)) {
                giftCardSuccessResponse(json);
            }
        }
        dismissProgressDialog();
    }

    private void giftCardSuccessResponse(String json) {
        GiftCardBalanceResModel giftCardBalanceResModel = new Gson().fromJson(json, GiftCardBalanceResModel.class);
        // The checks run in this order: valid card, then positive balance, then login, then
        // duplicate. An invalid card or a zero balance shows an error and pops the screen.
        if (giftCardBalanceResModel.isValid()) {
            giftCardJsonResponse = json;
            if (giftCardBalanceResModel.getBalance() > 0) {
                // Boolean.valueOf gives true only for the text "true" in any letter case; null or
                // any other text gives false.
                boolean isPersist = Boolean.valueOf(giftCardBalanceResModel.getPersist());
                if (isLogin) {
                    if (!isGiftCardAlreadyExist(giftCardBalanceResModel.getGiftCardNumber())) {
                        // The card is saved to the server profile when the screen was opened from
                        // the profile, or from payment with persist true; otherwise it stays
                        // temporary. Example: logged in, from payment, persist "false" takes the
                        // temporary branch and returns the result at once.
                        if (isFromProfile || (isFromPayment && isPersist)) {
                            callAddGiftCardService(giftCardBalanceResModel.getGiftCardNumber(), giftCardBalanceResModel.getBalance());
                        } else {
                            setTemporaryGiftCard(giftCardBalanceResModel);
                            dismissProgressDialog();
                            setFragmentResult();
                        }
                    } else {
                        checkAndShowErrorMessage(getActivity().getResources().getString(R.string.gift_card_already_saved_message), null);
                    }
                } else {
                    // A guest always gets a temporary card and no server call is made.
                    setTemporaryGiftCard(giftCardBalanceResModel);
                    setFragmentResult();
                }
            } else {
                checkAndShowErrorMessage(getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message),
                        getActivity().getString(R.string.giftcard_no_balance_error_message));
            }
        } else {
            checkAndShowErrorMessage(getActivity().getString(R.string.invalid_giftnumber_error_message), null);
        }
    }

    private void setTemporaryGiftCard(GiftCardBalanceResModel giftCardBalanceResModel) {
        GiftCardListModel giftCardListModel = new GiftCardListModel();
        // The country is fixed to US and the display name comes from the gift_card string
        // resource.
        giftCardListModel.setCountry("US");
        giftCardListModel.setGiftCardBalance(giftCardBalanceResModel.getBalance());
        giftCardListModel.setGiftCardNumber(giftCardBalanceResModel.getGiftCardNumber());
        giftCardListModel.setGiftCardName(getString(R.string.gift_card));
        OliveGardenApplication.getInstance().setTemporaryGiftCard(giftCardListModel, !isUserLoggedIn(), getActivity());
    }

    private void callAddGiftCardService(String giftCardNumber, float balance) {

        GiftCardListModel giftCardListModel = new GiftCardListModel();
        giftCardListModel.setGiftCardName(getString(R.string.gift_card));
        giftCardListModel.setCountry("US");

        // Dashes are removed before sending, so "1234-5678" goes out as "12345678"; the
        // temporary-card path keeps the number as it came.
        giftCardListModel.setGiftCardNumber(giftCardNumber.replace("-", ""));
        giftCardListModel.setGiftCardBalance(balance);
        giftCardListModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        try {
            showLoadingProgressDialog(getActivity());
            LOG.e(TAG, "giftcard_profile_req");
            // addGiftCard reports back through giftResponseCallBack; a BaseException thrown while
            // starting the request shows the saving error instead.
            ProfileService.getInstance().addGiftCard(getContext(), giftCardListModel, giftResponseCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            checkAndShowErrorMessage(getString(R.string.profile_giftcard_saving_error), null);
        }

    }

    /**
     * Does nothing once the fragment is no longer attached, since every branch below uses
     * getActivity().
     */
    private RetrofitCallBack<String> giftResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                if (response.code() == 200 && response.body() != null) {
                    JSONObject responseObject = null;
                    try {
                        // The body is first parsed as plain JSON; the decrypted form is tried only
                        // when that throws JSONException.
                        responseObject = new JSONObject(response.body());
                        dismissProgressDialog();
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        // the body may be encrypted; try again after decrypting it
                        try {
                            responseObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                    // If neither parse gave an object, a generic saving error is shown and the
                    // screen is popped.
                    if (responseObject == null && getActivity() != null) {
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_giftcard_saving_error), null);
                        return;
                    }
                    try {
                        if (responseObject != null && responseObject.has("error")) {
                            dismissProgressDialog();
                            JSONObject errorObj = responseObject.getJSONObject("error");
                            String message = errorObj.optString("message");
                            // The server message is compared, ignoring case, with a fixed English
                            // text that maps to the no-balance dialog, then with the localized
                            // invalid-number string after trimming; any other message is shown as
                            // sent.
                            if ("There was an error checking Gift Card Balance. Please try after sometime.".equalsIgnoreCase(message)) {
                                checkAndShowErrorMessage(getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message), getActivity().getString(R.string.giftcard_no_balance_error_message));
                            } else if (getActivity().getResources().getString(R.string.invalid_giftnumber_error_message).equalsIgnoreCase(message.trim())) {
                                checkAndShowErrorMessage(getActivity().getString(R.string.invalid_giftnumber_error_message), null);
                            } else {
                                checkAndShowErrorMessage(errorObj.optString("message"), null);
                            }
                        } else if (responseObject != null && responseObject.has("userId")) {
                            // A response with userId is taken as the updated profile: it is stored
                            // as USER_PROFILE, the temporary card is removed, and the result goes
                            // back to the target fragment.
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseObject.toString());
                            OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                            dismissProgressDialog();
                            setFragmentResult();
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error), null);
                    }

                } else {
                    // Any status other than 200, or a null body, gives the generic profile saving
                    // error.
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error), null);
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure shows the service-off dialog but leaves this screen open.
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    private void setFragmentResult() {
        // Nothing is delivered or popped once the fragment is detached or has no tab manager.
        if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
            Intent intent = new Intent();
            intent.putExtra("jsonResponse", giftCardJsonResponse);
            if (getTargetFragment() != null) {
                // The caller gets the result through a direct call to its onActivityResult with
                // RESULT_OK and the raw JSON as the jsonResponse extra; without a target fragment
                // the screen is still popped.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
            getTabFragmentManager().popFragmentInCurrentTab();
        }
    }

    @Override
    public void OnError(int ERROR_CODE, String info) {
        // A web view error only dismisses the progress dialog; the page stays open.
        dismissProgressDialog();

    }

    @Override
    public void onProgressChanged() {

    }

    @Override
    public void onShouldOverrideUrl(String url) {

    }

    private void checkAndShowErrorMessage(String message, String detailMessage) {
        // A null message shows the default service-off dialog; two non-empty texts show a message
        // with detail; otherwise only the message is shown. Example: the zero-balance case passes
        // two texts and takes the middle branch.
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else if (!CommonUtils.isEmptyTextOrNull(detailMessage) && !CommonUtils.isEmptyTextOrNull(message)) {
            CommonUtils.showServiceOffDialog(getActivity(), message, detailMessage);
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        }
        // Every branch closes this screen afterwards.
        getTabFragmentManager().popFragmentInCurrentTab();
    }


}
