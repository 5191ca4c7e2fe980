/*
 * Drives the app through Robolectric, from the onboarding launcher or straight into MainActivity,
 * against the in-process backend that call reaches. Tests set a server app status by POSTing to
 * /test/app-status, and normalAppStatus clears it after each test so a critical or forced-update
 * status does not carry into the next. The session tests first use signedInLongAgo to register an
 * account and write the preferences an older sign-in would leave. They then start MainActivity and
 * idle so its start-up requests can answer before asserting on preferences, dialogs and the
 * current tab.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Onboarding on a first install with the hand-off of a link, and the main shell's start-up. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @After
    public void normalAppStatus() throws Exception {
        // Runs after every test, including those that set no status, because TestApplication keeps
        // one static backend for the whole run.
        call("DELETE", "/test/app-status", null, null);
    }

    @Test
    public void linkOpenedOnFirstInstallSkipsOnboardingAndIsRouted() {
        // Granted before the activity is built, so the run starts with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.restaurant.example/location-search"));
        MainActivity main = (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class, link).setup().get());
        // The launcher does not open the link itself; it hands the URL to MainActivity as the
        // "keys.APP_LINK_DATA" extra of its intent.
        assertEquals("https://www.restaurant.example/location-search", main.getIntent().getStringExtra("keys.APP_LINK_DATA"));
        assertTrue(main.getTabFragmentManager().getCurrentTabFragment() instanceof RestaurantFinderFragment);
        // The first-install flag is set even though the onboarding pages were never shown.
        assertTrue(PreferenceManager.IS_NOT_FIRST_INSTALL.getBooleanValue(main));
    }

    @Test
    public void onboardingPagesLeadToTheHomeScreen() {
        Activity launcher = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        TextView title = launcher.findViewById(R.id.onboarding_title);
        String[] titles = launcher.getResources().getStringArray(R.array.onboarding_titles);
        // Each title is checked before the tap that moves past it, so n titles take n taps; the
        // tap on the last page leaves onboarding.
        for (String expected : titles) {
            assertEquals(expected, title.getText().toString());
            launcher.findViewById(R.id.onboarding_next).performClick();
        }
        MainActivity main = (MainActivity) AppRobot.settle(launcher);
        assertTrue(main.getTabFragmentManager().getCurrentTabFragment() instanceof HomeScreenFragment);
    }

    @Test
    public void siteSettingsFromTheServerAreStoredAndApplied() throws Exception {
        AppRobot.returningUserInOrlando();
        Activity screen = AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
        assertTrue(screen instanceof MainActivity);
        // Both sides are parsed before comparing, so formatting and key order in the stored string
        // do not count.
        JsonObject served = JsonParser.parseString(call("GET", "/api/v1/site/settings?channel=oliveGardenMobileSite", null, null)).getAsJsonObject();
        assertEquals(served, JsonParser.parseString(PreferenceManager.SITE_SETTINGS.getStringValue(screen)));
        assertEquals(served.get("numItemsCart").getAsInt(), PreferenceManager.MENU_MAXITEM_COUNT.getIntegerValue(screen));
        // Only the first closed day is checked, and only as a substring, because the holiday
        // preference is one string of dates.
        String closedDay = served.getAsJsonArray("closedDays").get(0).getAsString();
        assertTrue(PreferenceManager.GLOBAL_HOLIDAY_DATES.getStringValue(screen).contains(closedDay));
    }

    @Test
    public void criticalModeFromTheServerClosesTheApp() throws Exception {
        AppRobot.returningUserInOrlando();
        call("POST", "/test/app-status", "{\"appRunMode\":\"critical\",\"appcriticalModeMessage\":\"Down for maintenance\",\"appcriticalModeCTA\":\"Close\"}", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the status request answer and the dialog appear before getLatestDialog is read.
        AppRobot.idle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(AppRobot.find(dialog.getWindow().getDecorView(), "Down for maintenance"));
        AppRobot.find(dialog.getWindow().getDecorView(), "Close").performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateFromTheServerSendsToTheStore() throws Exception {
        AppRobot.returningUserInOrlando();
        // The check depends on the installed version being lower than 99.0, which forces the
        // update prompt.
        call("POST", "/test/app-status", "{\"appUpdate\":{\"minimumVersion\":\"99.0\",\"latestVersion\":\"99.0\",\"updateMessage\":\"Please update\"}}", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRobot.idle(1500);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppRobot.find(dialog, "Please update"));
        AppRobot.find(dialog, main.getString(R.string.update)).performClick();
        assertEquals("market://details?id=com.talrino.mobile.olivegarden", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void expiredSessionSignsInAgainWithTheStoredCredentials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned time is the stored session start, 40 minutes in the past.
        long signedIn = signedInLongAgo("session.upkeep@example.com", "Pasta2024!");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRobot.idle(2000);
        // A later session time than the one stored shows that start-up signed in again.
        assertTrue(PreferenceManager.LOGIN_SESSION_TIME.getLongValue(app) > signedIn);
        // Uses the cookie the app saved, so the profile answer proves the server accepts it for
        // that account.
        String profile = call("POST", "/api/v1/profile/details", "{}", PreferenceManager.SAVED_APP_COOKIE.getStringValue(app));
        assertEquals("session.upkeep@example.com", JsonParser.parseString(profile).getAsJsonObject().getAsJsonObject("userInfo").get("email").getAsString());
    }

    @Test
    public void refusedStoredCredentialsSignOutAndOpenTheLogin() throws Exception {
        // The stored password differs from the server's "Pasta2024!", so the automatic sign-in is
        // refused.
        signedInLongAgo("session.refused@example.com", "changed-elsewhere");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRobot.idle(2000);
        // The user is already signed out before the dialog's OK button is tapped.
        assertFalse(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppRobot.find(dialog, main.getString(R.string.relogin_message)));
        AppRobot.find(dialog, main.getString(R.string.ok_btn)).performClick();
        // Lets the tab switch to the login screen finish after the dialog closes.
        AppRobot.idle(300);
        assertTrue(main.getTabFragmentManager().getCurrentTabFragment() instanceof LoginFragment);
    }

    /** The account exists on the server (password "Pasta2024!"); the device holds what a sign-in 40 minutes ago left. */
    private static long signedInLongAgo(String email, String storedPassword) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRobot.returningUserInOrlando();
        // The server account always gets "Pasta2024!"; only the copy stored on the device depends
        // on storedPassword.
        call("POST", "/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"Pasta2024!\","
                + "\"name\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\"}}}", null);
        // 40 * 60 * 1000L is 2,400,000 ms; the L suffix makes the product a long before it is
        // subtracted from the clock.
        long signedIn = System.currentTimeMillis() - 40 * 60 * 1000L;
        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(app, true);
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(app, signedIn);
        // The email and password are written through SimpleCrypto with "seed", and the start-up
        // sign-in depends on reading them back that way.
        PreferenceManager.USER_EMAIL.setStringValue(app, SimpleCrypto.getInstance().encrypt(app, "seed", email));
        PreferenceManager.EP.setStringValue(app, SimpleCrypto.getInstance().encrypt(app, "seed", storedPassword));
        return signedIn;
    }

    private static String call(String method, String path, String body, String cookie) {
        // A null cookie sends the request without a session.
        return AppRobot.backend(method, path, body, cookie);
    }
}
