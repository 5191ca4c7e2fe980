package com.talrino.mobile.olivegarden.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;

/**
 * The environment console (opened by five taps on home while SHOW_ENVIRONMENT_CONSOLE is on):
 * the framework console bound to this app's layout. Leaving it with back saves the choices and
 * hands the environment and endpoint to OliveGardenApplication.onEnvironmentChange.
 */
public class AppConfigActivity extends com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.AppConfigActivity {

    /**
     * The notification channel FirebaseMessagingReceiver posts on.
     */
    private static final String PUSH_CHANNEL_ID = "fcm_default_channel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeEnvironment();
        ((EditText) findViewById(R.id.app_config_channel_id)).setText(PUSH_CHANNEL_ID);
        setListener(OliveGardenApplication.getInstance());
    }

    @Override
    public int getLayoutConfig() {
        return R.layout.activity_app_config;
    }

    @Override
    public int getEnvRadioGroupId() {
        return R.id.app_config_environment;
    }

    @Override
    public int getEnvOptionRadioGroupId() {
        return R.id.app_config_environment_option;
    }

    @Override
    public int getEnvEditTextId() {
        return R.id.app_config_endpoint;
    }

    @Override
    public int getCorAPIEditTextId() {
        return R.id.app_config_cor_api;
    }

    @Override
    public int getIgnoreSSLSwitchId() {
        return R.id.app_config_ignore_ssl;
    }

    @Override
    public int getPushNotificationToken() {
        return R.id.app_config_push_token;
    }

    @Override
    public int getChannelId() {
        return R.id.app_config_channel_id;
    }

    @Override
    public int getMessageLevelEncryptId() {
        return R.id.app_config_encryption;
    }

    @Override
    public int getMenuCacheDuration() {
        return R.id.app_config_menu_cache;
    }

    @Override
    public int getEnableRatingSwitchId() {
        return R.id.app_config_enable_rating;
    }
}
