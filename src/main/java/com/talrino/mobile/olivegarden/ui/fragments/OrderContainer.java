package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment.BaseTabFragment;

/**
 * Root of the ORDER tab. When first shown it replaces itself, as the tab's root, with the screen
 * the order flow starts on: the menu of the current restaurant (or of "keys.KEY_RESTAURANT_ID"),
 * else the restaurant finder in select-restaurant mode (location on, or the user chose to pick a
 * location by hand), else the turn-on-location screen. A new OrderContainer put in the tab starts
 * the flow again with the state of that moment.
 */
public class OrderContainer extends OGBaseTabFragment {

    private static final String KEY_CHOOSE_LOCATION =
            "keys.KEY_TRIGGERED_FROM_CHOOSE_LOCATION_BUTTON_IN_TURN_ON_LOCATION_PAGE";
    private boolean isRouted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_container, container, false);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (!isRouted && getTabFragmentManager() != null) {
            isRouted = true;
            getTabFragmentManager().replaceFragmentInTab(R.id.order_container, getStartFragment());
        }
    }

    private BaseTabFragment getStartFragment() {
        Bundle arguments = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        String restaurantId = arguments.getString("keys.KEY_RESTAURANT_ID");
        if (TextUtils.isEmpty(restaurantId)) {
            restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        }
        if (!TextUtils.isEmpty(restaurantId)) {
            Bundle bundle = new Bundle();
            bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
            return (BaseTabFragment) instantiate(getActivity(), MenuCategoryFragment.class.getName(), bundle);
        }
        if (arguments.getBoolean(KEY_CHOOSE_LOCATION) || isGPSEnabled()) {
            arguments.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_", true);
            if (!arguments.containsKey("keys.IS_SHOW_HEADER")) {
                arguments.putBoolean("keys.IS_SHOW_HEADER", true);
            }
            return (BaseTabFragment) instantiate(getActivity(), RestaurantFinderFragment.class.getName(), arguments);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(TurnOnLocationFragment.KEY_FROM_BROWSE_MENU, true);
        return (BaseTabFragment) instantiate(getActivity(), TurnOnLocationFragment.class.getName(), bundle);
    }
}
