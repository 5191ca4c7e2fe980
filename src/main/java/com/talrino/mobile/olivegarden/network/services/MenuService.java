/*
 * Fetches menu data: item details by restaurant and menu id, sub-categories of a category, and the
 * menu-unavailable resource. Unlike the services that go through sendRequest, each call is passed
 * straight to RetrofitNetworkClient.enqueue with the caller's listener. A single lazily created
 * instance is shared by all callers.
 */
package com.talrino.mobile.olivegarden.network.services;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;

public class MenuService extends OGBaseService {

	private static MenuService mMenuService;

	private MenuService() {
	}

	/**
	 * Creates the shared instance on the first call and returns that object on every later call.
	 */
	public static MenuService getInstance() {
		if (mMenuService == null) {
			mMenuService = new MenuService();
		}
		return mMenuService;
	}

	public void getMenuItemDetailById(final Context aContext,
			final String aRestaurantId, final String aMenuId, final RetrofitCallBack<MenuDetails> aRetrofitListener)
			throws BaseException {

		// Restaurant and menu ids come first, ahead of the usual concept code, language,
		// certificate flag and cookie.
		RetrofitNetworkClient.enqueue(getServices(aContext)
				.getMenuDetails(aRestaurantId, aMenuId, conceptCode,
						languageValue, commonCert, getSavedCookie(aContext)), aRetrofitListener);

	}

	public void getMenuSubCategories(final Context context, final String restaurantId, final String aCatId, final RetrofitCallBack request, final String languageCode) throws BaseException{
		// The caller's languageCode is sent in place of the inherited languageValue, so
		// sub-categories can be requested in a language other than the default.
		RetrofitNetworkClient.enqueue(getServices(context)
				.getMenuSubCategories(restaurantId, conceptCode,
						languageCode, aCatId, commonCert, getSavedCookie(context)), request);
	}

	public void getMenuUnavailable(final Context mContext, final String restaurantId,
								   final String menuNotAvailableUrl,
								   final RetrofitCallBack aRetrofitListener)
			throws BaseException {

		// The full address is the prefix with the restaurant id appended and nothing in between:
		// "menu/" plus "42" gives "menu/42", and a null restaurantId appends the text "null".
		String serviceUrl = menuNotAvailableUrl+restaurantId;

		RetrofitNetworkClient.enqueue(getServices(mContext)
				.getMenuUnavailable(serviceUrl), aRetrofitListener);

	}

}
