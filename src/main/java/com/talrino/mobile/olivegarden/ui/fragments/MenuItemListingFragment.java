/*
 * Shows the menu items of one subcategory in a grid, opens an item's details on tap, removes
 * favorites through the profile service and marks "you might like" recommendations with a ribbon
 * and tooltip. onCreate reads the restaurant, subcategory and menu from the arguments.
 * onCreateView binds a grid adapter, and onViewCreated then loads recommendation ids from a
 * per-subcategory cache or from the recommendation service. Each onTabResumed reloads the saved
 * profile, rebuilds the adapter with the current favorites and sends page analytics. The
 * youMightLikeMenuIds list is shared by the adapter setup, click tracking and the recommendation
 * callback.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeRibbonClickListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnYouMightLikeTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.view.YouMightLikeTooltip;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.MenuGridViewAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This the fragment which show the Menu item list
 *
 */
public class MenuItemListingFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener, OnYouMightLikeRibbonClickListener, OnYouMightLikeTooltipListener {

    /**
     * Log tag passed to LOG.e in the error handlers below.
     */
    private static final String TAG = MenuItemListingFragment.class.getSimpleName();
    /**
     * Restaurant this listing was opened for; onTabResumed compares it with the current
     * restaurant, and onItemClick forwards it to the details screen.
     */
    private String mRestaurantId;
    private String subCategoryId;
    /**
     * Starts as an empty string, so the header gets "" when the subcategory has no name.
     */
    private String title = "";
    /**
     * Rebuilt from scratch on every setTrackStateAnalytic call, so it never keeps text from an
     * earlier resume.
     */
    private String PAGE_MENU;
    private MenuGridViewAdapter mAdapter;
    private GridView gridViewMenu;
    private SubCategory subCategory;
    private UserProfileModel userProfileModel;
    /**
     * Not set before the first onTabResumed, so the adapter built in onCreateView receives null
     * for it.
     */
    private List<UserInfoFavoriteMenu> favoriteMenuListUser;
    private String subCategoryName;
    /**
     * Position of the last item opened from the grid.
     */
    private int selectedMenuPosition;
    /**
     * Item list taken from the subcategory; the same list is passed to every adapter setMenuList
     * builds.
     */
    private List<MenuItem> menu;
    /**
     * Copy of the application's deep-link flag, taken in onCreate just before that flag is
     * cleared.
     */
    private boolean isFromDeepLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Argument keys mix the "keys." and "key." prefixes, and each must match the sender
        // exactly; onItemClick reuses the same strings for the details screen.
        mRestaurantId = args.getString("keys.KEY_RESTAURANT_ID");
        subCategoryId = args.getString("keys.KEY_MENU_SUB_CATEGORY");
        subCategoryName = args.getString("key.KEY_MENU_SUB_CATAGORY_NAME");

        // The subcategory comes from the arguments, so a recreated listing keeps its own. If none is
        // set, menu stays null and setMenuList leaves the grid without an adapter.
        subCategory = (SubCategory) args.getSerializable("keys.KEY_MENU_SUB_CATEGORY_MODEL");

        // Read the flag, then clear it, so only this fragment sees it; a later fragment reads
        // false unless something sets the flag again.
        isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
        OliveGardenApplication.getInstance().setDeeplink(false);

