/*
 * Builds and sends the account requests: registration, email and social sign-in, account
 * relinking, profile lookup, the password reset steps and payment card changes. Each method turns
 * its input into a request model, converts that to a RequestBody with CommonUtils, and gets a
 * Call<String> from getServices. That call carries the inherited concept code, language value and
 * certificate flag plus the cookie from getSavedCookie. The call then goes to sendRequest with a
 * service code. The methods return nothing, so callers get outcomes only through the
 * RetrofitCallBack handed on to sendRequest.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Email;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LoginModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.LoginWithSocialModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UpdateCard;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfile;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.VerifyResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.network.model.CreateAccount;

import okhttp3.RequestBody;

import retrofit2.Call;

public class AccountService extends OGBaseService {

	private static AccountService mAccountService;

	/**
	 * Private so that getInstance is the only way to get an AccountService.
	 */
	private AccountService() {
	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call,
	 * so all callers share one AccountService.
	 */
	public static AccountService getInstance() {
		if (mAccountService == null) {
			mAccountService = new AccountService();
		}
		return mAccountService;
	}

	public void signUp(final Context aContext,
					   final CreateAccount aCreateAccount, final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// The whole CreateAccount model becomes the request body, through the same CommonUtils
		// conversion most methods here use for their models.
		RequestBody requestBody = CommonUtils.getRequestBody(aContext,
				aCreateAccount);

		// Every endpoint in this class takes the same leading arguments in the same order: concept
		// code, language value, certificate flag, then the body and the cookie read from the
		// context.
		Call<String> call = getServices(aContext).createUserService(conceptCode,
				languageValue, commonCert, requestBody, getSavedCookie(aContext));

		// The service code names the operation for sendRequest; signIn and signInWSocialId both
		// use SERVICE_SIGN_IN.
		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_REGISTER, call,
				aRetrofitListener);
	}

	public void signIn(final Context aContext, final String email,
					   final String password, final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// Only the email and password are set, so any other LoginModel field keeps its default
		// when serialized.
		LoginModel loginModel = new LoginModel();
		loginModel.setEmailId(email);
		loginModel.setPassword(password);

		RequestBody requestBody = CommonUtils.getRequestBody(aContext,
				loginModel);
		Call<String> call = getServices(aContext).loginService(conceptCode,
				languageValue, commonCert, requestBody, getSavedCookie(aContext));

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SIGN_IN, call,
				aRetrofitListener);
	}

	public void signInWSocialId(final Context aContext, final String email,
			final String socialUID, final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// The social identity goes in a different model but to the same loginService endpoint as
		// signIn, so only the body's fields differ between the two sign-in requests.
		LoginWithSocialModel loginWithSocialModel = new LoginWithSocialModel();
		loginWithSocialModel.setSocialEmail(email);
		loginWithSocialModel.setSocialUID(socialUID);

		RequestBody requestBody = CommonUtils.getRequestBody(aContext,
				loginWithSocialModel);
		Call<String> call = getServices(aContext).loginService(conceptCode,
				languageValue, commonCert, requestBody, getSavedCookie(aContext));

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_SIGN_IN, call,
				aRetrofitListener);
	}

	public void relinkAccount(final Context aContext,
			UserProfile userProfile, final RetrofitCallBack aRetrofitListener)
			throws BaseException {
		RequestBody requestBody = CommonUtils.getRequestBody(aContext,
				userProfile);
		// The full UserProfile passed in is serialized as the relink body; nothing is added or
		// removed here.
		Call<String> call = getServices(aContext).relinkService(conceptCode,
				languageValue, commonCert, requestBody, getSavedCookie(aContext));

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_RELINK_FB_ACCOUNT, call,
				aRetrofitListener);
	}

	public void getProfileDetails(final Context aContext,
			UserId userIdModel, final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// Unlike the other methods, no RequestBody is built: the UserId model goes to
		// getProfileService as it is.
		String savedCookie = getSavedCookie(aContext);

		Call<String> call = getServices(aContext).getProfileService(conceptCode,
				languageValue, commonCert, userIdModel, savedCookie);

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_GET_PROFILE, call,
				aRetrofitListener);
	}

	public void resetPasswordByEmail(final Context aContext,
			final String aEmail, final RetrofitCallBack aRetrofitListener)
			throws BaseException {
		// The address is wrapped in an Email model so the body is a JSON object rather than a bare
		// string.
		Email emailEntity = new Email(aEmail);
		RequestBody requestBody = CommonUtils.getRequestBody(aContext,
				emailEntity); // emailEntity json object
		String savedCookie = getSavedCookie(aContext);
		Call<String> call = getServices(aContext).forgotPasswordService(
				conceptCode, languageValue, commonCert, requestBody, savedCookie);

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_FORGOT_PASSWORD, call,
				aRetrofitListener);

	}

	public void resetPassword(final Context aContext,
			final ResetPasswordReqModel reqModel, final RetrofitCallBack aRetrofitListener)
			throws BaseException {
		// Uses getRequestBodyResetPassword, a separate builder from the generic getRequestBody
		// used for most other models.
		RequestBody requestBody = CommonUtils.getRequestBodyResetPassword(aContext,
				reqModel); // reqModel json object

		Call<String> call = getServices(aContext).resetPasswordService(
				conceptCode, languageValue, commonCert, requestBody, getSavedCookie(aContext));

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_RESET_PASSWORD, call,
				aRetrofitListener);

	}

	public void verifyPassword(final Context aContext,
			final VerifyResetPasswordReqModel reqModel, final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// Built with its own getRequestBodyVerifyPassword builder, but sent under the same
		// SERVICE_RESET_PASSWORD code as resetPassword.
		RequestBody requestBody = CommonUtils.getRequestBodyVerifyPassword(
				aContext, reqModel); // reqModel json object
		Call<String> call = getServices(aContext).verifyPasswordService(
				conceptCode, languageValue, commonCert, requestBody, getSavedCookie(aContext));

		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_RESET_PASSWORD, call,
				aRetrofitListener);

	}

	public void updateCardDetails(Context aContext,
			CreditDebitCardDetails addCardReq, RetrofitCallBack aIListener)
			throws BaseException {
		// updateCardDetails and callDefaultCardDetails build the same request to
		// addOrEditCardDetails under SERVICE_UPDATE_PROFILE; only the contents of the
		// CreditDebitCardDetails passed in differ between them.
		RequestBody requestBody = CommonUtils.getRequestBody(aContext, addCardReq);
		Call<String> request = getServices(aContext).addOrEditCardDetails(conceptCode, languageValue, commonCert,requestBody, getSavedCookie(aContext));
		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, request, aIListener);

	}

	public void callDefaultCardDetails(Context mContext, CreditDebitCardDetails addCardReq,
									   RetrofitCallBack aIListener) throws BaseException {

		RequestBody requestBody = CommonUtils.getRequestBody(mContext, addCardReq);
		Call<String> request = getServices(mContext).addOrEditCardDetails(conceptCode, languageValue
				, commonCert,requestBody, getSavedCookie(mContext));
		sendRequest(mContext,CustomCryptoManager.SERVICE_CODE.SERVICE_UPDATE_PROFILE, request, aIListener);

	}
	/**
	 * Goes to the separate updateCard endpoint and is sent with the SERVICE_MANAGE_ORDER code
	 * rather than SERVICE_UPDATE_PROFILE.
	 */
	public void updateCard(final Context aContext, UpdateCard updateCard,final RetrofitCallBack aRetrofitListener) throws BaseException {
		RequestBody requestBody = CommonUtils.getRequestBody(aContext, updateCard);
		Call<String> call    = getServices(aContext).updateCard(conceptCode,languageValue,commonCert,requestBody,getSavedCookie(aContext));
		sendRequest(aContext, CustomCryptoManager.SERVICE_CODE.SERVICE_MANAGE_ORDER,call,
				aRetrofitListener);
	}
}
