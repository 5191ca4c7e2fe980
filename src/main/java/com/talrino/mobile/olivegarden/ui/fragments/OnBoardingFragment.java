package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

/**
 * First-install onboarding shown by OnBoardingActivity: a few pages stepped through with Next, or
 * skipped. Finishing marks the install as seen and recreates the activity, whose start-up then
 * takes its usual hand-off to MainActivity (with any push link of its intent).
 */
public class OnBoardingFragment extends Fragment implements View.OnClickListener {

    private static final String KEY_PAGE = "onBoardingPage";
    private String[] titles;
    private String[] messages;
    private int page;
    private TextView titleText;
    private TextView messageText;
    private TextView pageText;
    private TextView nextButton;
    private TextView skipButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        titleText = (TextView) view.findViewById(R.id.onboarding_title);
        messageText = (TextView) view.findViewById(R.id.onboarding_message);
        pageText = (TextView) view.findViewById(R.id.onboarding_page);
        nextButton = (TextView) view.findViewById(R.id.onboarding_next);
        skipButton = (TextView) view.findViewById(R.id.onboarding_skip);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        titles = getResources().getStringArray(R.array.onboarding_titles);
        messages = getResources().getStringArray(R.array.onboarding_messages);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(KEY_PAGE);
        }
        showPage();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.onboarding_next && page < titles.length - 1) {
            page++;
            showPage();
        } else {
            finishOnBoarding();
        }
    }

    private void showPage() {
        boolean isLastPage = page == titles.length - 1;
        titleText.setText(titles[page]);
        messageText.setText(messages[page]);
        pageText.setText(getString(R.string.onboarding_page_indicator, page + 1, titles.length));
        nextButton.setText(isLastPage ? R.string.onboarding_get_started : R.string.onboarding_next);
        skipButton.setVisibility(isLastPage ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * With IS_NOT_FIRST_INSTALL set, the recreated activity's handleIntent goes straight to
     * gotoMainActivity, which forwards the push link read from the same intent and finishes.
     */
    private void finishOnBoarding() {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(activity, true);
        activity.recreate();
    }
}
