/*
 * Robolectric tests that drive the app's own screens against the backend replacement and then
 * check what the server holds, by calling it directly through call. Each test either starts
 * through the launcher activity with start, which settles into MainActivity, or builds
 * MainActivity itself when it needs the controller. The helpers top, view and click all work on
 * the current tab's fragment, and click waits after each tap before the next step. Shared state is
 * reset around every test: the geofence manager's static instance is cleared before and after,
 * restaurant patches are posted back newest first, and a second server and the debuggable flag are
 * undone. The curbside tests chain homeWithCurbsideOrder, which makes an order the app can track,
 * with arrive and deliver, which play the geofence broadcast through GeofenceReceiver and
 * GeofenceIntentService.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.Geofence;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.GeofenceUtils;
import com.talrino.mobile.olivegarden.geofence.receiver.GeofenceReceiver;
import com.talrino.mobile.olivegarden.geofence.services.GeofenceIntentService;
import com.talrino.mobile.olivegarden.geofence.services.GeofenceTrackService;
import com.talrino.mobile.olivegarden.locationtracker.MyLocationTracker;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;
import com.talrino.mobile.olivegarden.pushnotification.FirebaseMessagingReceiver;
import com.talrino.mobile.olivegarden.ui.activity.AppConfigActivity;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EClubGlobalOptInFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemListingFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPasswordFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.BackendServer;

/**
 * E-club, settings, environment console, specials, curbside arrival, push messages, deep
 * links and the location tracker worker.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherFeaturesTest {
    /**
     * One password for every account, so signIn works for any address that register created.
     */
    private static final String PASSWORD = "Secret123";
    /**
     * Base of every link handed to the app, whether it comes from a push message, a tap inside the
     * specials page or a deep-link intent.
     */
    private static final String SITE = "https://www.restaurant.example/";

    /**
     * Each entry holds a restaurant id and the backend's answer to the patch made on it; restore
     * posts that answer back to the same test path.
     */
    private final List<String[]> patches = new ArrayList<>();
    /**
     * Set only by the environment console test; when it is non-null, restore stops this server and
     * rebuilds the network clients.
     */
    private BackendServer otherBackend;

    @Before
    public void newProcess() throws Exception {
        // A process starts without the geofence manager, which keeps its first context and list for good.
        Field manager = GeofenceTrackManager.class.getDeclaredField("mGeofenceTrackManager");
        // The field is static, so set(null, null) writes it with no instance; setAccessible lets
        // reflection write it whatever its access modifier.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @After
    public void restore() throws Exception {
        // Clearing the manager again keeps an instance made during this test, with this test's
        // context, from reaching the next test class.
        newProcess();
        // The loop runs backwards so that if a restaurant was patched twice, the first answer is
        // posted last. For example, patches A then B on 1140 post B's answer first and then A's.
        for (int i = patches.size() - 1; i >= 0; i--) {
            call(TestApplication.backend(), "POST", "/test/restaurants/" + patches.get(i)[0], patches.get(i)[1], null);
        }
        if (otherBackend != null) {
            otherBackend.stop();
            // The next process builds its clients anew, for the endpoint it starts with.
            RetrofitNetworkClient.restartService();
            SpecialNetworkClient.restartService();
            // The console test sets the debuggable flag on the shared application info. That test
            // is also the one that sets otherBackend, so the flag is cleared here; without this,
            // later tests would run as a debug build.
            RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void guestJoinsTheEClubAndChosenBrands() throws Exception {
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_eclub);
        // The address is typed in mixed case, but every membership check below looks it up in
        // lower case.
        fillEClub(main, "Eve@Example.com", "03/05/1990", "");
        click(main, R.id.sign_up_button);
        // A successful sign-up moves to the brand opt-in screen and registers the guest under the
        // code "OG" at the server.
        assertTrue(top(main) instanceof EClubGlobalOptInFragment);
        assertTrue(eClubMember("OG", "eve@example.com"));
        View signUp = view(main, R.id.sign_up_eclub_button);
        // With no brand checked the button stays disabled; checking two boxes is enough to enable
        // it.
        assertFalse(signUp.isEnabled());
        ((CheckBox) view(main, R.id.longhorn_checkbox)).setChecked(true);
        ((CheckBox) view(main, R.id.seasons_checkbox)).setChecked(true);
        assertTrue(signUp.isEnabled());
        click(main, R.id.sign_up_eclub_button);
        assertEquals(View.VISIBLE, view(main, R.id.thankyou_for_signing_up_eclub).getVisibility());
        // The checked boxes are expected to map to the codes "LH" and "52". The unchecked box's
        // code, "CS", must not gain the member.
        assertTrue(eClubMember("LH", "eve@example.com") && eClubMember("52", "eve@example.com"));
        assertFalse(eClubMember("CS", "eve@example.com"));
        click(main, R.id.return_home);
        assertTrue(top(main) instanceof HomeScreenFragment);
        // dialogText joins the title and the message, so startsWith checks the dialog's title
        // text.
        assertTrue(dialogText().startsWith(main.getString(R.string.rate_us_in_play_store)));
    }

    @Test
    public void eClubRefusesBadFieldsAndKnowsItsMembers() throws Exception {
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_eclub);
        // An empty birthday and a four-digit zip code should each give an inline error, with no
        // request reaching the server.
        fillEClub(main, "zoe@example.com", "", "1234");
        click(main, R.id.sign_up_button);
        assertEquals(main.getString(R.string.dob_empty_error_message), text(main, R.id.birthday_inline_error));
        assertEquals(main.getString(R.string.zip_code_invalid_error_message), text(main, R.id.zip_code_inline_error));
        assertFalse(eClubMember("OG", "zoe@example.com"));
        // The member is seeded straight at the server, so the app's sign-up finds the address
        // already there.
        call(TestApplication.backend(), "POST", "/api/v1/eclub/register", "{\"guestInfo\":{\"email\":\"joe@example.com\"}}", null);
        fillEClub(main, "joe@example.com", "01/02/1980", "");
        click(main, R.id.sign_up_button);
        // An existing member stays on the form and sees the already-subscribed dialog instead of
        // the opt-in screen.
        assertTrue(top(main) instanceof EClubFragment);
        assertTrue(dialogText().startsWith(main.getString(R.string.already_subscribed_e_club)));
    }

    /** A signed-in guest's brands go to the profile's subscriptions in one call. */
    @Test
    public void signedInGuestsBrandsJoinTheirProfile() throws Exception {
        // The account exists only at the server before the app starts, so the sign-in below has
        // something to log into.
        register(TestApplication.backend(), "amy@example.com");
        MainActivity main = start();
        signIn(main, "amy@example.com");
        click(main, R.id.more_eclub);
        fillEClub(main, "amy@example.com", "07/08/1985", "");
        click(main, R.id.sign_up_button);
        ((CheckBox) view(main, R.id.cheddars_checkbox)).setChecked(true);
        click(main, R.id.sign_up_eclub_button);
        assertEquals(View.VISIBLE, view(main, R.id.thankyou_for_signing_up_eclub).getVisibility());
        // The profile is read with the cookie the app saved at sign-in, so it is the signed-in
        // guest's own profile.
        String profile = call(TestApplication.backend(), "POST", "/api/v1/profile/details", "{}",
                PreferenceManager.SAVED_APP_COOKIE.getStringValue(main));
        JsonArray subscriptions = JsonParser.parseString(profile).getAsJsonObject().getAsJsonObject("userInfo").getAsJsonArray("subscriptions");
        // Only the box tied to "CS" was checked, yet "OG" must also be in the subscriptions, from
        // the e-club sign-up itself.
        assertTrue(subscriptions.toString(), subscriptions.toString().contains("\"CS\"") && subscriptions.toString().contains("\"OG\""));
        // The app's cached profile must carry the new subscription too, not just the server.
        assertTrue(PreferenceManager.USER_PROFILE.getStringValue(main).contains("\"CS\""));
    }

    @Test
    public void settingsMirrorNotificationsAndShowTheServersPages() throws Exception {
        AppRobot.returningUserInOrlando();
        // The test keeps the controller so it can pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppRobot.idle(1500);
        openMore(main);
        click(main, R.id.more_settings);
        CompoundButton push = view(main, R.id.olive_garden_switch);
        assertTrue(push.isChecked());
        // Tapping the notifications row should open the system's notification settings for this
        // package.
        click(main, R.id.pushNotifContent);
        Intent system = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(main.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Notifications are turned off at the system level, then the activity is paused and
        // resumed; the switch must follow the system state on resume.
        controller.pause().resume();
        assertFalse(push.isChecked());
        // Each row pairs the view id of a settings entry with the content path the server serves
        // for it.
        for (Object[] page : new Object[][]{{R.id.faqContent, "faqs"}, {R.id.privacyContent, "privacy"}, {R.id.legalContent, "legal"}}) {
            click(main, (Integer) page[0]);
            assertTrue(top(main) instanceof WebViewFragment);
            ExpandableListAdapter shown = ((ExpandableListView) view(main, R.id.categories)).getExpandableListAdapter();
            JsonArray served = JsonParser.parseString(call(TestApplication.backend(), "GET", "/api/v1/content/" + page[1], null, null))
                    .getAsJsonObject().getAsJsonArray("mainContent");
            // The privacy notice's first part is its introduction, above the list.
            int intro = "privacy".equals(page[1]) ? 1 : 0;
            // The first part of the privacy content is not listed, so a privacy answer with five
            // parts shows four groups.
            assertEquals(served.size() - intro, shown.getGroupCount());
            for (int i = intro; i < served.size(); i++) {
                // Shown group i matches served part i + intro, so for the privacy page, group 0 is
                // served part 1.
                assertEquals(served.get(i).getAsJsonObject().get("name").getAsString(), shown.getGroup(i - intro));
                assertEquals(served.get(i).getAsJsonObject().get("content").getAsString(), shown.getChild(i - intro, 0));
            }
            // Going back and waiting puts the settings screen on top again before the next row is
            // tapped.
            main.onBackPressed();
            AppRobot.idle(300);
        }
    }

    @Test
    public void environmentConsoleOfADebugBuildMovesTheAppToAnotherBackend() throws Exception {
        // A second server built from the same seed data. Only it holds the account registered
        // next.
        otherBackend = new BackendServer(0, new File("stubs/backend/data")).start();
        // A sign-in as this address can succeed only if the app is talking to the second server.
        register(otherBackend, "dev@example.com");
        MainActivity main = start();
        tapLogo(main, 5);
        // In a non-debuggable build, five taps on the logo start no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The same device with a debuggable build of the app, started anew.
        Application app = RuntimeEnvironment.getApplication();
        // Setting the flag and running onCreate again stands in for a fresh start of a debuggable
        // build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        main = start();
        tapLogo(main, 4);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Four taps start nothing and the fifth opens the console; the taps on the earlier
        // activity do not count.
        tapLogo(main, 1);
        // The console is built from the exact intent the app started, including its extras.
        Activity console = Robolectric.buildActivity(AppConfigActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        console.findViewById(R.id.app_config_env_dev).performClick();
        ((TextView) console.findViewById(R.id.app_config_endpoint)).setText(otherBackend.endpoint());
        // Going back from the console stores the chosen environment and endpoint, then finishes
        // the console.
        console.onBackPressed();
        AppRobot.idle(1000);
        assertTrue(console.isFinishing());
        // Choosing the dev environment is expected to be stored as 1.
        assertEquals(1, PreferenceManager.DEBUG_ENVIRONMENT_TYPE.getIntegerValue(app));
        signIn(main, "dev@example.com");
        assertEquals(main.getString(R.string.my_account_title_page_title), text(main, R.id.more_account));
        // The profile is read from the second server with the app's saved cookie, proving that the
        // session lives there.
        String profile = call(otherBackend, "POST", "/api/v1/profile/details", "{}", PreferenceManager.SAVED_APP_COOKIE.getStringValue(app));
        assertTrue(profile, profile.contains("dev@example.com"));
    }

    @Test
    public void specialsListAndOneSpecialFromTheServer() {
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_specials);
        assertTrue(top(main) instanceof SpecialNewsFragment);
        WebView list = view(main, R.id.special_news_webview_container);
        // The list is loaded as data with a base URL, so the shadow returns the HTML itself, which
        // must name both seeded specials.
        String page = shadowOf(list).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Never Ending Pasta") && page.contains("Family Bundle"));
        // Calling the page's WebViewClient directly stands in for the guest tapping that link
        // inside the list.
        shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, SITE + "specials?contentName=specials%2Ffamily-bundle");
        AppRobot.idle(1500);
        assertTrue(top(main) instanceof SpecialNewsDetailFragment);
        assertTrue(special(main), special(main).contains("A family-size entree, salad and breadsticks for four"));
    }

    @Test
    public void arrivalForACurbsideOrderPromptsTheCheckIn() throws Exception {
        // A pick-up due in three minutes, close enough that the app tracks the order straight
        // away.
        String orderId = homeWithCurbsideOrder("cal@example.com", 3);
        Application app = RuntimeEnvironment.getApplication();
        // Signing in on the home screen with a near order starts the tracking service.
        assertEquals(GeofenceTrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        arrive(app, orderId);
        // The prompt is found by its title. notification returns null when no prompt has that
        // title, so a missing prompt fails the next line.
        Notification prompt = notification(app, app.getString(R.string.confirm_parking_spot));
        assertEquals(app.getString(R.string.confirm_parking_spot_disc, "Cal"), prompt.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(prompt.contentIntent).getSavedIntent();
        // Tapping the prompt is played by building MainActivity from the prompt's saved content
        // intent.
        Activity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        String token = tap.getStringExtra("PUNCHOUT_URL");
        assertEquals(orderDetails(orderId).get("curbSidePickUpToken").getAsString(), token);
        // MainActivity then opens the check-in address, which must end with the server's token for
        // this order.
        assertTrue(shadowOf(opened).getNextStartedActivity().getDataString().endsWith("curbside-checkin?src=geodetect&cmpid=br:og_ch:SMSN_ca:GeoDetect&tkn=" + token));
    }

    @Test
    public void arrivalAfterCheckingInPromptsNothing() throws Exception {
        String orderId = homeWithCurbsideOrder("dan@example.com", 3);
        // The order is marked as checked in at the server before the device arrives.
        call(TestApplication.backend(), "POST", "/test/orders/" + orderId + "/status", "{\"checkIn\":true}", null);
        arrive(RuntimeEnvironment.getApplication(), orderId);
        assertNull(notification(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.confirm_parking_spot)));
    }

    /** After the device restarts, an order due later is watched again from its alert window (five minutes before). */
    @Test
    public void afterARestartAnOrderDueLaterIsWatchedFromItsAlarm() throws Exception {
        // Thirty minutes away is outside the five-minute window, so after the restart the app
        // should set an alarm rather than a geofence.
        String orderId = homeWithCurbsideOrder("eli@example.com", 30);
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart ends the process and drops the geofences and alarms; the app's stored list stays.
        geofence(app, orderId).cancel();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        newProcess();
        // Clearing the record of started services lets the last assertion see only the service
        // started by the alarm.
        shadowOf(app).clearStartedServices();
        deliver(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(geofence(app, orderId));
        ShadowAlarmManager.ScheduledAlarm window = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm should fire five minutes, 300000 ms, before the pick-up time; for a pick-up at
        // 12:30:00 it fires at 12:25:00.
        assertEquals(orderDetails(orderId).getAsJsonObject("pickUpInfo").get("timestamp").getAsLong() - 5 * 60000, window.getTriggerAtMs());
        // The alarm is fired by sending its saved intent through the same receiver-and-service
        // path as a real broadcast.
        deliver(app, shadowOf(window.operation).getSavedIntent());
        assertNotNull(geofence(app, orderId));
        assertEquals(GeofenceTrackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageIsPostedAndItsLinkOpensItsScreen() {
        AppRobot.returningUserInOrlando();
        Application app = RuntimeEnvironment.getApplication();
        // The messaging service is created as the system would create it; onMessageReceived is
        // then called with a built message.
        FirebaseMessagingReceiver service = Robolectric.buildService(FirebaseMessagingReceiver.class).create().get();
        // A malformed image address leaves the message as plain big text.
        service.onMessageReceived(new RemoteMessage.Builder("og@fcm.googleapis.com").addData("message", "Join our eClub")
                .addData("adb_deeplink", SITE + "eclub").addData("attachment-url", "not a url").build());
        Notification posted = notification(app, "Pasta House");
        assertEquals("Join our eClub", posted.extras.getString(Notification.EXTRA_TEXT));
        // The message is expected on the channel named here.
        assertEquals("fcm_default_channel", posted.getChannelId());
        Intent link = shadowOf(posted.contentIntent).getSavedIntent();
        // The link in the notification must resolve to the launcher activity, so a tap goes
        // through OnBoardingActivity.
        assertEquals(OnBoardingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The launcher hands the link to MainActivity; settle returns the screen it ends on.
        MainActivity main = (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class, link).setup().get());
        assertTrue(top(main) instanceof EClubFragment);
    }

    @Test
    public void eachLinkFormOpensItsScreen() {
        AppRobot.returningUserInOrlando();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppRobot.idle(1500);
        // Each row is a link path under SITE and the fragment class that must end up on top after
        // it is handed over.
        Object[][] links = {
                {"specials?contentName=specials%2Fnever-ending-pasta", SpecialNewsDetailFragment.class},
                {"specials/family-bundle", SpecialNewsDetailFragment.class},
                {"locations/fl/orlando/140", RestaurantDetailsFragment.class},
                {"menu-listing?catID=appetizers", MenuItemListingFragment.class},
                {"menu/crispy-calamari", MenuItemDetailsFragment.class},
                {"specials", SpecialNewsFragment.class},
                {"pay/123456", MobilePayLandingScreenFragment.class},
                {"gift-cards", GiftCardFragment.class},
                {"eclub", EClubFragment.class},
                {"waitlist", JoinWaitListFindLocationFragment.class},
                {"resetpassword?fptoken=t1&uid=u1", ResetPasswordFragment.class},
                {"home", HomeScreenFragment.class},
                {"reorder", MenuCategoryFragment.class}};
        for (Object[] link : links) {
            // What the launcher activity hands the running app for a link (StartUpTest follows that hand-off).
            controller.newIntent(new Intent(main, MainActivity.class).putExtra("keys.APP_LINK_ACTION", Intent.ACTION_VIEW)
                    .putExtra("keys.APP_LINK_DATA", SITE + link[0]));
            AppRobot.idle(600);
            // The failure message names the link and the fragment actually shown.
            assertTrue(link[0] + " opened " + top(main), ((Class<?>) link[1]).isInstance(top(main)));
            if (top(main) instanceof SpecialNewsDetailFragment) {
                // The greedy pattern removes everything up to and including the last "%2F" or "/".
                // So "specials?contentName=specials%2Fnever-ending-pasta" gives
                // "never-ending-pasta", and "specials/family-bundle" gives "family-bundle".
                String id = ((String) link[0]).replaceAll(".*(%2F|/)", "");
                // The special's page must include the description seeded for that id in
                // specials.json.
                assertTrue(special(main), special(main).contains(((JsonObject) specialsSeed(id)).get("description").getAsString()));
            }
        }
    }

    /** On a first start the app has no restaurant yet: a menu link finds the nearest one first. */
    @Test
    public void menuLinkWithoutARestaurantFindsTheNearestOneFirst() {
        AppRobot.returningUserInOrlando();
        // The link arrives as a plain VIEW intent at the launcher activity, as a browser or the
        // system would send it.
        MainActivity main = (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "menu/crispy-calamari"))).setup().get());
        assertTrue(top(main) instanceof MenuItemDetailsFragment);
        // Restaurant 1140 must be both in the opened screen's arguments and stored as the current
        // restaurant.
        assertEquals("1140", top(main).getArguments().getString("keys.KEY_RESTAURANT_ID"));
        assertEquals("1140", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
    }

    @Test
    public void refusedLocationSendsAMenuLinkToTheFinder() {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the other tests, this one skips AppRobot.returningUserInOrlando and only marks
        // the install as not the first.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(app, true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "order-online"));
        // The launcher does not open the screen itself; it starts MainActivity, and that started
        // intent is captured and used.
        Intent handOff = shadowOf(Robolectric.buildActivity(OnBoardingActivity.class, link).setup().get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, handOff).setup().get();
        AppRobot.idle(700);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is answered as denied, with the request code the app itself used.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        AppRobot.idle(700);
        assertTrue(top(main) instanceof RestaurantFinderFragment);
        // The finder is opened with the flag that marks it as reached from a menu link.
        assertTrue(top(main).getArguments().getBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK"));
    }

    /** Nothing in the app schedules the worker; WorkManager, its host, runs it when asked. */
    @Test
    public void locationTrackerPostsItsNotificationWhenWorkManagerRunsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, the app runs in its default process, where WorkManager runs work at once.
        app.getApplicationInfo().processName = app.getPackageName();
        try {
            WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(MyLocationTracker.class));
            // The loop polls at most 20 times with 250 ms idles, about five seconds, and stops as
            // soon as the notification appears.
            for (int i = 0; i < 20 && notification(app, "My Worker") == null; i++) {
                AppRobot.idle(250);
            }
        } finally {
            // Resetting processName in finally keeps the change from leaking into other tests even
            // when enqueuing fails.
            app.getApplicationInfo().processName = null;
        }
        assertEquals("I Took Location Update", notification(app, "My Worker").extras.getString(Notification.EXTRA_TEXT));
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity start() {
        // Every test that uses this helper starts as a returning user in Orlando; settle returns
        // the screen the launcher leads to, cast to MainActivity.
        AppRobot.returningUserInOrlando();
        return (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
    }

    private static void openMore(MainActivity main) {
        // Tab index 3 is the one the tests use to reach the More entries, such as e-club,
        // settings, specials and account.
        main.getmTabLayout().getTabAt(3).select();
        AppRobot.idle(300);
    }

    private static void signIn(MainActivity main, String email) {
        openMore(main);
        click(main, R.id.more_account);
        type(main, R.id.email_text_field, email);
        type(main, R.id.password_text_field, PASSWORD);
        click(main, R.id.sign_in_button);
        // A sign-in counts as successful only if the app returns to the More content screen.
        assertTrue(top(main) instanceof MoreContentFragment);
    }

    /**
     * Each tap goes to the same logo view of the given activity, one click per count.
     */
    private static void tapLogo(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.og_logo).performClick();
        }
    }

    /**
     * The first and last names are fixed; an empty birthday or zip code leaves that field blank.
     */
    private static void fillEClub(MainActivity main, String email, String birthday, String zip) {
        type(main, R.id.first_name_text_field, "Eve");
        type(main, R.id.last_name_text_field, "Lee");
        type(main, R.id.email_text_field, email);
        type(main, R.id.birthday_line_text_field, birthday);
        type(main, R.id.zip_code_text_field, zip);
    }

    private static Fragment top(MainActivity main) {
        // Views are searched only inside this fragment, so an id is found only when its screen is
        // the current tab's top fragment.
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
     * is used.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(MainActivity main, int id) {
        return (T) top(main).getView().findViewById(id);
    }

    private static void click(MainActivity main, int id) {
        view(main, id).performClick();
        // Waiting after every click lets the screen the click leads to, and any dialog, appear
        // before the next step.
        AppRobot.idle(1500);
    }

    private static void type(MainActivity main, int id, String text) {
        ((TextView) view(main, id)).setText(text);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must exist and still be showing; the text is its title, a space, then
        // its message.
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.common_popup_dialog_title)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.common_popup_dialog_message)).getText();
    }

    /** The page the special's screen shows. */
    private static String special(MainActivity main) {
        WebView page = view(main, R.id.special_news_detail_webview_container);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static JsonElement specialsSeed(String id) {
        // The seed data is read from the server's data folder, so expectations follow the same
        // file the server serves.
        for (JsonElement special : JsonParser.parseString(BackendServer.readData(new File("stubs/backend/data"), "specials.json")).getAsJsonArray()) {
            if (id.equals(special.getAsJsonObject().get("id").getAsString())) {
                return special;
            }
        }
        // An id missing from the seed fails the test with that id as the message.
        throw new AssertionError(id);
    }

    private static Notification notification(Application app, String title) {
        // Returns the first posted notification whose title matches exactly, or null if none does;
        // callers use null to check that nothing was posted.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /**
     * A signed-in guest on the home screen, with a curbside order at Orlando Downtown due for pick-up in some minutes
     * (the restaurant is put in a time zone where it is open now, without lead time); the app may track the device's
     * location in the background.
     */
    private String homeWithCurbsideOrder(String email, int minutes) throws Exception {
        register(TestApplication.backend(), email);
        // The offset is chosen so the restaurant's local hour is 15 now. Java's % keeps the sign,
        // so 36 is added before the last % 24. At UTC hour 20: -5 % 24 = -5, then 31 % 24 = 7, and
        // 7 - 12 = -5, which gives 15 local. At UTC hour 2: 13, then 49 % 24 = 1, and 1 - 12 =
        // -11, which gives 15 on the day before. The result always lies between -12 and +11.
        int offset = ((15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 36) % 24 - 12;
        // %+03d writes the sign and two digits, so -5 becomes "GMT-05:00".
        String zone = String.format(Locale.US, "GMT%+03d:00", offset);
        // The restaurant is given that zone, no closed days, no lead time and room for 99 orders
        // per slot, so the pick-up slot is accepted. The server's answer is kept so restore can
        // post it back.
        patches.add(new String[]{"1140", call(TestApplication.backend(), "POST", "/test/restaurants/1140", "{\"timeZoneInUTC\":\""
                + zone + "\",\"closedDays\":[],\"restBaseLeadTime\":0,\"orderCapacityPerSlot\":99}", null)});
        // The pick-up time is taken on the restaurant's clock, then moved ahead by the given
        // minutes.
        Calendar pickup = Calendar.getInstance(TimeZone.getTimeZone(zone));
        pickup.add(Calendar.MINUTE, minutes);
        String first = Character.toUpperCase(email.charAt(0)) + email.substring(1, email.indexOf('@'));
        // The date is written as two-digit month, day and year, and the time in 12-hour form with
        // upper-case AM or PM, such as "3:05 PM".
        String answer = call(TestApplication.backend(), "POST", "/api/v1/orders/submit", String.format(Locale.US,
                "{\"restaurantId\":\"1140\",\"menus\":[{\"id\":\"crispy-calamari\",\"quantity\":1}],\"pickupDate\":\"%1$tm/%1$td/%1$tY\","
                        + "\"pickupTime\":\"%1$tl:%1$tM %1$Tp\",\"carType\":\"SUV\",\"carColor\":\"Red\",\"userInfo\":{\"email\":\"%2$s\","
                        + "\"name\":{\"firstName\":\"%3$s\"}},\"paymentDetails\":[]}", pickup, email, first), null);
        MainActivity main = start();
        // Background location is granted before sign-in, so the app may start tracking as soon as
        // it sees the order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        signIn(main, email);
        // Switching to tab 0 and waiting lets the home screen load the order and start tracking.
        main.getmTabLayout().getTabAt(0).select();
        AppRobot.idle(2000);
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("orders").get("orderId").getAsString();
    }

    /** The pending intent GeofenceProvider gave the geofencing client for the order, or null. */
    private static PendingIntent geofence(Application app, String orderId) {
        // FLAG_NO_CREATE returns the existing pending intent, or null if none exists. A match
        // needs the same request code, taken from the order id, and an equal intent; intent
        // equality ignores extras.
        return PendingIntent.getBroadcast(app, GeofenceUtils.trimAnyNumberToInt(orderId), new Intent(app, GeofenceReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
    }

    /**
     * What Play services does when the device enters the geofence: it sends the geofence's pending intent with the
     * transition and the geofence added.
     */
    private static void arrive(Application app, String orderId) throws Exception {
        // The saved intent is copied so the extras added here do not change the one kept for the
        // pending intent.
        Intent event = new Intent(shadowOf(geofence(app, orderId)).getSavedIntent());
        event.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER);
        // The geofence is written into a Parcel and its bytes are sent in a list. The bytes are
        // taken before recycle, because the Parcel must not be used after recycle.
        Parcel fence = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(orderId).setCircularRegion(28.5421, -81.379, 200)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build())
                .writeToParcel(fence, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(fence.marshall());
        fence.recycle();
        event.putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        deliver(app, event);
        AppRobot.idle(1500);
    }

    /**
     * A broadcast reaching GeofenceReceiver. JobScheduler does not run jobs here, so the work the receiver queued is
     * then handed to GeofenceIntentService as the job engine would.
     */
    private static void deliver(Application app, Intent intent) throws Exception {
        // The receiver runs first. Then the same intent is given to a created
        // GeofenceIntentService, standing in for the job engine.
        new GeofenceReceiver().onReceive(app, intent);
        // onHandleWork is declared on JobIntentService, so getDeclaredMethod must look it up
        // there; invoke still dispatches to GeofenceIntentService's override.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(GeofenceIntentService.class).create().get(), intent);
    }

    private static JsonObject orderDetails(String orderId) throws Exception {
        // The details are read with the app's saved cookie, so the signed-in guest must own the
        // order.
        return JsonParser.parseString(call(TestApplication.backend(), "POST", "/api/v1/orders/" + orderId + "/details",
                "{}", PreferenceManager.SAVED_APP_COOKIE.getStringValue(RuntimeEnvironment.getApplication()))).getAsJsonObject();
    }

    private static boolean eClubMember(String concept, String email) throws Exception {
        // The brand code is sent as the conceptCode header, and the answer's success field tells
        // whether the address is a member.
        String answer = call(TestApplication.backend(), "POST", "/api/v1/eclub/verify", "{\"emailId\":\"" + email + "\"}", null, concept);
        return JsonParser.parseString(answer).getAsJsonObject().get("success").getAsBoolean();
    }

    private static void register(BackendServer server, String email) throws Exception {
        // Every account gets the same name and the shared password, so only the address tells
        // accounts apart.
        call(server, "POST", "/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
                + "\",\"name\":{\"firstname\":\"Ann\",\"lastname\":\"Lee\"}}}", null);
    }

    /** Calls a backend replacement directly (set-up and read-back of the server's state), with a conceptCode if given. */
    private static String call(BackendServer server, String method, String path, String body, String cookie, String... concept) {
        // The header pair is added only when a code is given, and only the first code is used; the
        // first element of AppRobot.call's result is returned.
        return AppRobot.call(server.endpoint(), method, path, body, cookie,
                concept.length > 0 ? new String[] {"conceptCode", concept[0]} : new String[0])[0];
    }
}
