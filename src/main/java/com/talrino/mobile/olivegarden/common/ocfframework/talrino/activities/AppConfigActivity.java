/*
 * Base screen for switching the app's backend settings: environment, endpoint, COR API address,
 * SSL and encryption switches, menu cache time, notification token and the rating switch. A
 * subclass supplies the layout and view IDs through the abstract getters, and must call
 * initializeEnvironment after onCreate has set the layout, because that method looks up the views.
 * initializeEnvironment loads stored preferences into the widgets and attaches listeners that
 * update the working fields. onBackPressed then writes every value back to preferences and
 * notifies the optional listener. Environment indexes 0 to 3 pick staging, dev, test and
 * production values in getUrl, getCORAPI and getMessageLevelEncryption.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

import java.util.Calendar;

public abstract class AppConfigActivity extends Activity {

    /**
     * Default endpoint hosts returned by getUrl: production for 3, test for 2, dev for 1 and
     * staging for 0.
     */
    private static final String API_HOST_PROD = "https://services.corp.example";
    private static final String API_HOST_TEST = "https://servicesdev.corp.example/maintain/test";
    private static final String API_HOST_DEV = "https://servicesdev.corp.example/maintain/dev";
    private static final String API_HOST_STAGING = "https://servicesstage.corp.example";
    /**
     * Non-production COR API address, returned by getCORAPI for environments 0 to 2; the next
     * constant is used for 3.
     */
    public static final String COS_API = "https://cat-ngn.fdmobileservices.com/mAccountsWeb/AccountService/";
    public static final String COS_API_PROD = "https://www.fdmobileservices.com/mAccountsWeb/AccountService/";

    RadioGroup environmentRadioGroup;
    RadioGroup environmentOptionRadioGroup;
    EditText environmentEditText;
    EditText corApiEditText;
    SwitchCompat ignoreSSLSwitch;
    SwitchCompat encriptionSwitch;
    EditText notficationTokenEditText;
    EditText channelIdEditText;
    RadioGroup menuCacheDurationRadioGroup;
    SwitchCompat enableRatingSwitch;

    /**
     * Working environment index, loaded from preferences, changed by the radio listener and saved
     * only in onBackPressed.
     */
    private int environment;
    /**
     * Working option text; an empty string stands for the "none" choice.
     */
    private String environmentOptionType;

    /**
     * Cache time in milliseconds, not minutes.
     */
    private Integer menuCacheDuration;

    /**
     * Optional; stays null until setListener is called, and is told the chosen environment and
     * endpoint text on back press.
     */
    OnEnvironmentChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are found later, in initializeEnvironment.
        setContentView(getLayoutConfig());
    }

    public interface OnEnvironmentChangeListener {
        void onEnvironmentChange(int env, String endPointURL);
    }

    protected void initializeEnvironment() {

        environmentRadioGroup = (RadioGroup) findViewById(getEnvRadioGroupId());
        environmentOptionRadioGroup = (RadioGroup) findViewById(getEnvOptionRadioGroupId());
        environmentEditText = (EditText) findViewById(getEnvEditTextId());
        corApiEditText = (EditText) findViewById(getCorAPIEditTextId());
        ignoreSSLSwitch = (SwitchCompat) findViewById(getIgnoreSSLSwitchId());
        notficationTokenEditText = (EditText) findViewById(getPushNotificationToken());
        channelIdEditText = (EditText) findViewById(getChannelId());
        encriptionSwitch = (SwitchCompat) findViewById(getMessageLevelEncryptId());
        menuCacheDurationRadioGroup = (RadioGroup) findViewById(getMenuCacheDuration());
        enableRatingSwitch = (SwitchCompat) findViewById(getEnableRatingSwitchId());

        environment = PreferenceManager.DEBUG_ENVIRONMENT_TYPE.getIntegerValue(this.getApplicationContext());
        // The stored index is used directly as the child position, so the radio buttons must be
        // laid out in index order 0 to 3.
        RadioButton radioButton = (RadioButton) environmentRadioGroup.getChildAt(environment);
        radioButton.setChecked(true);

        //Check environment for selected Option
        environmentOptionType = PreferenceManager.ENVIRONMENT_OPTION_TYPE.getStringValue(this.getApplicationContext());
        // No stored option checks the second button; stored texts "stg1", "stg2", "stg3",
        // "betastg" and "none" map, ignoring case, to children 0 to 4. Any other text leaves the
        // group unchecked.
        if (environmentOptionType.isEmpty()) {
            radioButton = (RadioButton) environmentOptionRadioGroup.getChildAt(1);
            radioButton.setChecked(true);
        } else {
            if (environmentOptionType.equalsIgnoreCase("stg1")) {
                radioButton = (RadioButton) environmentOptionRadioGroup.getChildAt(0);
                radioButton.setChecked(true);
            } else if (environmentOptionType.equalsIgnoreCase("stg2")) {
                radioButton = (RadioButton) environmentOptionRadioGroup.getChildAt(1);
                radioButton.setChecked(true);
            } else if (environmentOptionType.equalsIgnoreCase("stg3")) {
                radioButton = (RadioButton) environmentOptionRadioGroup.getChildAt(2);
                radioButton.setChecked(true);
            } else if (environmentOptionType.equalsIgnoreCase("betastg")) {
                radioButton = (RadioButton) environmentOptionRadioGroup.getChildAt(3);
                radioButton.setChecked(true);
            } else if (environmentOptionType.equalsIgnoreCase("none")) {
                radioButton = (RadioButton) environmentOptionRadioGroup.getChildAt(4);
                radioButton.setChecked(true);
            }
        }

        //Environment RadioGroup Change Listener
        environmentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each environment button's tag must hold its index as text, such as "2", which
                // then picks the default endpoint, COR API and encryption setting.
                environment = Integer.parseInt(findViewById(checkedId).getTag().toString());
                String endPointURL = getUrl(environment);
                environmentEditText.setText(endPointURL);
                corApiEditText.setText(getCORAPI(environment));
                encriptionSwitch.setChecked(getMessageLevelEncryption(environment));
            }
        });

        environmentOptionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = environmentOptionRadioGroup.getCheckedRadioButtonId();
                RadioButton radioOpt = (RadioButton) findViewById(selectedId);
                // Picking "none", ignoring case, stores an empty string, which matches the
                // empty-value default read back above.
                if (radioOpt.getText().toString().equalsIgnoreCase("none")) {
                    environmentOptionType = "";
                } else {
                    environmentOptionType = radioOpt.getText().toString();
                }
            }
        });

        menuCacheDuration = PreferenceManager.MENU_CACHE_DURATION_CONFIG.getIntegerValue(this.getApplicationContext());
        int duration = menuCacheDuration;
        // Stored milliseconds pick the button: 300,000 (5 minutes) checks child 0 and 1,800,000
        // (30 minutes) checks child 1. Any other value, including an unset one, is reset to 240
        // minutes, 14,400,000 ms, and checks child 2.
        switch (duration) {
            case 5 * 60 * 1000:
                radioButton = (RadioButton) menuCacheDurationRadioGroup.getChildAt(0);
                radioButton.setChecked(true);
                break;
            case 30 * 60 * 1000:
                radioButton = (RadioButton) menuCacheDurationRadioGroup.getChildAt(1);
                radioButton.setChecked(true);
                break;
            default:
                menuCacheDuration = 240 * 60 * 1000;
                radioButton = (RadioButton) menuCacheDurationRadioGroup.getChildAt(2);
                radioButton.setChecked(true);
        }

        menuCacheDurationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = menuCacheDurationRadioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) findViewById(selectedId);
                // tag holds the duration in minutes
                menuCacheDuration = Integer.valueOf((String) radioButton.getTag()) * 60 * 1000;
            }
        });

        encriptionSwitch.setChecked(PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(this.getApplicationContext()));
        ignoreSSLSwitch.setChecked(PreferenceManager.IGNORE_SSL.getBooleanValue(this.getApplicationContext()));
        corApiEditText.setText(PreferenceManager.COR_API.getStringValue(this.getApplicationContext()));

        // Shows the endpoint text saved last time, or the default URL of the stored environment
        // when none was saved.
        String savedEndpoint = PreferenceManager.ENVIRONMENT_ENDPOINT.getStringValue(this.getApplicationContext());
        environmentEditText.setText(savedEndpoint.isEmpty()
                ? getUrl(PreferenceManager.DEBUG_ENVIRONMENT_TYPE.getIntegerValue(this.getApplicationContext()))
                : savedEndpoint);

        notficationTokenEditText.setText(PreferenceManager.NOTIFICATION_TOKEN.getStringValue(this.getApplicationContext()));

        enableRatingSwitch.setChecked(PreferenceManager.ENABLE_RATING_SWITCH.getBooleanValue(this.getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        // The system's back handling runs first, and all saving happens after it.
        super.onBackPressed();
        // Clears four cached content values to empty strings every time the screen is left,
        // whether or not anything changed.
        cleatStaticContentCache();
        // Compares against the stored environment before it is overwritten below, so this check
        // must stay ahead of that write.
        if (environment != PreferenceManager.DEBUG_ENVIRONMENT_TYPE.getIntegerValue(this.getApplicationContext())) {
            // 12 * 60 * 60 * 1000 + 1000 = 43,201,000 ms; the saved menu time is set that far in
            // the past, just over 12 hours ago.
            long offSet = 12 * 60 * 60 * 1000L + 1000L; // offset 12 hours and 1 second
            PreferenceManager.SAVED_MENU_TIMESTAMP.setLongValue(this.getApplicationContext(),
                    Calendar.getInstance().getTimeInMillis() - offSet);
        }
        PreferenceManager.DEBUG_ENVIRONMENT_TYPE.setIntegerValue(this.getApplicationContext(), environment);
        // The endpoint saved is whatever the text field holds, so hand edits are kept instead of
        // the environment's default.
        PreferenceManager.ENVIRONMENT_ENDPOINT.setStringValue(this.getApplicationContext(), environmentEditText.getText().toString());
        PreferenceManager.ENVIRONMENT_OPTION_TYPE.setStringValue(this.getApplicationContext(), environmentOptionType);
        if (this.listener != null) {
            // Notified after the environment, endpoint and option are saved, but before the
            // remaining settings below are written.
            this.listener.onEnvironmentChange(environment, environmentEditText.getText().toString());
        }
        PreferenceManager.COR_API.setStringValue(this.getApplicationContext(), corApiEditText.getText().toString());
        PreferenceManager.IGNORE_SSL.setBooleanValue(this.getApplicationContext(), ignoreSSLSwitch.isChecked());
        PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.setBooleanValue(this.getApplicationContext(), encriptionSwitch.isChecked());
        PreferenceManager.MENU_CACHE_DURATION_CONFIG.setIntegerValue(this.getApplicationContext(), menuCacheDuration);
        PreferenceManager.ENABLE_RATING_SWITCH.setBooleanValue(this.getApplicationContext(), enableRatingSwitch.isChecked());
    }

    /**
     * Called only from onBackPressed.
     */
    private void cleatStaticContentCache() {
        PreferenceManager.PROMOS.setStringValue(this.getApplicationContext(), "");
        PreferenceManager.RESCUE_PROMOS.setStringValue(this.getApplicationContext(), "");
        PreferenceManager.SPECIAL_NEWS.setStringValue(this.getApplicationContext(), "");
        PreferenceManager.EVENTS.setStringValue(this.getApplicationContext(), "");
    }

    /**
     * get layout ID for environment configuration layout
     *
     * @return int layout ID
     */

    public abstract int getLayoutConfig();

    /**
     * get resource ID for environment configuration radio group
     *
     * @return int resource ID
     */

    public abstract int getEnvRadioGroupId();

    /**
     * get resource ID for environment otion configuration radio group
     *
     * @return int resource ID
     */

    public abstract int getEnvOptionRadioGroupId();

    /**
     * get resource ID for environment configuration edit text
     *
     * @return int resource ID
     */

    public abstract int getEnvEditTextId();

    /**
     * get resource ID for COR API edit text
     *
     * @return int resource ID
     */

    public abstract int getCorAPIEditTextId();

    /**
     * get resource ID for ignore SSL switch
     *
     * @return int resource ID
     */

    public abstract int getIgnoreSSLSwitchId();

    /**
     * Resource ID of the notification token text field looked up in initializeEnvironment; the
     * next getter is also looked up there, but that view is not filled or saved here.
     */
    public abstract int getPushNotificationToken();

    public abstract int getChannelId();

    /**
     * Resource ID of the encryption switch, whose state is loaded from preferences and reset by
     * environment changes.
     */
    public abstract int getMessageLevelEncryptId();

    /**
     * Resource ID of the cache radio group; each child needs a tag holding minutes and must appear
     * in 5, 30, 240 order for the index mapping above.
     */
    public abstract int getMenuCacheDuration();

    public abstract int getEnableRatingSwitchId();


    public OnEnvironmentChangeListener getListener() {
        return listener;
    }

    public void setListener(OnEnvironmentChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Indexes 0, 1 and 2 share the non-production address; 3 gets the production one; any other
     * index returns an empty string.
     */
    private String getCORAPI(int env) {
        if (env == 0) {
            return COS_API;
        } else if (env == 1) {
            return COS_API;
        } else if (env == 2) {
            return COS_API;
        } else if (env == 3) {
            return COS_API_PROD;
        }
        else {
            return "";
        }
    }

    /**
     * Indexes 1 and 2 turn encryption off; 0, 3 and any other index turn it on.
     */
    private boolean getMessageLevelEncryption(int env) {
        if (env == 0) {
            return true;
        } else if (env == 1) {
            return false;
        } else if (env == 2) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps 0 staging, 1 dev, 2 test, 3 production; any other index returns an empty string, which
     * is what the endpoint field then shows.
     */
    private String getUrl(int env) {
        if (env == 0) {
            return API_HOST_STAGING;
        } else if (env == 1) {
            return API_HOST_DEV;
        } else if (env == 2) {
            return API_HOST_TEST;
        } else if (env == 3) {
            return API_HOST_PROD;
        } else {
            return "";
        }
    }
}
