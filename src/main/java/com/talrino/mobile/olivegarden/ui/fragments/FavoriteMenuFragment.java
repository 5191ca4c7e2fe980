/*
 * Shows a signed-in user's saved favorite menu items in a grid, or a prompt panel for guests and
 * for users without favorites, and lets the user open or delete a favorite. Each time the tab
 * resumes, onTabResumed re-reads the login flag, picks one of three layouts through setPageView
 * and reloads the restaurant detail that the browse button depends on. Tapping a grid cell fetches
 * that item's details; a greyed-out or failed item leads to a dialog whose remove button calls
 * unFavoriteMenu, which builds a delete request for callServiceUnFavoriteMenu. A successful delete
 * stores the returned profile JSON in preferences and removes the cell from the adapter, switching
 * to the empty layout when no cells remain.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.adapters.MenuGridViewAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the click listener for the three prompt buttons and as the item-click listener for the
 * grid, and is also handed to the grid adapter through setFavoritFragment.
 */
public class FavoriteMenuFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "FAVORITE_MENU" argument, then replaced by the profile parsed from each
     * successful delete response.
     */
    private UserProfileModel userProfileModel;
    private String TAG = "FavoriteMenuFragment";
    private View rootView = null;
    private LinearLayout favoriteView;
    private LinearLayout noFavoriteView;
    private GridView favoriteGridView;
    private LinearLayout browseMenuButton;
    private LinearLayout signInButton;
    private LinearLayout createAccountButton;
    private LinearLayout rootLayout;
    private TextView favInfo;
    private TextView favSubInfo;
    private LinearLayout guestButtonLayout;
    /**
     * Snapshot taken from getFavoriteMenuList in setFavoriteMenu and refreshed after each delete.
     */
    private List<UserInfoFavoriteMenu> favoriteMenuListUser;
    /**
     * Starts empty in onCreate; setFavoriteMenu uses it only when the user favorites list is
     * empty.
     */
    private List<MenuItem> favoritesMenu;
    private MenuGridViewAdapter mAdapter;
    private MenuService mMenuService;
    /**
     * Defaults to false and is set from the stored login flag on every tab resume, before
     * setPageView reads it.
     */
    private Boolean isLogin = false;
    /**
     * Stays null until the first onTabResumed; while it is null, handleFranchiseLocation does
     * nothing, so the browse button has no effect.
     */
    private RestaurantDetail mRestaurantDetail;
    private String mRestaurantId;
    /**
     * The fragment's own arguments object; goToMenuFragment writes the restaurant id into it.
     */
    private Bundle bundle;
    private boolean isFromMyAccount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per fragment instance, so this list is not reset when the view is
        // inflated again.
        favoritesMenu = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are optional; without them the profile model stays null and isFromMyAccount
        // keeps its false default.
        bundle = getArguments();
        if (bundle != null) {
            userProfileModel = (UserProfileModel) bundle.getSerializable("FAVORITE_MENU");
            isFromMyAccount = bundle.getBoolean("FROM_MY_ACCOUNT");
        }
        rootView = inflater.inflate(R.layout.fragment_favorite_menu, container, false);
        rootLayout = rootView.findViewById(R.id.root_layout);
        favoriteGridView = rootView.findViewById(R.id.gridViewFavorites);
        favoriteView = rootView.findViewById(R.id.favorite_layout);
        noFavoriteView = rootView.findViewById(R.id.no_favorite_layout);
        favInfo = rootView.findViewById(R.id.fav_info_text);
        favSubInfo = rootView.findViewById(R.id.fav_sub_info_text);
        browseMenuButton = rootView.findViewById(R.id.browse_menu_button);
        guestButtonLayout = rootView.findViewById(R.id.guest_button_content);
        createAccountButton = rootView.findViewById(R.id.create_button);
        signInButton = rootView.findViewById(R.id.sign_in_button);
        // Read once per view creation and reused for item detail requests and for menu navigation,
        // so a restaurant change in preferences is seen only after the view is inflated again.
        mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        mMenuService = MenuService.getInstance();
        // Only the three buttons are wired here; the grid's item listener is attached later in
        // setFavoriteMenu, once there is a list to show.
        setListener();

        // The analytics page state is sent on each view inflation, not on each tab resume.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "my account|favorites", "my account");
        return rootView;
    }

    /**
     * Any user who is not logged in gets the guest view, whatever the list holds; a logged-in user
     * gets the grid when the list is non-empty and the empty-favorites view when it is null or
     * empty. For example, logged in with zero favorites leads to setLoginUserWithoutFavoriteView.
     */
    private void setPageView() {
        List<UserInfoFavoriteMenu> favoriteMenuList = getFavoriteMenuList();
        if (isLogin) {
            if (favoriteMenuList != null && favoriteMenuList.size() > 0) {
                setFavoriteMenu();
            } else {
                setLoginUserWithoutFavoriteView();
            }
        } else {
            setGuestUserView();
        }
    }

    /**
     * Shows the browse button and hides the sign-in and create-account buttons; it uses the same
     * background as the guest view but its own pair of strings.
     */
    private void setLoginUserWithoutFavoriteView() {
        noFavoriteView.setVisibility(View.VISIBLE);
        browseMenuButton.setVisibility(View.VISIBLE);
        favoriteView.setVisibility(View.GONE);
        guestButtonLayout.setVisibility(View.GONE);
        // set background
        rootLayout.setBackgroundResource(R.drawable.bg_favorites);
        // set text
        favInfo.setText(getResources().getString(R.string.favorite_guest_text));
        favSubInfo.setText(getResources().getString(R.string.favorite_guest_text_info));
    }

    /**
     * The reverse of the empty-favorites view: the sign-in and create-account buttons are shown
     * and the browse button is hidden.
     */
    private void setGuestUserView() {
        noFavoriteView.setVisibility(View.VISIBLE);
        guestButtonLayout.setVisibility(View.VISIBLE);
        browseMenuButton.setVisibility(View.GONE);
        favoriteView.setVisibility(View.GONE);
        // set background
        rootLayout.setBackgroundResource(R.drawable.bg_favorites);
        // set text
        favInfo.setText(getResources().getString(R.string.info_fav_text));
        favSubInfo.setText(getResources().getString(R.string.sub_info_fav_text));
    }

    private void setListener() {
        browseMenuButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }

    /**
     * Replaces the panel background with plain white and fills the grid. The user favorites list
     * takes priority, and the MenuItem list is used only when that list is empty; the boolean
     * passed to the adapter matches which of the two lists it receives.
     */
    private void setFavoriteMenu() {
        favoriteView.setVisibility(View.VISIBLE);
        noFavoriteView.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        favoriteMenuListUser = getFavoriteMenuList();
        if (favoriteMenuListUser.size() > 0) {
            mAdapter = new MenuGridViewAdapter(getActivity(), null, favoriteMenuListUser, true);
        } else if (favoritesMenu.size() > 0) {
            mAdapter = new MenuGridViewAdapter(getActivity(), favoritesMenu, null, false);
        }
        mAdapter.setFavoritFragment(this);
        favoriteGridView.setAdapter(mAdapter);
        favoriteGridView.setOnItemClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Clears the application-wide flag that onClick sets before opening login or account
        // creation, so the flag is false again whenever this tab comes back.
        OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(false);
        // Login state is re-read on every resume because sign-in happens in another fragment
        // pushed onto this tab; the layout is then rebuilt from it.
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        setHeaderContent(true, getResources().getString(R.string.favorite_menu_page_title), true, false);
        setCartLayout(true);
        setPageView();
        // Parsed from the stored hierarchical restaurant JSON after setPageView, so it affects
        // only later button taps and not the choice of layout.
        mRestaurantDetail = CommonUtils.convertJsonToClass(CommonUtils.getHierarchicalRestaurant(getActivity()), RestaurantDetail.class);
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }
        switch (view.getId()) {
            case R.id.browse_menu_button:
                handleFranchiseLocation();
                break;

            case R.id.create_button:
                // The flag is set before the account fragment is pushed into the current tab;
                // onTabResumed resets it when this tab resumes.
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(true);
                CreateAccountFragment createAccountFragment = (CreateAccountFragment) Fragment.instantiate(getActivity(), CreateAccountFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab(createAccountFragment);
                break;
            case R.id.sign_in_button:
                OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(true);
                LoginFragment loginFragment = (LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
                break;
        }

    }

    /**
     * Without a static menu link: the menu opens when view-menu and to-go are both enabled; when
     * to-go is off, a popup with the phone number appears for in-restaurant to-go, otherwise a
     * not-available dialog. With a link, the URL opens in an external app. Example: empty link,
     * view-menu false, to-go true matches no branch, so the tap does nothing.
     */
    private void handleFranchiseLocation() {
        if (null != mRestaurantDetail) {
            if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getRestStaticMenuLink())) {
                if (mRestaurantDetail.isEnableViewMenu() && mRestaurantDetail.isOrderToGo()) {
                    //Navigates to Menu page
                    goToMenuFragment();
                } else if (!mRestaurantDetail.isOrderToGo()) {
                    if (mRestaurantDetail.isInRestaurantTogo()) {
                        //Shows the popup with store number
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, mRestaurantDetail.getPhoneNumber());
                    } else {
                        //Opens Not Available to go popup
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                                getResources().getString(R.string.currently_not_available_to_go_message));
                    }
                }
            } else {
                String url = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getStaticMenuUrl(mRestaurantDetail.getRestStaticMenuLink());
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity returns null when no installed app can handle the URL, and the
                // tap then does nothing instead of throwing ActivityNotFoundException from
                // startActivity.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds a nested request: profile with user id, holding user info with stored email, fixed
     * concept code, fixed locale and stored name, holding a favorite entry that copies the id and
     * gift list id with action "delete". The parameter shares its type's name, so
     * UserInfoFavoriteMenu.getId() here calls the argument's instance method. position passes
     * through unchanged and identifies the grid cell.
     */
    public void unFavoriteMenu(int position, UserInfoFavoriteMenu UserInfoFavoriteMenu) {
        ProfileForFavMenu profileForFavMenu = new ProfileForFavMenu();
        profileForFavMenu.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        UserInfoForFavMenu userInfoForFavMenu = new UserInfoForFavMenu();
        userInfoForFavMenu.setEmail(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getEmail(getActivity()));
        userInfoForFavMenu.setConceptCode("OG");
        userInfoForFavMenu.setLocale("en_US");
        NameModel name = new NameModel();
        String firstName = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUserFirstName(getActivity());
        String lastName = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUserLastName(getActivity());

        name.setFirstName(firstName);
        name.setLastname(lastName);

        UserInfoFavoriteMenu mUserInfoForFavMenu = new UserInfoFavoriteMenu();
        mUserInfoForFavMenu.setId(UserInfoFavoriteMenu.getId());
        mUserInfoForFavMenu.setAction("delete");
        mUserInfoForFavMenu.setGiftListId(UserInfoFavoriteMenu.getGiftListId());

        userInfoForFavMenu.setName(name);
        userInfoForFavMenu.setFavoriteMenu(mUserInfoForFavMenu);
        profileForFavMenu.setUserInfo(userInfoForFavMenu);

        callServiceUnFavoriteMenu(position, profileForFavMenu);
    }


    private void callServiceUnFavoriteMenu(final int position, ProfileForFavMenu profileForFavMenu) {
        // Every outcome below dismisses this progress dialog: success, non-success response,
        // network failure and a synchronous BaseException.
        showLoadingProgressDialog(getActivity());

        try {
            ProfileService.getInstance().deleteFavoriteMenu(getActivity(), profileForFavMenu, new RetrofitCallBack<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        dismissProgressDialog();
                        JSONObject jsonObject = null;
                        // The body is first parsed as plain JSON; on JSONException it is passed
                        // through decryptMessage and parsed again. Other exceptions are logged and
                        // show the service-off dialog.
                        try {
                            jsonObject = new JSONObject(response.body());
                            dismissProgressDialog();
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            try {
                                jsonObject = new JSONObject(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.decryptMessage(response.body(), getActivity()));
                            } catch (Exception e2) {
                                LOG.e(TAG, "Error: ", e2);
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getActivity());
                        }
                        // When neither parse produced an object, the stored profile and the grid
                        // are left untouched.
                        if (null == jsonObject) {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getActivity());
                            return;
                        }

                        // The saved profile is replaced by the response JSON and the model is
                        // parsed again from it before favoriteMenuListUser is refreshed.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                        userProfileModel = CommonUtils.convertJsonToClass(jsonObject.toString(), UserProfileModel.class);
                        favoriteMenuListUser = getFavoriteMenuList();
                        // The bounds check skips removal for a position past the end. Example:
                        // with 3 cells, deleting position 1 leaves a count of 2; a stale position
                        // 3 would be ignored.
                        if (mAdapter.getCount() > position) {
                            mAdapter.removeFavMenu(position);
                            mAdapter.notifyDataSetChanged();
                        }

                        // When the last cell is removed (count 0), the empty-favorites layout
                        // replaces the grid.
                        if (mAdapter.getCount() == 0) {
                            setLoginUserWithoutFavoriteView();
                        }

                    } else {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
        // The cast requires the grid's adapter to have been built from the user favorites list.
        final UserInfoFavoriteMenu menuItem = (UserInfoFavoriteMenu) parent.getItemAtPosition(position);
        try {
            showLoadingProgressDialog(getContext());
            mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuItem.getMenuId(), new RetrofitCallBack<MenuDetails>() {
                @Override
                public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {

                    dismissProgressDialog();
                    MenuDetails menuDetails = response.body();
                    // Details open only when a body arrived with no error and the item is not
                    // greyed out. A missing body, an error or a greyed-out item all lead to the
                    // same dialog, which offers to remove the favorite.
                    if (menuDetails != null && menuDetails.getError() == null) {
                        if (!menuDetails.isGreyOut()) {
                            Bundle bundle = new Bundle();
                            // The keys are literal strings, so the details fragment must read
                            // exactly "keys.KEY_RESTAURANT_ID" and "keys.KEY_MENU_ID".
                            bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
                            bundle.putString("keys.KEY_MENU_ID", menuItem.getMenuId());
                            MenuItemDetailsFragment menuItemDetailsFragment = (MenuItemDetailsFragment) Fragment.instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
                            // Registering this fragment as target with SHOW_TOAST_ADDED_CODE links
                            // the details screen to the request-code check in onActivityResult.
                            menuItemDetailsFragment.setTargetFragment(FavoriteMenuFragment.this, Constants.SHOW_TOAST_ADDED_CODE);
                            getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
                        } else {
                            showMenuUnavailableAlert(getResources().getString(R.string.favorite_unavailable_title),
                                    getResources().getString(R.string.favorite_unavailable_label),position,menuItem);
                        }
                    } else {
                        showMenuUnavailableAlert(getResources().getString(R.string.favorite_unavailable_title),
                                getResources().getString(R.string.favorite_unavailable_label),position,menuItem);
                    }
                }

                @Override
                public void onFailure(Call<MenuDetails> call, Throwable t) {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled; resultCode and data are not examined, so any result
        // carrying this code shows the added-to-cart content.
        if (requestCode == Constants.SHOW_TOAST_ADDED_CODE) {
            showAddedChartContent();
        }
    }

    /**
     * Without arguments, only the switch to the order tab's menu category happens; otherwise the
     * restaurant id is added to the arguments first.
     */
    private void goToMenuFragment() {
        if (bundle != null) {
            bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        }
        selectOrderTabMenuCategory();
    }


    /**
     * Shows unavailable menu Alert
     */
    private void showMenuUnavailableAlert(String title, String message, int position, UserInfoFavoriteMenu menuItem) {
        // A modal analytics event is sent each time this dialog is built, before it is shown.
        HashMap<String, Object> params;
        params = new HashMap<>();
        params.put("talrino.og.modal.modalname", "Our Apologies");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Modal Tracking", params);

        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        // The positive button keeps the favorite and the negative button removes it.
        dialog.createDialog(title, message,
                getResources().getString(R.string.keep), getResources().getString(R.string.remove));
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the delete starts, and the delete then shows its own
                // progress dialog for the same position and item.
                dialog.dismiss();
                unFavoriteMenu(position, menuItem);
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
