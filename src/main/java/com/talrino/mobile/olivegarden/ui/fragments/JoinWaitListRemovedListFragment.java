/*
 * Shows the notice for a guest removed from a restaurant wait list, greeting them by the first
 * name in the stored wait-list guest info. Bundle arguments supply the restaurant detail and
 * wait-list id, which feed an analytics state event when the view is created and are reused to
 * rejoin. While this screen is on top of the tab it sets SHOULD_NAVIGATE_TO_HOME_PAGE to true, and
 * either button sets it back to false. One button clears the stored guest info and returns to the
 * home stack; the other opens JoinWaitListFragment for the same restaurant.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

public class JoinWaitListRemovedListFragment extends OGBaseTabFragment implements View.OnClickListener{

    private TextView userRemovedNotice;
    private RestaurantDetail restaurantDetail;
    private String waitListId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_wait_list_removed_list, container, false);
        userRemovedNotice = (TextView) view.findViewById(R.id.waitlist_removed_username);
        TextView waitlistRemovedReturnHome = (TextView) view.findViewById(R.id.waitlist_removed_return_home);
        TextView waitlistRemoveReJoin = (TextView) view.findViewById(R.id.waitlist_removed_rejoin);
        // Arguments must be read before setPageAnalyticTrackState, which uses restaurantDetail and
        // waitListId.
        setArguments();
        waitlistRemovedReturnHome.setOnClickListener(this);
        waitlistRemoveReJoin.setOnClickListener(this);
        setPageAnalyticTrackState();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        // With no stored guest info, an empty name is put into the notice text.
        String userName = (guestInfo != null) ? guestInfo.getFirstName() : "";
        userRemovedNotice.setText(getResources().getString(R.string.waitlist_removed_notice_user, userName));
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.join_wait_list_button_text), false, true);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        hideFooterMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.waitlist_removed_return_home:
                PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(),false);
                // The stored guest info is blanked with an empty string before every fragment
                // except home is cleared from the stack.
                PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), "");
                getTabFragmentManager().clearAllStackExceptHome();
                break;
            case R.id.waitlist_removed_rejoin:
                Bundle bundleObj = new Bundle();
                // The restaurant detail is passed on under the same key that setArguments reads,
                // so the join screen opens for the restaurant the guest was removed from; a null
                // detail is passed as it is.
                bundleObj.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
                PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
                getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFragment) instantiate(getContext(), JoinWaitListFragment.class.getName(), bundleObj));
                break;
        }
    }

    private void setArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            restaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            waitListId = bundle.getString("keys.KEY_WAITLIST_ID");
        }
    }

    private void setPageAnalyticTrackState() {
        HashMap<String, Object> props = new HashMap<>();
        // The wait-list id is only sent when it is non-empty, and the restaurant id only when a
        // detail was passed; the cancel marker "1" is always sent.
        if (!TextUtils.isEmpty(waitListId)) {
            props.put("talrino.og.waitlist.waitlistID", waitListId);
        }
        if (restaurantDetail != null) {
            props.put("talrino.og.orderConfirmation.restaurantid", restaurantDetail.getId());
        }
        props.put("talrino.og.waitlist.waitListCancel", "1");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|join waitlist|cancel waitlist confirmation", "waitlist", props);
    }
}
