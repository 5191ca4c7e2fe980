/*
 * Shows a paged carousel of today's best-selling menu items taken from the fragment arguments, and
 * marks each one as favorite or not against the user's saved favorites. The adapter reports
 * detail, favorite and close taps through OnTodayBestSellerListener. A detail tap opens the item
 * screen, a location prompt or an external menu link, depending on the stored restaurant detail. A
 * logged-out favorite tap goes to login carrying the item id, and onLoginSuccess resumes the
 * toggle. Favorite changes go through FavoriteNetworkUtils, whose callbacks update the one
 * affected card.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.TodayBestSellerAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnTodayBestSellerListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FavoriteNetworkUtils;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.ui.fragments.TurnOnLocationFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class TodayBestSellerFragment extends OGBaseTabFragment
    implements OnTodayBestSellerListener,
    FavoriteNetworkUtils.Callback {

  private static final String TAG = TodayBestSellerFragment.class.getName();
  /**
   * Argument key for the serialized item list; the class-name prefix keeps it from clashing with
   * other keys in the same bundle.
   */
  private static final String KEY_MENU_ITEMS = TAG + ".KEY_MENU_ITEMS";

  private ViewPager2 viewPager;
  private TabLayout tabLayout;

  private RestaurantDetail restaurantDetail;

  /**
   * Favorite flags on these items are rewritten in place by updateTodayBestSellerMenuItems before
   * the list reaches the adapter.
   */
  private List<TodayBestSellerMenuItem> todayBestSellerMenuItems;
  private TodayBestSellerAdapter adapter;

  @Override
  public void onTabResumed() {
    super.onTabResumed();
    hideFooterMenu();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.sr_today_best_seller_layout, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    viewPager = view.findViewById(R.id.today_best_seller_viewpager);
    tabLayout = view.findViewById(R.id.today_best_seller_tab_layout);

    // Must run before the arguments are read, because updateTodayBestSellerMenuItems pushes the
    // list into the adapter created there.
    initAndSetup();

    // get menu items from bundle
    final Bundle arguments = getArguments();
    if (arguments != null) {
      // Unchecked cast; initiate stores an ArrayList under this key.
      todayBestSellerMenuItems =
          (List<TodayBestSellerMenuItem>) arguments.getSerializable(KEY_MENU_ITEMS);

      // update item state (favorite) and update adapter
      updateTodayBestSellerMenuItems();
    }
  }

  /**
   * Reads no arguments, so it can run before the item list exists; the restaurant detail is loaded
   * only here.
   */
  private void initAndSetup() {
    // setup viewpager
    final boolean isLocationEnabled =
        CommonUtils.isLocationEnabled(getContext()) && isGPSEnabled();
    // Location counts as on only if it is enabled in settings and isGPSEnabled also holds. The
    // flag is fixed when the adapter is built, so a later change does not reach it until the view
    // is recreated.
    adapter = new TodayBestSellerAdapter(this, isLocationEnabled);
    viewPager.setAdapter(adapter);
    // Keeps up to three pages on each side of the current one bound, so neighbouring cards are
    // ready while swiping.
    viewPager.setOffscreenPageLimit(3);

    // disable overscroll effect at the ends
    viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

    // page margins
    CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
    // Inserts the R.dimen.dp30 gap between adjacent pages; the composite allows more transformers
    // to be chained.
    compositePageTransformer.addTransformer(new MarginPageTransformer(
        getContext().getResources().getDimensionPixelSize(R.dimen.dp30)));
    viewPager.setPageTransformer(compositePageTransformer);

    // The empty configure callback leaves each tab's text unset, so the tab row only mirrors the
    // page count and current position.
    new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
    }).attach();

    // read restaurant detail on first loading
    final String restaurantDetailJson =
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getHierarchicalRestaurant(getActivity());
    // onClickDetail branches on whether this is null and whether it has a static menu link.
    restaurantDetail = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToRestaurantDetail(
        getActivity(), restaurantDetailJson);
  }

  /**
   * Cases are checked in order. With a detail and no static link, the item screen opens only if
   * the restaurant enables menu viewing. With no detail, the location prompt opens when location
   * is off; otherwise the item screen opens. With a detail that has a static link, the link opens
   * externally.
   */
  @Override
  public void onClickDetail(@NonNull final TodayBestSellerMenuItem todayBestSellerMenuItem) {
    if (restaurantDetail != null && com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(
        restaurantDetail.getRestStaticMenuLink())) {
      // handle navigate from item detail
      if (restaurantDetail.isEnableViewMenu()) {
        goToProductDetails(todayBestSellerMenuItem.getId());
      }

    } else if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(restaurantDetail)) {
      /* handle navigate from item detail
       * No restaurant detail: ask to turn on location if it is off
       * */
      final boolean isLocationEnabled = CommonUtils.isLocationEnabled(getContext())
          && isGPSEnabled();
      if (!isLocationEnabled) {
        final TurnOnLocationFragment turnOnLocationFragment =
            (TurnOnLocationFragment) TurnOnLocationFragment.instantiate(getContext(),
                TurnOnLocationFragment.class.getName(),
                null);
        getTabFragmentManager().addFragmentInCurrentTab(turnOnLocationFragment);
      } else {
        goToProductDetails(todayBestSellerMenuItem.getId());
      }

    } else {
      /* Handle open external browsers with the static menu link
       * */
      // Any link containing "pdf" anywhere is wrapped in the Google Docs viewer so a browser can
      // render it. The link goes in encoded as the url parameter, with no scheme added.
      String locationLink = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getStaticMenuUrl(
          restaurantDetail.getRestStaticMenuLink());
      final Uri address = Uri.parse(locationLink);
      final Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
      // Starts the intent only if an installed activity can handle it, so with no handler the tap
      // is ignored instead of throwing ActivityNotFoundException.
      if (openLinkIntent.resolveActivity(getActivity().getPackageManager()) != null) {
        startActivity(openLinkIntent);
      }
    }
  }

  /**
   * Logged-in users toggle at once; others go to login with the item id so onLoginSuccess can
   * resume the toggle.
   */
  @Override
  public void onClickFavorite(@NonNull final TodayBestSellerMenuItem todayBestSellerMenuItem) {
    if (isUserLoggedIn()) {
      onFavoriteTodayBestSellerMenuItem(todayBestSellerMenuItem);
    } else {
      goToLogin(todayBestSellerMenuItem.getId());
    }
  }

  @Override
  public void onClickClose() {
    getTabFragmentManager().popFragmentInCurrentTab();
  }

  /**
   * The item id travels under the keys.KEY_TODAY_BEST_SELLER_MENU_ID string key, which the
   * receiving side must read with the same string.
   */
  private void goToLogin(@NonNull final String todayBestSellerMenuItemId) {
    PreferenceManager.CREATE_ACCOUNT_FROM_HOME.setBooleanValue(getActivity(), true);

    final Bundle loginBundle = new Bundle();
    loginBundle.putString("keys.KEY_TODAY_BEST_SELLER_MENU_ID", todayBestSellerMenuItemId);
    // navigate to Login Fragment
    final LoginFragment loginFragment = new LoginFragment();
    loginFragment.setArguments(loginBundle);
    getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
  }

  private void goToProductDetails(@NonNull final String menuId) {
    // The restaurant id comes from preferences, not from restaurantDetail, so this also serves the
    // branch where restaurantDetail is null.
    final String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(
        getActivity());
    final Bundle menuBundle = new Bundle();
    menuBundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
    menuBundle.putString("keys.KEY_MENU_ID", menuId);
    // navigate to menu item detail
    final MenuItemDetailsFragment menuItemDetailsFragment =
        (MenuItemDetailsFragment) MenuItemDetailsFragment.instantiate(
            getActivity(),
            MenuItemDetailsFragment.class.getName(),
            menuBundle);
    getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
  }

  /**
   * Linear scan by menu id; a null favorite list counts as no favorites.
   */
  private boolean isFavorite(@NonNull final String menuId) {
    final List<UserInfoFavoriteMenu> favoriteMenuList = getFavoriteMenuList();
    if (favoriteMenuList != null) {
      for (int i = 0; i < favoriteMenuList.size(); i++) {
        if (menuId.equals(favoriteMenuList.get(i).getMenuId())) {
          return true;
        }
      }
    }
    return false;
  }

  // update favorite, refresh UI
  private void updateTodayBestSellerMenuItems() {
    // Runs on first view creation and again after login, when the favorite list may have changed;
    // the adapter then gets the whole list again.
    for (final TodayBestSellerMenuItem todayBestSellerMenuItem : todayBestSellerMenuItems) {
      todayBestSellerMenuItem.setFavorite(isFavorite(todayBestSellerMenuItem.getId()));
    }
    adapter.updateItems(todayBestSellerMenuItems);
  }

  /**
   * A null id means login did not start from a favorite tap here, so nothing happens. Otherwise
   * flags are refreshed first, so the toggle sees the post-login state: an item already among the
   * favorites is removed, any other is added.
   */
  public void onLoginSuccess(@Nullable final String todayBestSellerMenuItemId) {
    if (todayBestSellerMenuItemId != null) {
      // Login from TodayBestSellerFragment then continue do favorite menu
      updateTodayBestSellerMenuItems();

      // May be null if the adapter holds no item with this id; onFavoriteTodayBestSellerMenuItem
      // then does nothing.
      final TodayBestSellerMenuItem todayBestSellerMenuItem =
          adapter.getTodayBestSellerMenuItem(
              todayBestSellerMenuItemId);
      onFavoriteTodayBestSellerMenuItem(todayBestSellerMenuItem);
    }
  }

  /**
   * Toggles against the item's current flag. The flag itself changes only when onFavoriteSuccess
   * reports back.
   */
  private void onFavoriteTodayBestSellerMenuItem(
      @Nullable final TodayBestSellerMenuItem todayBestSellerMenuItem) {
    if (todayBestSellerMenuItem != null) {
      if (!todayBestSellerMenuItem.isFavorite()) {
        // addFavorite
        addFavorite(todayBestSellerMenuItem.getId());
      } else {
        // deleteFavorite
        deleteFavorite(todayBestSellerMenuItem.getId());
      }
    }
  }

  private void addFavorite(@NonNull final String menuId) {
    // This fragment is both the request context and the Callback that receives the result.
    FavoriteNetworkUtils.addFavorite(this, menuId, this);
  }

  private void deleteFavorite(@NonNull final String menuId) {
    FavoriteNetworkUtils.deleteFavorite(this, menuId, this);
  }

  @Override
  public void onFavoriteSuccess(String menuId, boolean favorite, String result) {
    dismissProgressDialog();

    // Updates only the card with this id, using the state the callback reports rather than
    // flipping locally.
    adapter.updateFavorite(menuId, favorite);
  }

  @Override
  public void onFavoriteFailed(String menuId, boolean favorite, Throwable error) {
    // No adapter update, so the card keeps its previous favorite state after a failed request.
    com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(getContext());
    dismissProgressDialog();
    checkCardAcknowledgement();
  }

  /**
   * The items reach the fragment through the arguments bundle, so they survive re-creation. They
   * are copied into an ArrayList because putSerializable needs a Serializable type. The copy is
   * shallow, so the item objects stay shared with the caller.
   */
  public static TodayBestSellerFragment initiate(final List<TodayBestSellerMenuItem> todayBestSellerMenuItems) {
    TodayBestSellerFragment todayBestSellerFragment = new TodayBestSellerFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable(KEY_MENU_ITEMS, new ArrayList<>(todayBestSellerMenuItems));
    todayBestSellerFragment.setArguments(bundle);

    return todayBestSellerFragment;
  }
}
