/*
 * Routes a link URL either to an in-app screen or to an external app. parseDataUrlString keeps the
 * raw URL in urlString and a lower-cased copy in urlToParse, then tests urlToParse against an
 * ordered chain of substring checks where the first match wins, so broader tests placed earlier
 * take precedence over later ones. Matches start mail or dialer intents, switch tabs, or push
 * fragments through the host activity's TabFragmentManager. URLs containing /delivery and any that
 * match nothing are opened in the Chrome package using the original-case URL with AEPUtils
 * additions.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EditProfileInformationsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.WebViewFragment;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

public class TalrinoParserUrlWebView {


	private final String TAG = this.getClass().getSimpleName();
	/**
	 * urlString keeps the caller's original case for defaultParseUrl; urlToParse is the
	 * lower-cased copy used for matching and query parsing.
	 */
	private String urlToParse = "", urlString = "";
	private Activity mContext;
	private String defaultUrl;

	public TalrinoParserUrlWebView(Activity context, String defaultUrl) {
		this.mContext = context;
		this.defaultUrl = defaultUrl;
	}

	/**
	 * Clears both URLs so nothing from a previous parse carries into the next one.
	 */
	private void resetParams() {
		urlToParse = "";
		urlString = "";
	}

	public TabFragmentManager getTabFragmentManager() {

		// The cast requires the activity given to the constructor to be a BaseTabActivity,
		// otherwise it throws ClassCastException.
		if (mContext != null)
			return ((BaseTabActivity) mContext).getTabFragmentManager();
		else
			return null;
	}

	private boolean isConnected() {

		// Shows the service-off dialog as a side effect when there is no connection.
		if (!CommonUtils.isConnected(mContext)) {
			CommonUtils.showServiceOffDialog(mContext);
			return false;
		}

		return true;
	}

	private boolean hasBeenLogin() {
		boolean hasBeenLogin = PreferenceManager.IS_USER_LOGGED_IN
				.getBooleanValue(mContext);
		return hasBeenLogin;
	}

	private boolean hasPreferredRestaurant() {
		boolean hasPreferredRest = PreferenceManager.IS_HAVE_RESTAURANT
				.getBooleanValue(mContext);
		return hasPreferredRest;
	}

	private String getUrlToParse(String url) {
		String urlString="";

		// Null or empty input yields ""; otherwise the whole URL is lower-cased, e.g.
		// "/GiftCard/Balance" becomes "/giftcard/balance", which makes every later match and query
		// key lookup case-insensitive.
		if (url == null || "".equalsIgnoreCase(url))
			return "";

		urlString = url.toLowerCase();

		return urlString;
	}

	private List<String> getUrlParams(String url, List<String> paramsKey) {

		// Passes both the current raw URL and defaultUrl to CommonUtils along with the requested
		// keys.
		return CommonUtils.getUrlParams(url, paramsKey, urlString, this.defaultUrl);

	}

	public void parseDataUrlString(String url) {

		resetParams();
		this.urlString = url;
		urlToParse = getUrlToParse(url);

		// Scheme checks come first so mail and phone links are never caught by the path tests
		// below.
		if (urlToParse.toString().startsWith("mailto:")) {
			mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(urlToParse)));
		} else if (urlToParse.toString().startsWith("tel:")) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlToParse));
			mContext.startActivity(callIntent);
		} else if (urlToParse.contains("locations")
				|| urlToParse.contains("/restaurants")) {
			getTabFragmentManager().clearAllStackExceptHome();
			getTabFragmentManager().selectTab(OGTabId.FIND, true);
		} else if (urlToParse.contains("/eclub")) {
			getTabFragmentManager().addFragmentInCurrentTab(
					(EClubFragment) Fragment.instantiate(mContext,
							EClubFragment.class.getName()));
		} else if (urlToParse.contains("/giftCard/balance".toLowerCase())
				|| urlToParse.contains("/giftCard/purchase".toLowerCase())
				|| urlToParse.contains("/giftCard/status".toLowerCase())
				|| urlToParse.contains("/giftCard".toLowerCase())
				|| urlToParse.contains("/eGiftCard".toLowerCase())) {
			getTabFragmentManager().addFragmentInCurrentTab(
					(GiftCardFragment) Fragment.instantiate(mContext,
							GiftCardFragment.class.getName()));
		} else if (urlToParse.contains("/delivery")) {
			defaultParseUrl();
		} else if (urlToParse.contains("specials%2f")) {
			defaultParseSpecialNewsUrl();
		} else if (urlToParse.contains("specials")) {
			goToWebViewPage();
		} else if (urlToParse.contains("/faq")) {
			// WebViewFragment receives the page key under "SELECTED"; the next two branches differ
			// only in that value.
			Bundle params = new Bundle();
			params.putString("SELECTED", "FAQs");
			getTabFragmentManager().addFragmentInCurrentTab(
					(WebViewFragment) Fragment.instantiate(mContext,
							WebViewFragment.class.getName(), params));

		} else if (urlToParse.contains("/privacy-policy")) {
			Bundle params = new Bundle();
			params.putString("SELECTED", "PrivacyPolicy");
			getTabFragmentManager().addFragmentInCurrentTab(
					(WebViewFragment) Fragment.instantiate(mContext,
							WebViewFragment.class.getName(), params));

		} else if (urlToParse.contains("/legal-notice")) {
			Bundle params = new Bundle();
			params.putString("SELECTED", "LegalNotices");
			getTabFragmentManager().addFragmentInCurrentTab(
					(WebViewFragment) Fragment.instantiate(mContext,
							WebViewFragment.class.getName(), params));

		} else if (urlToParse.contains("/profile/update")
				|| urlToParse.contains("/login")) {

			// A /login link for a user who is already logged in opens profile editing instead of
			// the login screen.
			if (hasBeenLogin()) {
				getTabFragmentManager().addFragmentInCurrentTab(
						(EditProfileInformationsFragment) Fragment
								.instantiate(mContext,
										EditProfileInformationsFragment.class
												.getName()));
			} else {
				getTabFragmentManager().addFragmentInCurrentTab(
						(LoginFragment) Fragment.instantiate(mContext,
								LoginFragment.class.getName()));
			}

		} else if (urlToParse.contains("/menu-listing")
				|| urlToParse.contains("/ordertogo")) {
			parseCategoryUrl();
		} else if (urlToParse.contains("menu")) {
			parseMenuUrl();
		} else {
			defaultParseUrl();
		}

	}

	private void parseCategoryUrl() {
		Uri uri = Uri.parse(urlToParse);
		// Query keys are read in lower case because urlToParse was lower-cased; with catid=12 and
		// subcatid=7 the id becomes "12:7".
		String categoryId = uri.getQueryParameter("catid");
		String subCategorysId = uri.getQueryParameter("subcatid");

		if (!TextUtils.isEmpty(subCategorysId)) {
			categoryId = categoryId + ":" + subCategorysId;
		}

		// The deep-link flags and category id are stored on the application before selectTab runs.
		OliveGardenApplication.getInstance().setDeeplink(true);
		OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(
				categoryId);
		OliveGardenApplication.getInstance().setReorderTabSelected(false);
		Fragment fragment = (getTabFragmentManager()
				.getFragmentInTab(OGTabId.ORDER));
		// The ORDER tab is reloaded unless its current fragment is already a MenuCategoryFragment,
		// in which case selectTab is told not to reload.
		boolean isReloadCurrentTab = true;
		boolean isCategorySelected = (fragment != null);
		if (isCategorySelected) {
			isReloadCurrentTab = !(fragment instanceof MenuCategoryFragment);
		}
		getTabFragmentManager().selectTab(OGTabId.ORDER,
				isReloadCurrentTab);
	}

	private void parseMenuUrl() {
		// Nothing happens without a preferred restaurant, without "/menu/" in the URL, or when no
		// product id is found.
		if (hasPreferredRestaurant()) {
			Bundle params = new Bundle();

			if (urlToParse.contains("/menu/")) {
				String prodId = parseMenuId(urlToParse);
				if (!TextUtils.isEmpty(prodId)) {
					String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID
							.getStringValue(mContext);
					params.putString("keys.KEY_MENU_ID", prodId);
					params.putString("keys.KEY_RESTAURANT_ID",
							restaurantId);
					getTabFragmentManager().addFragmentInCurrentTab(
							(MenuItemDetailsFragment) Fragment.instantiate(
									mContext,
									MenuItemDetailsFragment.class.getName(),
									params));
				}
			}

		}
	}

	private void goToWebViewPage() {

		Bundle params = new Bundle();
		// Pushes SpecialNewsFragment with an empty argument bundle.
		getTabFragmentManager().addFragmentInCurrentTab(
				(SpecialNewsFragment) Fragment.instantiate(mContext,
						SpecialNewsFragment.class.getName(), params));
	}

	private void defaultParseSpecialNewsUrl() {

		Bundle param = new Bundle();
		String offerString= parseSpecialDetails(urlToParse);

		// When no offer is found the detail fragment is pushed with an empty bundle.
		if (!TextUtils.isEmpty(offerString)) {
			param.putString("offer",
					offerString);
			// The title is derived from the dash-separated slug by CommonUtils.
			param.putString("offerTitle",
					CommonUtils.convertDashSeparatedStringToWord(offerString));
		}
		getTabFragmentManager().addFragmentInCurrentTab(
				(SpecialNewsDetailFragment) Fragment.instantiate(mContext,
						SpecialNewsDetailFragment.class.getName(), param));
	}

	// The url passed in is already lower-cased, so the query key is matched in lower case
	private String parseMenuId(String url){
		String menuId="";
		// A "prodid" query parameter wins; otherwise the last path segment is used, e.g.
		// "/menu/pasta/123" gives "123".
		if(url.contains("prodID".toLowerCase())){
			Uri uri = Uri.parse(url);
			menuId= uri.getQueryParameter("prodID".toLowerCase());
		}else{
			menuId=getLastPathSegment(url);
		}
		return menuId;
	}

	private String parseSpecialDetails(String url){
		String spId="";
		// getQueryParameter decodes the value, so "contentname=specials%2fsummer-deals" yields
		// "specials/summer-deals" and the second piece, "summer-deals", is returned; a value with
		// no "/" returns "".
		if(url.contains("contentName".toLowerCase())){
			Uri uri = Uri.parse(url);
			String temp= uri.getQueryParameter("contentName".toLowerCase());

			if (!CommonUtils.isEmptyTextOrNull(temp)) {
				String arr[] = temp.split("/");

				if (arr.length > 1) {
					spId = arr[1];
				}
				return spId;
			}
		}
		// A missing or empty contentname value falls back to the last path segment.
		spId=getLastPathSegment(url);
		return spId;
	}


	private String getLastPathSegment(String url){
		String lastSegment;
		Uri uri = Uri.parse(url);
		// Uri.getLastPathSegment returns null when the URL has no path; callers test the result
		// with TextUtils.isEmpty, which accepts null.
		lastSegment = uri.getLastPathSegment();

		return lastSegment;
	}

	private void defaultParseUrl() {

		// Uses the original-case urlString rather than urlToParse, so paths and query values keep
		// their case.
		String url = AEPUtils.appendToURL(urlString);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// setPackage limits the intent to Chrome; if it cannot be started, startActivity throws,
		// and the catch logs the error without opening the link.
		myIntent.setPackage("com.android.chrome");
		try{
			if(mContext != null){
				mContext.startActivity(myIntent);
			}

		}catch(Exception e){
			LOG.e(TAG , "Error: ",e);
		}
	}

}
