/*
 * Shows a swipeable pager of recommended menu items over the shopping cart, built from a list that
 * initiate stores in the arguments and onViewCreated reads back. Adding a simple item puts it
 * straight into the cart and closes the pager. Any other item closes the pager and opens the
 * item's detail screen instead. Every close logs the item on the current page. Closing through the
 * checkout button or after a successful simple add also sets a shopping-cart preference flag, but
 * the detail-screen path closes without setting it. Page indicators appear only when there is more
 * than one item.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.ShoppingCartRecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnShoppingCartRecommendationPopupListener;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartRecommendationFragment extends OGBaseTabFragment implements OnShoppingCartRecommendationPopupListener {

    private static final String TAG = ShoppingCartRecommendationFragment.class.getCanonicalName();
    /**
     * Prefixed with the class name so the key can't clash with other argument keys.
     */
    private static final String KEY_MENU_ITEMS = ShoppingCartRecommendationFragment.class.getName() + ".KEY_MENU_ITEMS";
    private ViewPager2 viewPager;
    private ShoppingCartRecommendationAdapter adapter;
    private TabLayout tabLayout;
    private Button goToCheckoutButton;
    /**
     * Filled only from the arguments. The analytics methods index into it with pager positions,
     * which match the adapter's pages.
     */
    private List<MenuDetails> menuDetails;

    @Override
    public void onTabResumed() {
        // The footer menu is hidden every time this tab resumes.
        super.onTabResumed();
        hideFooterMenu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sr_shopping_cart_recommendation_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager= view.findViewById(R.id.shopping_cart_view_pager);
        tabLayout = view.findViewById(R.id.shopping_cart_tab_layout);
        goToCheckoutButton = view.findViewById(R.id.go_to_checkout_button);
        // Must run before the arguments are read, because it creates the adapter that updateItems
        // needs.
        initAndSetup();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // An unchecked cast that works because initiate always stores an ArrayList. The tabs
            // are shown only for two or more items, so a single item leaves them GONE.
            menuDetails = (List<MenuDetails>) bundle.getSerializable(KEY_MENU_ITEMS);
            adapter.updateItems(menuDetails);
            if (menuDetails.size() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initAndSetup() {
        adapter = new ShoppingCartRecommendationAdapter(this);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one laid out.
        viewPager.setOffscreenPageLimit(3);
        // The first child of a ViewPager2 is its internal RecyclerView, and this turns off its
        // overscroll glow.
        viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        CompositePageTransformer pageTransformer = new CompositePageTransformer();
        // Adds a dp20 margin between adjacent pages.
        pageTransformer.addTransformer(new MarginPageTransformer(getContext().getResources().getDimensionPixelSize(R.dimen.dp20)));
        viewPager.setPageTransformer(pageTransformer);


        // TabLayoutMediator selects the tab that matches each page swiped to, so this logs a
        // display event for every page shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                trackActionForRecommendationPopupOnDisplay(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Tabs can't be clicked, so pages change only by swiping and the tabs serve only
                // as position indicators.
                tab.view.setClickable(false);
            }
        }).attach();

        goToCheckoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkout button only closes, through the path that also sets the preference
                // flag.
                onShoppingCartRecommendationPopupClose();
            }
        });
    }

    @Override
    public void onShoppingCartRecommendationPopupAddToCartClick(MenuDetails menuDetail) {
        trackActionForShoppingCartProductOnClick();
        boolean isSuccess;
        // Simple items are added directly. All other items go to the detail screen, where the user
        // makes their choices.
        if (ShoppingCartUtils.isSimple(menuDetail)) {
            isSuccess = ShoppingCartUtils.addSimpleItem(requireContext(), menuDetail);
        } else {
            // Pops this screen, logging the close, before the detail fragment is opened. The
            // preference flag is not set on this path.
            close();
            MenuItemDetailsFragment menuItemDetailsFragment = new MenuItemDetailsFragment();
            Bundle bundle = new Bundle();
            // These flags tell the detail screen it was opened from this recommendation.
            bundle.putBoolean("FROM_SHOPPING_CART_RECOMMENDATION", true);
            bundle.putBoolean("FROM_RECOMMENDATION", true);
            menuItemDetailsFragment.setArguments(bundle);
            isSuccess = ShoppingCartUtils.navigateToMenuItemDetails(this, menuDetail, menuItemDetailsFragment);
        }

        // Only a simple item that was added successfully gets the add-to-cart analytics, the toast
        // and the close. A failed simple add leaves the pager open, and non-simple items have
        // already closed.
        if (isSuccess && ShoppingCartUtils.isSimple(menuDetail)) {
            trackActionForRecommendationAddToCart();
            showAddedCartToast();
            onShoppingCartRecommendationPopupClose();
        }
    }

    @Override
    public void onShoppingCartRecommendationPopupClose() {
        // Stores true in the shopping-cart preference before the screen is popped.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
        close();
    }

    private void close() {
        // Logs the item on the current page before the fragment is popped.
        trackActionForRecommendationPopupOnClose(viewPager.getCurrentItem());
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    // Notifies the target fragment so it can show the added-to-cart message.
    private void showAddedCartToast() {
        if (getTargetFragment() == null) {
            return;
        }

        // Calls onActivityResult directly with SHOW_TOAST_ADDED_CODE and no data Intent. With no
        // target fragment, nothing is shown.
        getTargetFragment().onActivityResult(Constants.SHOW_TOAST_ADDED_CODE, Activity.RESULT_OK, null);
    }

    public static ShoppingCartRecommendationFragment initiate(List<MenuDetails> menuItems) {
        ShoppingCartRecommendationFragment fragment = new ShoppingCartRecommendationFragment();
        Bundle bundle = new Bundle();
        // Wraps the items in an ArrayList so the bundle holds a Serializable list separate from
        // the caller's.
        bundle.putSerializable(KEY_MENU_ITEMS, new ArrayList<>(menuItems));
        fragment.setArguments(bundle);
        return fragment;
    }

    private void trackActionForRecommendationPopupOnDisplay(int position) {
        // Skips the log for an empty list. Otherwise position indexes the same list the pager
        // shows.
        if (!menuDetails.isEmpty()) {
            SmartRecommendationAnalytics.trackActionForShoppingCartRecommendationPopupOnDisplay(menuDetails.get(position).getName());
        }
    }

    private void trackActionForRecommendationPopupOnClose(int position) {
        if (!menuDetails.isEmpty()) {
            SmartRecommendationAnalytics.trackActionForShoppingCartRecommendationPopupOnClose(menuDetails.get(position).getName());
        }
    }

    private void trackActionForShoppingCartProductOnClick() {
        SmartRecommendationAnalytics.trackActionForShoppingCartProductOnClick();
    }

    private void trackActionForRecommendationAddToCart() {
        // The order label comes from the cached cart: if any item is a catering item, it is
        // "catering pickup", otherwise "order to go".
        SmartRecommendationAnalytics.trackActionForShoppingCartRecommendationAddToCart(isMenuCatering() ? "catering pickup" : "order to go",
                getProductName());
    }

    /**
     * Returns true at the first catering item in the cached cart, and false when the cache, its
     * orders or its item list is missing.
     */
    private boolean isMenuCatering() {
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getContext());
        if (orderDetailCache != null && orderDetailCache.getOrders() != null && orderDetailCache.getOrders().getItems() != null) {
            for (MenuItemModel item : orderDetailCache.getOrders().getItems()) {
                if (item.isCateringItem())
                    return true;
            }
        }
        return false;
    }

    /**
     * Prefixes each cached cart item id with ";" and joins them with ", ", so ids A1 and B2 give
     * ";A1, ;B2". The result is empty when there is no cache.
     */
    private String getProductName() {
        StringBuilder products = new StringBuilder();
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getContext());
        if (orderDetailCache != null && orderDetailCache.getOrders() != null && orderDetailCache.getOrders().getItems() != null) {
            List<MenuItemModel> items = orderDetailCache.getOrders().getItems();
            for(int i = 0; i < items.size(); i++) {
                if (i > 0) {
                    products.append(", ");
                }
                products.append(";");
                products.append(items.get(i).getId());
            }
        }
        return products.toString();
    }
}
