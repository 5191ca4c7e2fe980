/*
 * Counts taps on a home-screen view and opens AppConfigActivity once enough taps add up while the
 * SHOW_ENVIRONMENT_CONSOLE preference is on.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.activity.AppConfigActivity;

class HomeScreenFragmentClickListener implements View.OnClickListener {

    final HomeScreenFragment fragment;
    int numOfClicks;

    HomeScreenFragmentClickListener(final HomeScreenFragment passedHomeScreenFragment) {
        this.fragment = passedHomeScreenFragment;
        numOfClicks = 0;
    }

    @Override
    public void onClick(View v) {
        ++numOfClicks;

        // The fifth tap and each later one opens the activity if the preference is true, and the
        // count then restarts at zero; while the preference is false the count keeps growing.
        if(numOfClicks > 4 && PreferenceManager.SHOW_ENVIRONMENT_CONSOLE.getBooleanValue(fragment.getActivity().getApplicationContext())) {
            numOfClicks = 0;
            Intent appConfigActivityIntent = new Intent(fragment.getActivity(), AppConfigActivity.class);
            fragment.startActivity(appConfigActivityIntent);
        }

    }

}
