/*
 * Sends add-favorite and delete-favorite requests for menu items through ProfileService, using a
 * profile payload built from the stored user ID, email and name. The public overloads differ only
 * in their input: Context-based calls catch BaseException and log it. The fragment-based delete
 * first looks up the matching favorite entry, to get its ID and gift list ID. Each request ends in
 * a RetrofitCallBack built here. It parses the response body as JSON, and decrypts the body first
 * if it is not plain JSON. It saves the JSON as the stored user profile, then reports success or
 * failure through the Callback interface.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public final class FavoriteNetworkUtils {

    private static final String TAG = "FavoriteNetworkUtils";

    /**
     * Action values written into the favorite payload, which tell the service which operation the
     * request is for.
     */
    private static final String ORDER_ACTION_TYPE_ADD = "add";
    private static final String ORDER_ACTION_TYPE_DELETE = "delete";

    private FavoriteNetworkUtils() {

    }

    /**
     * Add favorite
     *
     * @param context:                   Context of the request
     * @param menuId:                    Menu id
     * @param favoriteRetrofitCallBack : Callback of Retrofit for favorite request
     */
    public static void addFavorite(Context context, final String menuId, final RetrofitCallBack<String> favoriteRetrofitCallBack) throws BaseException {
        favorite(context, true, menuId, null, favoriteRetrofitCallBack);
    }

    /**
     * Delete favorite
     *
     * @param context:                   Context of the request
     * @param menuId:                    Menu id
     * @param giftListId:                gift ID of this menu
     * @param favoriteRetrofitCallBack : Callback of Retrofit for favorite request
     */
    public static void deleteFavorite(Context context, final String menuId, final String giftListId, final RetrofitCallBack<String> favoriteRetrofitCallBack) throws BaseException {
        favorite(context, false, menuId, giftListId,
                favoriteRetrofitCallBack);
    }

    /**
     * Builds the same payload for both operations: user ID, email, fixed concept code and locale,
     * name, and the menu ID as the favorite's ID. Only a delete also carries the gift list ID. The
     * flag then selects both the action value and the ProfileService method that is called.
     */
    private static void favorite(Context context, final boolean doFavorite, final String menuId, final String giftListId, final RetrofitCallBack<String> favoriteRetrofitCallBack) throws BaseException {

        ProfileForFavMenu profileForFavMenu = new ProfileForFavMenu();
        profileForFavMenu.setUserId(PreferenceManager.PREF_USERID.getStringValue(context));
        UserInfoForFavMenu userInfoForFavMenu = new UserInfoForFavMenu();
        userInfoForFavMenu.setEmail(CommonUtils.getEmail(context));
        userInfoForFavMenu.setConceptCode("OG");
        userInfoForFavMenu.setLocale("en_US");
        NameModel nameModel = new NameModel();
        final String firstName = CommonUtils.getUserFirstName(context);
        final String lastName = CommonUtils.getUserLastName(context);
        nameModel.setFirstName(firstName);
        nameModel.setLastname(lastName);
        UserInfoFavoriteMenu userInfoFavoriteMenu = new UserInfoFavoriteMenu();
        userInfoForFavMenu.setName(nameModel);
        userInfoForFavMenu.setFavoriteMenu(userInfoFavoriteMenu);
        profileForFavMenu.setUserInfo(userInfoForFavMenu);
        userInfoFavoriteMenu.setId(menuId);

        if (doFavorite) {
            userInfoFavoriteMenu.setAction(ORDER_ACTION_TYPE_ADD);
            ProfileService.getInstance().addFavoriteMenu(context, profileForFavMenu, favoriteRetrofitCallBack);
        } else {
            userInfoFavoriteMenu.setGiftListId(giftListId);
            userInfoFavoriteMenu.setAction(ORDER_ACTION_TYPE_DELETE);
            ProfileService.getInstance().deleteFavoriteMenu(context, profileForFavMenu, favoriteRetrofitCallBack);
        }
    }

    /**
     * Wraps the callback in a RetrofitCallBack flagged as an add. If a BaseException is thrown, it
     * is only logged and the callback is never called.
     */
    public static void addFavorite(Context context, final String menuId, final Callback callback) {
        try {
            FavoriteNetworkUtils.addFavorite(context, menuId, FavoriteNetworkUtils.getFavoriteRetrofitCallBack(menuId, true, context, callback));
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Same as the add overload, except the request is flagged as a delete and carries the gift ID.
     */
    public static void deleteFavorite(Context context, final String menuId, final String giftID, final Callback callback) {
        try {
            FavoriteNetworkUtils.deleteFavorite(context, menuId, giftID, FavoriteNetworkUtils.getFavoriteRetrofitCallBack(menuId, false, context, callback));
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    public static void addFavorite(OGBaseTabFragment ogBaseTabFragment, final String menuId, final Callback callback) {
        FavoriteNetworkUtils.addFavorite(ogBaseTabFragment.getContext(), menuId, callback);
    }

    /**
     * If the fragment's list has no entry for this menu ID, no request is sent and the callback is
     * never called. The request uses the entry's own ID and gift list ID, while the callback still
     * reports the menuId passed in.
     */
    public static void deleteFavorite(OGBaseTabFragment ogBaseTabFragment, final String menuId, final Callback callback) {
        try {
            final UserInfoFavoriteMenu userInfoFavoriteMenu = getUserInfoFavoriteMenu(ogBaseTabFragment, menuId);
            if (userInfoFavoriteMenu != null) {
                FavoriteNetworkUtils.deleteFavorite(ogBaseTabFragment.getContext(), userInfoFavoriteMenu.getId(), userInfoFavoriteMenu.getGiftListId(), FavoriteNetworkUtils.getFavoriteRetrofitCallBack(menuId, false, ogBaseTabFragment.getContext(), callback));
            }
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }


    /**
     * Returns the first entry whose menu ID matches, or null when the list is null or has no
     * match.
     */
    private static UserInfoFavoriteMenu getUserInfoFavoriteMenu(OGBaseTabFragment ogBaseTabFragment, final String menuId) {
        final List<UserInfoFavoriteMenu> list = ogBaseTabFragment.getFavoriteMenuList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (menuId.equals(list.get(i).getMenuId())) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds a response handler that reports the given menuId and the add/delete flag back to the
     * caller.
     */
    private static RetrofitCallBack<String> getFavoriteRetrofitCallBack(final String menuId, final boolean isFavorite, Context context, final Callback callback) {
        // The callback keeps the application context, not the passed one, so it holds no reference
        // to a shorter-lived context.
        final Context applicationContext = context.getApplicationContext();
        return new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        // A body that is not valid JSON is first treated as encrypted and
                        // decrypted. Only when that also fails does jsonObject stay null, which
                        // the check below reports as a failure.
                        jsonObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        // Do decrypt
                        try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), applicationContext));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        callback.onFavoriteFailed(menuId, isFavorite, e);
                        return;
                    }
                    if (jsonObject == null) {
                        callback.onFavoriteFailed(menuId, isFavorite, new NullPointerException("Response json object null"));
                        return;
                    }
                    final String result = jsonObject.toString();
                    // The profile is saved before the callback runs, so code inside
                    // onFavoriteSuccess already sees the updated stored profile.
                    PreferenceManager.USER_PROFILE.setStringValue(applicationContext, result);
                    callback.onFavoriteSuccess(menuId, isFavorite, result);
                } else {
                    // Any unsuccessful HTTP status is reported as a plain "Response failed"
                    // exception, without the body.
                    callback.onFavoriteFailed(menuId, isFavorite, new Exception("Response failed"));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFavoriteFailed(menuId, isFavorite, t);
            }
        };
    }

    /**
     * isFavorite is true for an add and false for a delete. result is the response re-serialized
     * as JSON.
     */
    public interface Callback {

        void onFavoriteSuccess(final String menuId, final boolean isFavorite, final String result);

        void onFavoriteFailed(final String menuId, final boolean isFavorite, final Throwable throwable);

    }
}