        // Without a subcategory, menu stays null.
        if (subCategory != null) {
            menu = subCategory.getMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_item_listing,
                container, false);
        // Kept in a field because setMenuList, called again from onTabResumed, attaches a new
        // adapter to this grid.
        gridViewMenu = (GridView) view.findViewById(R.id.gridViewMenu);
        // Both scroll callbacks are empty, so scrolling triggers nothing here.
        gridViewMenu.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Binds the adapter while the view is built, so items show before the tab resumes;
        // onTabResumed replaces this adapter.
        setMenuList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so a cached recommendation list can be applied at once to the
        // adapter created there.
        configYouMightLike();
    }

    /**
     * Builds the analytics page name; for example, subCategoryName "Entrees" and subcategory name
     * "Pasta" give "order to go|menu|Entrees|Pasta". An empty subCategoryName gives "order to
     * go|menu|Pasta", and with no names at all it is "order to go|menu|".
     */
    private void setTrackStateAnalytic() {
        String menuType = "";
        if (subCategory != null && subCategory.getName() != null) {
            menuType = subCategory.getName();
        }

        PAGE_MENU = "order to go" + "|menu";
        if (!TextUtils.isEmpty(subCategoryName)) {
            PAGE_MENU += ("|" + (subCategoryName + "|" + menuType));
        } else {
            PAGE_MENU += ("|" + menuType);
        }

        HashMap<String, Object> trackMap = new HashMap<String, Object>();
        trackMap.put("talrino.og.orderToGo.menuType", menuType);
        trackMap.put("talrino.og.orderToGo.menuTypeSubcategory", subCategoryName);
        // Capacity management state is reported as the string "yes" or "no", not as a boolean.
        trackMap.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), PAGE_MENU, "order to go", trackMap);

    }

    /**
     * Builds a new adapter on each call, replacing the old one, then re-registers the
     * recommendation ids and ribbon listener, which a new adapter would otherwise lack. Does
     * nothing when menu is null.
     */
    private void setMenuList() {
        if (menu != null) {
            mAdapter = new MenuGridViewAdapter(getActivity(), menu, favoriteMenuListUser, false);
            gridViewMenu.setAdapter(mAdapter);
            mAdapter.setMenuFragment(this);
            gridViewMenu.setOnItemClickListener(this);
            setupForYouMightLike();
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Guards against a tab resume that arrives while the fragment has no activity or is
        // detached.
        if (getActivity() != null && isAdded()) {
            // The listing belongs to the restaurant it was opened for; if the user has since
            // switched restaurants, leave this screen.
            if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
                getActivity().onBackPressed();
            } else {

                // If getName throws IllegalStateException, the error is logged and title keeps its
                // previous value.
                try {
                    if (subCategory != null && subCategory.getName() != null) {
                        title = subCategory.getName();
                    }
                } catch (IllegalStateException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                setHeaderContent(true, title, true, false);

                // Reloads the profile from preferences on every resume, before the favorites list
                // and the new adapter are built.
                userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
                favoriteMenuListUser = getFavoriteMenuList();


                // Rebuilds the grid with the refreshed favorites, then shows the cart and sends
                // page analytics.
                setMenuList();
                setCartLayout(true);
                setTrackStateAnalytic();

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

        // Takes the item from the adapter by the clicked position.
        MenuItem menuItem = (MenuItem) adapterView.getItemAtPosition(position);
        // Greyed-out items open nothing and only show the apology alert.
        if (!menuItem.isGreyOut()) {
            // The click counts as a recommendation click when the item id is among the current
            // recommendation ids; Predicate.isEqual also compares null ids without throwing.
            boolean clickedFromRecommendation = youMightLikeMenuIds.stream().anyMatch(Predicate.isEqual(menuItem.getId()));
            if (clickedFromRecommendation) {
                trackActionForRecommendationProductOnClick();
            }

            Bundle bundle = new Bundle();
            bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            bundle.putString("keys.KEY_MENU_ID", menuItem.getId());
            bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", subCategoryName);
            bundle.putString("key.KEY_MENU_CATAGORY_NAME", subCategory.getName());
            if (clickedFromRecommendation)
                bundle.putBoolean("FROM_RECOMMENDATION", true);
            selectedMenuPosition = position;
            // The details fragment gets this listing as its target with SHOW_TOAST_ADDED_CODE, so
            // its result comes back to onActivityResult below.
            MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
            fragment.setTargetFragment(this, Constants.SHOW_TOAST_ADDED_CODE);
            // Pushed onto the current tab's stack, so going back returns to this listing.
            getTabFragmentManager().addFragmentInCurrentTab(fragment);
        } else {
            showAlert(getResources().getString(R.string.our_apologies), "", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; resultCode and data are ignored, and any result for
        // this code shows the added-to-cart content.
        if (requestCode == Constants.SHOW_TOAST_ADDED_CODE) {
            showAddedChartContent();
        }
    }

    /**
     * Builds a delete request for one favorite: user id, email, the fixed concept code "OG" and
     * locale "en_US", the user's name, and a favorite entry with only the id, giftListId and
     * action "delete". A null entry or a negative position does nothing.
     */
    public void unFavoriteMenu(final int position, UserInfoFavoriteMenu userInfoFavoriteMenu) {
        if (userInfoFavoriteMenu != null && position >= 0) {
            ProfileForFavMenu profileForFavMenu = new ProfileForFavMenu();
            profileForFavMenu.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

            UserInfoForFavMenu infoForFavMenu = new UserInfoForFavMenu();
            infoForFavMenu.setEmail(CommonUtils.getEmail(getActivity()));
            infoForFavMenu.setConceptCode("OG");
            infoForFavMenu.setLocale("en_US");
            NameModel nameModel = new NameModel();
            String firstName = CommonUtils.getUserFirstName(getActivity());
            String lastName = CommonUtils.getUserLastName(getActivity());
            nameModel.setFirstName(firstName);
            nameModel.setLastname(lastName);
            UserInfoFavoriteMenu userInfoFavoriteMenu2 = new UserInfoFavoriteMenu();
            userInfoFavoriteMenu2.setId(userInfoFavoriteMenu.getId());
            userInfoFavoriteMenu2.setAction("delete");
            userInfoFavoriteMenu2.setGiftListId(userInfoFavoriteMenu.getGiftListId());
            infoForFavMenu.setName(nameModel);
            infoForFavMenu.setFavoriteMenu(userInfoFavoriteMenu2);
            profileForFavMenu.setUserInfo(infoForFavMenu);
            callServiceUnFavoriteMenu(position, profileForFavMenu);
        }
    }

    private void callServiceUnFavoriteMenu(final int position, ProfileForFavMenu profileForFavMenu) {
        // The progress dialog shown here is dismissed on every path: success, error response,
        // failure callback and BaseException.
        showLoadingProgressDialog(getActivity());
        try {
            ProfileService.getInstance().deleteFavoriteMenu(getActivity(), profileForFavMenu, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        JSONObject jsonObject = null;
                        try {
                            // Tries the body as plain JSON first; the decrypted retry runs only
                            // when this parse throws JSONException.
                            jsonObject = new JSONObject(response.body());
                            dismissProgressDialog();
                        } catch (JSONException exp) {
                            LOG.e(TAG, "Error: ", exp);
                            // The body may be encrypted; retry after decrypting it
                            try {
                                jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                            } catch (Exception e) {
                                LOG.e(TAG, "Error: ", e);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            CommonUtils.showServiceOffDialog(getActivity());

                        }

                        // A null object means neither the plain nor the decrypted body parsed, so
                        // the saved profile is left unchanged.
                        if (jsonObject == null) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());

                            return;
                        }
                        // The returned profile replaces the saved one, then the model and the
                        // favorites list are rebuilt from it, in that order.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                        userProfileModel = CommonUtils.convertJsonToClass(jsonObject.toString(), UserProfileModel.class);
                        favoriteMenuListUser = getFavoriteMenuList();

                        // Removes the row only if the position is still inside the adapter's
                        // count; otherwise the grid is left unchanged.
                        if (mAdapter.getCount() > position) {
                            mAdapter.removeFavMenu(position);
                            mAdapter.notifyDataSetChanged();
                        }


                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }


    // region Smart Recommendation
    private final List<String> youMightLikeMenuIds = new ArrayList<>();
    /**
     * Menu id of the ribbon whose tooltip is currently open; null when no tooltip is open.
     */
    private String youMightLikeRibbonClickMenuId;

    /**
     * Recommendations load only when the site config enables them and a subcategory exists.
     */
    private void configYouMightLike() {
        if (RecommendationsSiteConfig.isEnableMenuBrowserSmartRecommendationsThreshold(getContext())
                && subCategory != null) getYouMightLike();
    }

    private void getYouMightLike() {
        try {
            // The cache key is "sr_" plus the subcategory id, e.g. id "42" gives "sr_42"; a
            // non-empty cached list is used without a network call.
            List<RecommendationMenu.Entity> recMenuList =
                    FormatUtils.getMenuListingByCategory(getActivity(), "sr_" + subCategory.getId());
            if (recMenuList != null && recMenuList.size() > 0) {
                onYouMightLike(recMenuList);
            } else {
                // The dialog is dismissed in youMightLikeCallBack on both success and failure.
                showLoadingProgressDialog(getContext());
                String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
                // The configured threshold is sent as the number of recommendations to request.
                int numberOfRecommendations = RecommendationsSiteConfig.getMenuBrowserSmartRecommendationsThreshold(getContext());
                RecommendationMenuPayload payload = new RecommendationMenuPayload();
                payload.setNumberOfRecommendations(numberOfRecommendations);
                payload.setRestaurantId(restaurantId);
                payload.setCategoryName(subCategory.getCategoryName());
                payload.setCategoryId(subCategory.getId());
                SmartRecommendationService.getInstance().getYouMightLike(getContext(), payload, youMightLikeCallBack);
            }
        } catch (BaseException exception) {
            Log.e("ERROR", "an exception was thrown", exception);
            dismissProgressDialog();
        }

    }

    /**
     * Every unsuccessful response, missing body, missing success response or empty result ends in
     * onYouMightLike(null), which clears the ids.
     */
    private final RetrofitCallBack<RecommendationMenu> youMightLikeCallBack = new RetrofitCallBack<RecommendationMenu>() {
        @Override
        public void onResponse(Call<RecommendationMenu> call, retrofit2.Response<RecommendationMenu> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu recommendationMenu = response.body();
                if (recommendationMenu != null) {
                    RecommendationMenu.Response recommended = recommendationMenu.getSuccessResponse();
                    if (recommended != null) {
                        RecommendationMenu.Content contentItem = recommended.getContent();
                        // Only non-empty results are cached, so an empty answer leads to a new
                        // request the next time the view is created.
                        if (contentItem != null && contentItem.getRecEntitiesResults().size() > 0) {
                            String data = CommonUtils.convertClassToJson(recommendationMenu);
                            // Stores the whole response as JSON under the same "sr_" key that
                            // getYouMightLike reads.
                            FormatUtils.setMenuListingMap(getActivity(), "sr_" + subCategory.getId(), data);
                            onYouMightLike(contentItem.getRecEntitiesResults());
                        } else {
                            onYouMightLike(null);
                        }
                    } else {
                        onYouMightLike(null);
                    }
                } else {
                    onYouMightLike(null);
                }
            } else {
                onYouMightLike(null);
            }
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            onYouMightLike(null);
            dismissProgressDialog();
        }
    };

    private void onYouMightLike(final List<RecommendationMenu.Entity> entities) {
        // Cleared before the refill so ids from earlier calls never pile up; on null or empty
        // input the list ends empty and the adapter is not updated again.
        youMightLikeMenuIds.clear();
        if (entities != null && !entities.isEmpty()) {
            for (RecommendationMenu.Entity entity : entities) {
                youMightLikeMenuIds.add(entity.getId());
            }
            setupForYouMightLike();
        }
    }

    private void setupForYouMightLike() {
        // Does nothing before an adapter exists; setMenuList calls this again after creating one.
        if (mAdapter != null) {
            mAdapter.setYouMightLikeMenuIds(youMightLikeMenuIds);
            mAdapter.setOnYouMightLikeRibbonClickListener(MenuItemListingFragment.this);
        }
    }

    @Override
    public void onYouMightLikeRibbonClick(View view, String menuId) {
        // Remembers the clicked ribbon's id so the tooltip's show and close callbacks can report
        // it.
        youMightLikeRibbonClickMenuId = menuId;
        final String listToolTip = RecommendationsSiteConfig.getRecMenuListToolTip(view.getContext());
        // This fragment is set as the tooltip listener, so showing and closing the tooltip call
        // onShowYouMightLikeTooltip and onCloseYouMightLikeTooltip.
        YouMightLikeTooltip.on(view)
                .text(listToolTip).fillColor(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_FILL_COLOR)
                .strokeColor(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_STOKE_COLOR)
                .textColor(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_TEXT_COLOR)
                .textTypeface(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_TEXT_TYPEFACE)
                .textCustomFont("lato_bold")
                .outline(false)
                .closeDelay(SmartRecommendationConstants.YOU_MIGHT_LIKE_TOOLTIP_CLOSE_TIME)
                .listener(MenuItemListingFragment.this)
                .show();
    }

    @Override
    public void onShowYouMightLikeTooltip() {
        if (youMightLikeRibbonClickMenuId != null) {
            trackActionForYouMightLikeModalOnDisplay(youMightLikeRibbonClickMenuId);
        }
    }

    @Override
    public void onCloseYouMightLikeTooltip(boolean auto) {
        // Tracks the close and then resets the id, so a second close callback for the same tooltip
        // does not track again.
        if (youMightLikeRibbonClickMenuId != null) {
            trackActionForYouMightLikeModalOnClose(youMightLikeRibbonClickMenuId);
            youMightLikeRibbonClickMenuId = null;
        }
    }

    private void trackActionForYouMightLikeModalOnDisplay(final String productId) {
        SmartRecommendationAnalytics.trackActionForMenuListingYouMightLikeModalOnDisplay(subCategoryName, subCategory, productId);
    }

    private void trackActionForYouMightLikeModalOnClose(final String productId) {
        SmartRecommendationAnalytics.trackActionForMenuListingYouMightLikeModalOnClose(subCategoryName, subCategory, productId);
    }

    /**
     * Unlike the tooltip events, a recommended item click is reported with the subcategory only,
     * without the product id.
     */
    private void trackActionForRecommendationProductOnClick() {
        SmartRecommendationAnalytics.trackActionForMenuListingRecommendationProductOnClick(subCategoryName, subCategory);
    }
    // endregion

}
