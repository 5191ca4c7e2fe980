/*
 * Marks or unmarks a restaurant as the user's favorite. The stored user id and email are read from
 * preferences, with the email decrypted first. They are nested with the restaurant id and the
 * requested action into one FavoriteReq, which goes to the setPreferredRestaurant endpoint under
 * SERVICE_FAVORITE_RESTAURANT. A single instance is created on first use and shared.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.FavoriteReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.FavoriteRestaurantReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavReq;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.CustomCryptoManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;

import okhttp3.RequestBody;

import retrofit2.Call;

public class FavoriteService extends OGBaseService {

	private static FavoriteService mFavoriteService;
	/**
	 * Tag used for the error log line when building or sending the request fails.
	 */
	private String simpleTagName = "FavoriteService";

	private FavoriteService() {
	}

	/**
	 * Lazily creates the shared instance on the first call and returns the same object on every
	 * later one.
	 */
	public static FavoriteService getInstance() {
		if (mFavoriteService == null) {
			mFavoriteService = new FavoriteService();
		}
		return mFavoriteService;
	}

	public void setPreferredRestaurant(final Context context,
			final String aRestaurantId, final String methodType, final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// Any exception from reading preferences, decrypting the email, building the body or
		// sending is logged and not rethrown. The caller gets no exception; the listener's
		// onFailure is called instead, and sendRequest is never reached if an earlier step fails.
		try {
			// The user id comes from preferences, not from the caller, so it is whatever was last
			// saved there.
			String userId = PreferenceManager.PREF_USERID
					.getStringValue(context);
			FavoriteRestaurantReq aFavRestaurant = new FavoriteRestaurantReq();
			// methodType is passed through unchanged as the action, so the caller's value alone
			// decides whether the restaurant is added or removed.
			aFavRestaurant.setAction(methodType);
			aFavRestaurant.setId(aRestaurantId);

			UserInfoFavReq userInfo = new UserInfoFavReq();
			userInfo.setFavoriteRestaurant(aFavRestaurant);
			// The email is kept encrypted in preferences and is decrypted here, so the request
			// body carries the decrypted address.
			String decryptedEmail = SimpleCrypto.getInstance().decrypt(context, "<EMAIL_DECRYPTION_KEY>", PreferenceManager.USER_EMAIL
					.getStringValue(context));
			userInfo.setEmail(decryptedEmail);

			FavoriteReq favList = new FavoriteReq();
			// The nesting is FavoriteReq holding the user id and a UserInfoFavReq, which in turn
			// holds the email and the FavoriteRestaurantReq.
			favList.setUserId(userId);
			favList.setUserInfo(userInfo);

			RequestBody requestBody = CommonUtils.getRequestBody(context,
					favList);
			Call<String> call = getServices(context).setPreferredRestaurant(conceptCode,
					languageValue, true, requestBody, getSavedCookie(context));

			sendRequest(context, CustomCryptoManager.SERVICE_CODE.SERVICE_FAVORITE_RESTAURANT, call,
					aRetrofitListener);

		} catch (Exception e) {
			LOG.e(simpleTagName, "Error: ", e);
			// The listener gets the exception's toString, which is its class name followed by any
			// message, not a server response.
			aRetrofitListener.onFailure(e.toString());
		}
	}

}
