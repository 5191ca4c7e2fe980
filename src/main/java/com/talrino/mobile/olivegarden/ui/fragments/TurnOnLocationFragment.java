/*
 * Shows a screen that asks the user either to turn on location in the device settings or to pick a
 * restaurant location by hand. Flags in the arguments bundle decide the header variant, whether a
 * preference flag is set before leaving for settings, and which screen the choose button opens.
 * Page state is sent to analytics when the view is built, and each button tap sends an action
 * carrying its link name.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

import java.util.HashMap;

public class TurnOnLocationFragment extends OGBaseTabFragment implements View.OnClickListener {
    /* constants */
    public static final String KEY_FROM_BROWSE_MENU = "FROM_BROWSE_MENU";
    private TextView turnOnLocationButton;
    private TextView chooseLocationButton;
    /**
     * Holds the fragment's own arguments Bundle rather than a copy, so values put into it in
     * onClick change those arguments too.
     */
    private Bundle bundle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_turn_on_location, container, false);

        turnOnLocationButton = (TextView) view.findViewById(R.id.turn_on_loc_btn);
        chooseLocationButton = (TextView) view.findViewById(R.id.choose_loc_btn);
        // Sent once per view creation, so it is sent again whenever the view is rebuilt.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),"location services|enable or choose location", "location services");
        setOnClickListener();
        handleArguments();
        return view;
    }


    private void setOnClickListener() {
        turnOnLocationButton.setOnClickListener(this);
        chooseLocationButton.setOnClickListener(this);
    }

    private void handleArguments() {
        bundle = getArguments();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        /*Change the header title*/
        if ( bundle != null && bundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE")) {
            setHeaderContent(true, getResources().getString(R.string.location_services_title), false, true);
        } else {
            setHeaderContent(true, getResources().getString(R.string.location_services_title), false, false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.turn_on_loc_btn:
                //go to Device Settings
                turnOnLocationAnalyticTrackAction("Enable Location Services");
                // Records the browse-menu origin in preferences before the app hands off to the
                // settings screen.
                if ( bundle != null && bundle.getBoolean(KEY_FROM_BROWSE_MENU)) {
                    PreferenceManager.TURN_ON_LOCATION_FROM_BROWSE_MENU.setBooleanValue(getActivity(), true);
                }
                // ACTION_SETTINGS opens the device's main Settings screen rather than a location
                // page.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                break;
            case R.id.choose_loc_btn:
                turnOnLocationAnalyticTrackAction("Choose Loation");
                // Routes are tried in order: the waitlist flag wins over the browse-menu flag, and
                // with neither flag set, or no arguments at all, the restaurant finder opens.
                if ( bundle != null && bundle.getBoolean("keys.KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE")) {
                    getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFindLocationFragment) instantiate(getActivity(), JoinWaitListFindLocationFragment.class.getName()));
                } else if (bundle != null && bundle.getBoolean(KEY_FROM_BROWSE_MENU)) {
                    // Adds three flags to this fragment's arguments and passes that same Bundle,
                    // existing keys included, to OrderContainer, which replaces the content of
                    // order_container instead of being added on top.
                    bundle.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_", true);
                    bundle.putBoolean("keys.IS_SHOW_HEADER", false);
                    bundle.putBoolean("keys.KEY_TRIGGERED_FROM_CHOOSE_LOCATION_BUTTON_IN_TURN_ON_LOCATION_PAGE", true);
                    getTabFragmentManager().replaceFragmentInTab(R.id.order_container, (OrderContainer) instantiate(getContext(), OrderContainer.class.getName(), bundle));
                }else{
                    // A fresh local Bundle that shadows the field, so the fragment's own arguments
                    // stay untouched on this route.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.IS_SHOW_HEADER", false);
                    bundle.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_", true);
                    getTabFragmentManager().addFragmentInCurrentTab((RestaurantFinderFragment) instantiate(getActivity(), RestaurantFinderFragment.class.getName(), bundle));
                }
                break;
            default:
                break;
        }
    }
    private void turnOnLocationAnalyticTrackAction(String title) {
        HashMap<String, Object> trackStateMap = new HashMap<>();
        // The page name is always the location services title; linkName carries the tapped action,
        // and linkClick is the string 1.
        trackStateMap.put("talrino.og.traffic.pagename", getResources().getString(R.string.location_services_title));
        trackStateMap.put("talrino.og.traffic.linkName", title);
        trackStateMap.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(title, trackStateMap);
    }

}
