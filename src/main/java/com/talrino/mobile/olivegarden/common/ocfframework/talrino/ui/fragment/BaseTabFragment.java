package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;

import retrofit2.Response;

/**
 * Fragment shown in a tab of a BaseTabActivity. mIsActive is true while the fragment is the shown
 * top of its tab; the onTab* hooks follow the fragment's start/resume/pause/stop while it is
 * active and also run when TabFragmentManager hides it (pushed over, tab switched) or shows it
 * again.
 */
public class BaseTabFragment extends CoreFragment {

    protected boolean mIsActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsActive = !isHidden();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mIsActive) {
            onTabStarted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsActive) {
            onTabResumed();
        }
    }

    @Override
    public void onPause() {
        if (mIsActive) {
            onTabPaused();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mIsActive) {
            onTabStopped();
        }
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        boolean started = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (hidden) {
            if (mIsActive) {
                if (isResumed()) {
                    onTabPaused();
                }
                if (started) {
                    onTabStopped();
                }
            }
            mIsActive = false;
        } else if (!mIsActive) {
            mIsActive = true;
            if (started) {
                onTabStarted();
            }
            if (isResumed()) {
                onTabResumed();
            }
        }
    }

    public void onTabStarted() {
    }

    public void onTabResumed() {
    }

    public void onTabPaused() {
    }

    public void onTabStopped() {
    }

    /**
     * The tag the tab manager gave this fragment.
     */
    public String getFragmentId() {
        return getTag();
    }

    /**
     * The host's tab manager, or null when the fragment is not in a BaseTabActivity.
     */
    public TabFragmentManager getTabFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseTabActivity ? ((BaseTabActivity) activity).getTabFragmentManager() : null;
    }

    /**
     * The fragment shown in the selected tab, or null.
     */
    public Fragment getCurrentSelectedTabFragment() {
        TabFragmentManager manager = getTabFragmentManager();
        return manager == null ? null : manager.getCurrentTabFragment();
    }

    /**
     * Tag of the fragment shown in the selected tab: the tab name for its root, e.g. "ORDER", and
     * "ORDER_2_MenuCategoryFragment" for a pushed screen.
     */
    public String getCurrentSelectedTabFragmentTag() {
        Fragment fragment = getCurrentSelectedTabFragment();
        return fragment == null ? null : fragment.getTag();
    }

    public void hideKeyboard(View view) {
        if (view == null || getActivity() == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void saveCookie(Context context, Response<?> response) {
        RetrofitCallBack.storeCookies(context, response, false);
    }

    public void saveLogInCookie(Context context, Response<?> response) {
        RetrofitCallBack.storeCookies(context, response, true);
    }

    /** The service-off dialog as screens call it unqualified (their own overloads hide the static import). */
    public void showServiceOffDialog(Context context) {
        CommonUtils.showServiceOffDialog(context);
    }

    public void showServiceOffDialog(Context context, String message) {
        CommonUtils.showServiceOffDialog(context, message);
    }

    /**
     * Opens map directions to the restaurant given in the arguments ("keys.KEY_RESTAURANT_DETAIL").
     */
    public void openNativeGoogleMapDirection() {
        Bundle arguments = getArguments();
        Object detail = arguments == null ? null : arguments.getSerializable("keys.KEY_RESTAURANT_DETAIL");
        if (!(detail instanceof RestaurantDetail) || getActivity() == null) {
            return;
        }
        RestaurantDetail restaurant = (RestaurantDetail) detail;
        Intent intent = CommonUtils.getDirectionsIntent(getActivity(), restaurant.getLatitude(),
                restaurant.getLongitude(), restaurant.getName());
        if (intent != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
