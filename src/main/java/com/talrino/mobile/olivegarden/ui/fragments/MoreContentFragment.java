/*
 * Builds the MORE tab's list and sends each tapped row to its screen in the current tab.
 * onCreateView wires the rows to the one onClick switch. onTabResumed runs on each return to the
 * tab and updates the rows that depend on state: the account label and the log-out row follow the
 * login state, and the reservation and wait-list rows follow the site config and the stored
 * restaurant. openScreen is the shared step that builds a screen by class name and pushes it onto
 * the current tab. Log-out goes through a confirmation dialog first.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment.BaseTabFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Root of the MORE tab: a list of entries leading to the account (My Account, or login for
 * guests), reservations, the wait list, specials, gift cards, the e-club, settings and log out.
 */
public class MoreContentFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Kept as fields because onTabResumed changes their text or visibility after the view is
     * built.
     */
    private TextView accountRow;
    private View reservationRow;
    private View waitListRow;
    private View logoutRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_content, container, false);
        accountRow = (TextView) view.findViewById(R.id.more_account);
        // No listener is set on the reservation row here. onTabResumed either gives it its click
        // through handleReservationButton or hides it.
        reservationRow = view.findViewById(R.id.more_reservations);
        waitListRow = view.findViewById(R.id.more_wait_list);
        logoutRow = view.findViewById(R.id.more_log_out);
        accountRow.setOnClickListener(this);
        waitListRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
        view.findViewById(R.id.more_specials).setOnClickListener(this);
        view.findViewById(R.id.more_gift_cards).setOnClickListener(this);
        view.findViewById(R.id.more_eclub).setOnClickListener(this);
        view.findViewById(R.id.more_settings).setOnClickListener(this);
        // Analytics state for the more-options screen.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), TalrinoAnalyticUtils.PAGE_MORE_OPTIONS_SCREEN,
                TalrinoAnalyticUtils.CH_MORE_OPTIONS);
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.more_title), false, false);
        setCartLayout(true);
        // Login state and restaurant may have changed on another screen.
        boolean isLoggedIn = isUserLoggedIn();
        accountRow.setText(isLoggedIn ? R.string.my_account_title_page_title : R.string.login_or_signup);
        // GONE rather than INVISIBLE, so guests see no empty gap where log-out would be.
        logoutRow.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        // Without a site config only the reservation row is hidden. The wait-list row keeps
        // whatever visibility it already had.
        if (CommonUtils.getSiteConfig(getActivity()) != null) {
            // Sets both rows' visibility and the reservation row's click (list or booking).
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                    CommonUtils.getHierarchicalRestaurant(getActivity()));
            CommonUtils.handleReservationButton(getActivity(), getTabFragmentManager(), restaurantDetail,
                    "com.talrino.mobile.olivegarden", reservationRow, waitListRow, true);
        } else {
            reservationRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_account:
                // The login state is read again at tap time instead of being taken from the label
                // set on resume.
                if (isUserLoggedIn()) {
                    openScreen(MyAccountFragment.class, null);
                } else {
                    // LoginFragment pops back here after signing in or creating an account.
                    OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(true);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
                    openScreen(LoginFragment.class, bundle);
                }
                break;
            case R.id.more_wait_list:
                // Going straight to the location search needs both location services and the
                // permission. If either is missing, the turn-on-location screen opens, flagged as
                // coming from MORE to pick a wait-list location.
                if (isGPSEnabled() && CommonUtils.isLocationPermissionGranted(getContext())) {
                    openScreen(JoinWaitListFindLocationFragment.class, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
                    bundle.putBoolean("keys.KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE", true);
                    openScreen(TurnOnLocationFragment.class, bundle);
                }
                break;
            case R.id.more_specials:
                // Specials gets an empty bundle, while the other rows pass null arguments.
                openScreen(SpecialNewsFragment.class, new Bundle());
                break;
            case R.id.more_gift_cards:
                openScreen(GiftCardFragment.class, null);
                break;
            case R.id.more_eclub:
                openScreen(EClubFragment.class, null);
                break;
            case R.id.more_settings:
                openScreen(SettingsFragment.class, null);
                break;
            case R.id.more_log_out:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    /**
     * Fragment.instantiate builds the screen from its class name with the bundle as its arguments
     * (null for none). addFragmentInCurrentTab then pushes it onto this tab.
     */
    private void openScreen(Class<? extends BaseTabFragment> screen, Bundle bundle) {
        getTabFragmentManager().addFragmentInCurrentTab(instantiate(getActivity(), screen.getName(), bundle));
    }

    private void confirmLogout() {
        // Only the positive button logs out; the negative button just closes the dialog.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getString(R.string.more_log_out), getString(R.string.more_log_out_message),
                getString(R.string.more_log_out), getString(R.string.cancel));
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before logging out, so it doesn't stay over the screens
                // that logout changes.
                dialog.dismiss();
                // Clears the stored session and order and returns every tab to home.
                CommonUtils.logout(getActivity(), getTabFragmentManager());
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
