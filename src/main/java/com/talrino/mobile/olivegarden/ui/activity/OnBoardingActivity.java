/*
 * Routes each launch either to a one-time onboarding screen or straight to the main screen,
 * carrying along any app link or push deep link. onCreate reads a push deep link from the extras,
 * then onCreate and onNewIntent both pass the intent's action and data to handleIntent, which
 * stores them in fields that openOnBoarding and gotoMainActivity later read. A stored preference
 * flag picks the route: once gotoMainActivity has set it, every later launch skips onboarding.
 * gotoMainActivity schedules an analytics state call, starts MainActivity with the link extras and
 * finishes this activity.
 */
package com.talrino.mobile.olivegarden.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.fragments.OnBoardingFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

public class OnBoardingActivity extends AppCompatActivity {
    private final String TAG = "OnBoardingActivity";
    /**
     * Delay in milliseconds (500) before the analytics call posted by gotoMainActivity runs.
     */
    private final int DELAY_TIME = 500;
    /**
     * Taken from the "adb_deeplink" extra in onCreate; gotoMainActivity forwards it only when the
     * intent carries no VIEW app link.
     */
    private String pushDeepLink;
    private String appLinkAction;
    private Uri appLinkData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_no_footer);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            pushDeepLink = extras.getString("adb_deeplink");
        }
        setIntent(intent);

        handleIntent(intent.getAction(), intent.getData());


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent() returns the newest one, then reruns routing
        // with the new action and data.
        setIntent(intent);
        handleIntent(intent.getAction(), intent.getData());
    }

    private void handleIntent(String action, Uri data) {
        // Both fields must be set before branching, because openOnBoarding and gotoMainActivity
        // read them rather than taking parameters.
        appLinkAction = action;
        appLinkData = data;

        if (PreferenceManager.IS_NOT_FIRST_INSTALL.getBooleanValue(this)) {
            gotoMainActivity();

        } else {
            openOnBoarding();
        }
    }


    /**
     * Kept so a second call to openOnBoarding, for example from onNewIntent while onboarding is
     * showing, does not add another fragment.
     */
    private OnBoardingFragment onBoardingFragment = null;

    private void openOnBoarding() {
        // A VIEW intent with data skips onboarding even on first install, so the link opens the
        // main screen at once.
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            gotoMainActivity();
        } else if (onBoardingFragment == null) {
            onBoardingFragment = new OnBoardingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container,
                    onBoardingFragment);
            // Unlike commit(), this does not throw if the activity state was already saved, but
            // the transaction can be lost on state restore.
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    private void gotoMainActivity() {
        // Set before leaving so the next handleIntent takes the direct path; this also happens
        // when onboarding was skipped for an app link.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(this, true);


        try {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    TalrinoAnalyticUtils.setTrackingForState(OnBoardingActivity.this, "splash screen", "home");
                }
            };
            // The Handler uses the current thread's looper; the runnable holds this activity and
            // runs about 500 ms later, after finish() below.
            new Handler().postDelayed(runnable, DELAY_TIME);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: " + ex);
        }


        Intent intent = new Intent(OnBoardingActivity.this, MainActivity.class);

        // An app link wins over a push link; both reach MainActivity under the same two keys, with
        // the push link sent as a VIEW action.
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            intent.putExtra("keys.APP_LINK_ACTION", appLinkAction);
            intent.putExtra("keys.APP_LINK_DATA", appLinkData.toString());
        } else if (!TextUtils.isEmpty(pushDeepLink)) {
            intent.putExtra("keys.APP_LINK_ACTION", Intent.ACTION_VIEW);
            intent.putExtra("keys.APP_LINK_DATA", pushDeepLink);

        }
        startActivity(intent);
        // Removes this activity from the back stack so Back from MainActivity does not return
        // here.
        finish();

    }




}
