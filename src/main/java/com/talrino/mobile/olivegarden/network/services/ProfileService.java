/*
 * Builds the account-management requests: phone, name, password and email changes, gift cards,
 * subscriptions, guest and eClub checks, favorite menu items and security answers. Each method
 * turns its input into a model, serializes it with CommonUtils.getRequestBody and gets a Retrofit
 * Call from getServices with languageValue and the saved cookie. It passes that Call with a
 * service code to sendRequest, which answers through the callback. The profile-edit methods fill a
 * new UserProfileModel from stored preferences: the user id from PREF_USERID and the current email
 * decrypted from USER_EMAIL. Methods wrapped in try/catch turn any exception into a log entry plus
 * an onFailure call.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RemoveGiftCardModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.VerifyGuestReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;

import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * It contains all the API request calls for account management
 */
public class ProfileService extends OGBaseService {

    /**
     * Chooses the action written into a PhoneModel by updatePhoneNumber; its lowercase name is
     * sent, and DEFAULT also marks the number as the default one.
     */
    public enum ActionType {
        GET, UPDATE, ADD, DELETE, DEFAULT
    }

    /**
     * Simple name tag used in the logging
     */
    private String simpleNameTag = "ProfileService";

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares this one
     * instance.
     */
    private static ProfileService mProfileService;

    /**
     * Returns the shared instance, creating it on first use
     *
     * @return {@link ProfileService}
     */
    public static ProfileService getInstance() {
        if (mProfileService == null) {
            mProfileService = new ProfileService();
        }
        return mProfileService;
    }

    /**
     * Sends one phone change for the signed-in user; actionType picks both the action text and the
     * default flag, then the phone is nested in a UserInfoModel inside a UserProfileModel.
     */
    public void updatePhoneNumber(final Context aContext, final PhoneModel aPhoneModel, final ActionType actionType,
                               final RetrofitCallBack aRetrofitListener) throws BaseException {

        try {
            // Writes into the caller's PhoneModel: for example, ActionType.ADD gives "add" and
            // ActionType.DEFAULT gives "default".
            aPhoneModel.setAction(actionType.name().toLowerCase());
            // Cleared first, so only DEFAULT ends with true even if the passed model already held
            // true from an earlier use.
            aPhoneModel.setIsDefault(false);

            if (actionType == ActionType.DEFAULT) {
                aPhoneModel.setIsDefault(true);
            }

            UserInfoModel userInfoModel = new UserInfoModel();
            userInfoModel.setPhone(aPhoneModel);

            UserProfileModel userProfileModel = new UserProfileModel();
            // The user id and email come from stored preferences rather than from arguments.
            userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(aContext));
            // The stored email is kept encrypted and is decrypted here before it goes into the
            // request; any exception from decryption is handled by the catch below.
            userProfileModel.setEmail(SimpleCrypto.getInstance().decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(aContext)));
            userProfileModel.setUserInfo(userInfoModel);

            RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfileModel);

            // Passes the inherited commonCert where most calls in this class pass true;
            // updateBasicInfo does the same.
            Call<String> response = getServices(aContext).updateProfilePhoneService(conceptCode,
                    languageValue, commonCert, requestBody, getSavedCookie(aContext));

            sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, response,
                    aRetrofitListener);
        } catch (Exception e) {
            // Errors are logged and reported as e.toString() through onFailure instead of being
            // thrown, so callers see these failures only through the callback.
            LOG.e(simpleNameTag, "Error: ", e);
            aRetrofitListener.onFailure(e.toString());
        }

    }

    /**
     * Updates the user's name; the decrypted current email goes on the UserInfoModel here, whereas
     * updatePhoneNumber puts it on the UserProfileModel.
     */
    public void updateBasicInfo(final Context aContext, final NameModel aNameModel,
                                final RetrofitCallBack aRetrofitListener) throws BaseException {
        try {
            UserInfoModel userInfoModel = new UserInfoModel();
            userInfoModel.setName(aNameModel);
            userInfoModel.setEmail(SimpleCrypto.getInstance().decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(aContext)));

            UserProfileModel userProfileModel = new UserProfileModel();
            userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(aContext));
            userProfileModel.setUserInfo(userInfoModel);

            RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfileModel);

            Call<String> response = getServices(aContext).updateProfileBasicInfoService(conceptCode,
                    languageValue, commonCert, requestBody, getSavedCookie(aContext));

            sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, response,
                    aRetrofitListener);
        } catch (Exception e) {
            LOG.e(simpleNameTag, "Error: ", e);
            aRetrofitListener.onFailure(e.toString());
        }
    }

    /**
     * Sends the caller's RemoveGiftCardModel as is; it shares the endpoint and service code with
     * addGiftCard, so only the payload type tells the two apart.
     */
    public void removeGiftCard(final Context aContext, final RemoveGiftCardModel aGiftCardModel,
                               final RetrofitCallBack aRetrofitListener) throws BaseException {
        try {
            RequestBody requestBody = CommonUtils.getRequestBody(aContext, aGiftCardModel);

            Call<String> response = getServices(aContext).updateProfileGiftCardService(conceptCode,
                    languageValue, true, requestBody, getSavedCookie(aContext));

            sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_ADD_GIFT_CARD, response,
                    aRetrofitListener);
        } catch (Exception e) {
            LOG.e(simpleNameTag, "Error: ", e);
            aRetrofitListener.onFailure(e.toString());
        }
    }

    public void addGiftCard(final Context aContext, final GiftCardListModel aGiftCardModel,
                            final RetrofitCallBack aRetrofitListener) throws BaseException {
        try {
            RequestBody requestBody = CommonUtils.getRequestBody(aContext, aGiftCardModel);

            Call<String> response = getServices(aContext).updateProfileGiftCardService(conceptCode,
                    languageValue, true, requestBody, getSavedCookie(aContext));

            sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_ADD_GIFT_CARD, response,
                    aRetrofitListener);
        } catch (Exception e) {
            LOG.e(simpleNameTag, "Error: ", e);
            aRetrofitListener.onFailure(e.toString());
        }
    }

    /**
     * Sends the new password, unchanged, together with the decrypted current email and the stored
     * user id.
     */
    public void changePassword(final Context aContext, final String password,
                               final RetrofitCallBack aRetrofitListener) throws BaseException {
        try {
            UserInfoModel userInfoModel = new UserInfoModel();
            userInfoModel.setPassword(password);
            userInfoModel.setEmail(SimpleCrypto.getInstance().decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(aContext)));

            UserProfileModel userProfileModel = new UserProfileModel();
            userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(aContext));
            userProfileModel.setUserInfo(userInfoModel);

            RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfileModel);

            Call<String> response = getServices(aContext).changePasswordService(conceptCode, languageValue,
                    true, requestBody, getSavedCookie(aContext));

            sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, response,
                    aRetrofitListener);
        } catch (Exception e) {
            LOG.e(simpleNameTag, "Error: ", e);
            aRetrofitListener.onFailure(e.toString());
        }
    }

    /**
     * Sends both the current email, decrypted from preferences, and aNewEmail; the stored
     * USER_EMAIL is not changed here.
     */
    public void changeEmail(final Context aContext, final String aNewEmail,
                            final RetrofitCallBack aRetrofitListener) throws BaseException {
        try {
            UserInfoModel userInfoModel = new UserInfoModel();
            userInfoModel.setEmail(SimpleCrypto.getInstance().decrypt(aContext, "ENCRYPTION_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(aContext)));
            userInfoModel.setNewEmail(aNewEmail);

            UserProfileModel userProfileModel = new UserProfileModel();
            userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(aContext));
            userProfileModel.setUserInfo(userInfoModel);

            RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfileModel);

            Call<String> response = getServices(aContext).changeEmailService(conceptCode,
                    languageValue, true, requestBody, getSavedCookie(aContext));

            sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, response,
                    aRetrofitListener);
        } catch (Exception e) {
            LOG.e(simpleNameTag, "Error: ", e);
            aRetrofitListener.onFailure(e.toString());
        }
    }

    /**
     * This and the methods below have no try/catch, so any exception raised while building the
     * request reaches the caller instead of the callback.
     */
    public void subscribe(final Context aContext, final UserProfileModel userProfileModel,
                          final RetrofitCallBack aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfileModel);

        Call<String> response = getServices(aContext).subscription(conceptCode,
                languageValue, true, requestBody, getSavedCookie(aContext));
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SUBSCRIBE, response, aRetrofitListener);
    }

    public void verifyUser(final Context context, final String data, final RetrofitCallBack retrofitCallBack) throws BaseException {
        VerifyGuestReqModel verifyGuestReqModel = new VerifyGuestReqModel();
        // The single string, whatever the caller passed, is sent as the login field of a
        // VerifyGuestReqModel.
        verifyGuestReqModel.setLogin(data);
        RequestBody requestBody = CommonUtils.getRequestBody(context, verifyGuestReqModel);

        Call<String> response = getServices(context).verifyGuestService(conceptCode,
                languageValue, true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_ECLUB, response, retrofitCallBack);

    }

    /**
     * Sends the caller's EmailId model directly, under the same SERVICE_ECLUB code as verifyUser
     * and registerUpdateEClub.
     */
    public void verifyEClub(final Context context, final EmailId data, final RetrofitCallBack retrofitCallBack) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, data);

        Call<String> response = getServices(context).verifyEClub(conceptCode,
                languageValue, true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_ECLUB, response, retrofitCallBack);

    }

    /**
     * The conceptCode parameter hides the inherited field, so the value the caller passes, not the
     * service-wide one, is sent to registerEClub.
     */
    public void registerUpdateEClub(final Context context, final EClubModel data, String conceptCode, final RetrofitCallBack retrofitCallBack) throws BaseException {
        RequestBody requestBody = CommonUtils.getRequestBody(context, data);

        Call<String> response = getServices(context).registerEClub(conceptCode,
                languageValue, true, requestBody, getSavedCookie(context));
        sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_ECLUB, response, retrofitCallBack);
    }


    /**
     * Both this and deleteFavoriteMenu call updateFavoriteMenu with SERVICE_SUBSCRIBE; they differ
     * only in the ProfileForFavMenu the caller builds.
     */
    public void addFavoriteMenu(final Context aContext, final ProfileForFavMenu userProfile,
                          final RetrofitCallBack aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfile);

        Call<String> response = getServices(aContext).updateFavoriteMenu(conceptCode,
                languageValue, true, requestBody, getSavedCookie(aContext));
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SUBSCRIBE, response, aRetrofitListener);
    }

    public void deleteFavoriteMenu(final Context aContext, final ProfileForFavMenu userProfile,
                                final RetrofitCallBack aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfile);

        Call<String> response = getServices(aContext).updateFavoriteMenu(conceptCode,
                languageValue, true, requestBody, getSavedCookie(aContext));
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SUBSCRIBE, response, aRetrofitListener);
    }

    /**
     * Also sent under SERVICE_SUBSCRIBE, like subscribe and the favorite-menu calls.
     */
    public void updateSecurityQuestionAnswer(final Context aContext, final UserProfileModel userProfile,
                                         final RetrofitCallBack aRetrofitListener) throws BaseException {

        RequestBody requestBody = CommonUtils.getRequestBody(aContext, userProfile);

        Call<String> response = getServices(aContext).updateSecurityQA(conceptCode,
                languageValue, true, requestBody, getSavedCookie(aContext));
        sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SUBSCRIBE, response, aRetrofitListener);
    }

}
