/*
 * End-to-end Robolectric tests that start the app at OnBoardingActivity, let it settle into
 * MainActivity, and drive the home, finder, restaurant details, ordering, rating and location-off
 * screens against a test backend. Before launching, each test rewrites restaurant records through
 * /test/restaurants. openAt picks a GMT offset so that the restaurant's local hour is the wanted
 * one. The answer to every rewrite is kept in patches, and after the test it is posted back,
 * newest first. The Geocoder is replaced by a two-place shadow. Helpers poll with idleUntil and
 * read screens by gathering every TextView's text from view trees.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PdfViewerFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.TurnOnLocationFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Home dashboard, rating, restaurant finder and details, ordering and preferred restaurant, turn on location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeAndRestaurantsTest.ShadowPlacesGeocoder.class)
public class HomeAndRestaurantsTest {
    /**
     * Each entry is {restaurant id, server answer to that patch}. restoreRestaurants posts these
     * answers back in reverse order, so the answer from the first patch of a restaurant is posted
     * last.
     */
    private final List<String[]> patches = new ArrayList<>();
    /**
     * GMT offset zone last written by openAt, such as "GMT-05:00". placeOrderAtOrlando and the
     * pick-up-today test read it, and it is null until openAt has run in the current test.
     */
    private String openZone;
    /**
     * Taken when the test instance is built, so restoreRestaurants can undo the
     * TimeZone.setDefault call made by a test.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    /** The device's geocoder: the few places these tests search for, by name or zip code, or by coordinates nearby. */
    @Implements(Geocoder.class)
    public static class ShadowPlacesGeocoder {
        /**
         * Each row holds postal code, locality, latitude and longitude as strings, parsed again on
         * every lookup.
         */
        private static final String[][] PLACES = {{"32801", "Orlando", "28.5383", "-81.3792"}, {"75201", "Dallas", "32.7876", "-96.7994"}};

        /**
         * Matches a place when the query contains its zip code, or when the query starts with its
         * city name, ignoring case. "32801" and "dallas, tx" find a place, but "Dal" does not,
         * because "dal" does not start with "dallas". Every match is returned; max is not
         * consulted.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (String[] place : PLACES) {
                if (name.contains(place[0]) || name.toLowerCase(Locale.US).startsWith(place[1].toLowerCase(Locale.US))) {
                    found.add(address(place));
                }
            }
            return found;
        }

        /**
         * Uses the sum of the latitude and longitude differences, in degrees, against 0.1. For
         * example, 28.55, -81.40 gives 0.0117 + 0.0208 = 0.0325, so Orlando is returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (String[] place : PLACES) {
                if (Math.abs(Double.parseDouble(place[2]) - latitude) + Math.abs(Double.parseDouble(place[3]) - longitude) < 0.1) {
                    found.add(address(place));
                }
            }
            return found;
        }

        /**
         * Only postal code, locality and coordinates are set on the Address; no street or admin
         * area.
         */
        private static Address address(String[] place) {
            Address address = new Address(Locale.US);
            address.setPostalCode(place[0]);
            address.setLocality(place[1]);
            address.setLatitude(Double.parseDouble(place[2]));
            address.setLongitude(Double.parseDouble(place[3]));
            return address;
        }
    }

    /**
     * The default time zone is restored first, then saved answers are replayed from last to first.
     * A test that called openNow("1140") and then patch("1140", ...) posts the patch's answer,
     * then openNow's answer.
     */
    @After
    public void restoreRestaurants() throws IOException {
        TimeZone.setDefault(deviceZone);
        for (int i = patches.size() - 1; i >= 0; i--) {
            server("POST", "/test/restaurants/" + patches.get(i)[0], patches.get(i)[1]);
        }
    }

    @Test
    public void homeShowsTheNearestRestaurantWithItsWaitEstimateAndAlert() throws IOException {
        // The restaurant must be open now for the wait estimate, rather than the wait-list opening
        // time, to appear.
        openNow("1140");
        // The message carries h1 and p tags, which the assertions below expect split into title
        // and message.
        patch("1140", "{\"appSystemAlertMessage\":\"<h1> Closing early </h1><p>We close at 8 PM tonight.</p>\","
                + "\"appSystemAlertURL\":{\"name\":\"See hours\",\"url\":\"https://www.restaurant.example/locations/140\"}}");
        MainActivity main = launch();
        // The estimate loads asynchronously, so the test waits for its "Est" prefix before reading
        // any field.
        idleUntil(() -> text(main, R.id.wait_est_time).startsWith("Est"));
        assertEquals("Orlando Downtown", text(main, R.id.restaurant_location_text));
        assertTrue(text(main, R.id.wait_est_time), text(main, R.id.wait_est_time).matches("Est\\. wait \\d+-\\d+ Mins for a party of 4"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.wait_est_time).getVisibility());
        // The restaurant's alert shows when the guest comes back to the home screen.
        backToHome(main);
        // The banner appears only after the tab round trip in backToHome.
        idleUntil(() -> main.findViewById(R.id.system_alert_banner).getVisibility() == View.VISIBLE);
        assertEquals("Closing early", text(main, R.id.system_alert_title));
        assertEquals("We close at 8 PM tonight.", text(main, R.id.system_alert_message));
        assertEquals("See hours", text(main, R.id.system_alert_view_details));
    }

    @Test
    public void anAlertWithoutItsTagsShowsAllItsTextAsTheTitle() throws IOException {
        openNow("1140");
        patch("1140", "{\"appSystemAlertMessage\":\"Closing early tonight\"}");
        MainActivity main = launch();
        backToHome(main);
        idleUntil(() -> main.findViewById(R.id.system_alert_banner).getVisibility() == View.VISIBLE);
        assertEquals("Closing early tonight", text(main, R.id.system_alert_title));
        assertEquals(View.GONE, main.findViewById(R.id.system_alert_message).getVisibility());
    }

    @Test
    public void beforeOpeningTheHomeShowsWhenTheWaitListOpens() throws IOException {
        // The restaurant's local hour is 8, before the 11:00 AM opening time expected below.
        openAt("1140", 8);
        MainActivity main = launch();
        idleUntil(() -> text(main, R.id.wait_est_time).startsWith("Wait list"));
        assertEquals("Wait list opens at 11:00 AM", text(main, R.id.wait_est_time));
    }

    @Test
    public void anOrderStillToPickUpTodayShowsItsBannerInsteadOfTheButtons() throws IOException {
        openNow("1140");
        // The phone is in the restaurant's time zone, so the pick-up is later today.
        TimeZone.setDefault(TimeZone.getTimeZone(openZone));
        // Pick-up is 40 minutes ahead, so the order is still to come today and the banner replaces
        // the order button and wait estimate.
        MainActivity main = launchWithOrder(placeOrderAtOrlando(), 40);
        idleUntil(() -> main.findViewById(R.id.order_to_go_warning_section).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_to_go_warning_section).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_order_to_go_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wait_est_time).getVisibility());
        // Tapping the banner leads to the order's confirmation screen.
        main.findViewById(R.id.order_to_go_warning_section).performClick();
        idleUntil(() -> main.getVisibleFragment() instanceof OrderConfirmationFragment);
        assertTrue(main.getVisibleFragment() instanceof OrderConfirmationFragment);
    }

    @Test
    public void restaurantDetailsShowAddressPhoneHoursAndThePdfMenu() throws IOException {
        openNow("1140");
        // The link has no scheme; the viewer below still fetches it from the backend at
        // /menus/1140.pdf.
        patch("1140", "{\"restStaticMenuLink\":\"www.restaurant.example/menus/1140.pdf\"}");
        MainActivity main = launch();
        idleUntil(() -> main.findViewById(R.id.restaurant_location_section).getVisibility() == View.VISIBLE);
        // Tapping the restaurant name on home opens its details screen.
        main.findViewById(R.id.restaurant_name_section).performClick();
        idleUntil(() -> text(main, R.id.waiting_list_info).startsWith("Est"));
        assertEquals("Orlando Downtown", text(main, R.id.location_details_name));
        assertEquals("45 Example Ave\nOrlando, FL 32801", text(main, R.id.location_detail));
        assertEquals("(407) 555-0140", text(main, R.id.loc_details_restaurant_phone));
        ExpandableListView hours = main.findViewById(R.id.location_details_open_schedule);
        ExpandableListAdapter week = hours.getExpandableListAdapter();
        // One group per weekday; group 0 and its children hold today's dine-in and To Go hours.
        assertEquals(7, week.getGroupCount());
        StringBuilder today = new StringBuilder();
        // Group and child views are built straight from the adapter with the list as parent, so
        // their texts can be gathered even if the group is not expanded on screen.
        collect(week.getGroupView(0, true, null, hours), today);
        for (int i = 0; i < week.getChildrenCount(0); i++) {
            collect(week.getChildView(0, i, false, null, hours), today);
        }
        assertTrue(today.toString(), today.toString().contains("11:00 AM - 10:00 PM") && today.toString().contains("To Go\n11:00 AM - 9:30 PM"));
        assertTrue(text(main, R.id.waiting_list_info), text(main, R.id.waiting_list_info).matches("Est\\. wait \\d+-\\d+ minutes"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.reservation_button).getVisibility());
        // The phone field dials: its click starts an activity whose data is a tel: URI with
        // dashes.
        main.findViewById(R.id.loc_details_restaurant_phone).performClick();
        assertEquals("tel:407-555-0140", Shadows.shadowOf(main).getNextStartedActivity().getDataString());

        // The static menu is a PDF: the viewer fetches it and shows one image per page of the served file.
        main.findViewById(R.id.order_togo_button).performClick();
        idleUntil(() -> main.getVisibleFragment() instanceof PdfViewerFragment);
        assertTrue(main.getVisibleFragment() instanceof PdfViewerFragment);
        ViewGroup pages = main.findViewById(R.id.pdf_pages);
        idleUntil(() -> pages.getChildCount() > 0);
        // Counts pages in the same file the app fetched. The split uses limit -1 so trailing
        // pieces are kept, and pieces minus one equals the number of matches. The \b keeps
        // "/Type/Pages" out; a file with one "/Type/Pages" and three "/Type/Page" splits into 4
        // pieces, giving 3.
        int served = AppRobot.backend("GET", "/menus/1140.pdf", null, null).split("/Type/Page\\b", -1).length - 1;
        assertEquals(served, pages.getChildCount());
        assertTrue(pages.getChildAt(0) instanceof ImageView);
        // An empty string means no dialog is showing, so the PDF loaded without an error dialog.
        assertEquals("", dialogText());
    }

    @Test
    public void finderListsNearbyRestaurantsAndSearchesPlaces() throws IOException {
        openNow("1140");
        MainActivity main = launch();
        // Tab index 1 is the FIND tab.
        main.getmTabLayout().getTabAt(1).select();
        // Polls until the list has several rows and the first one has its wait estimate, as the
        // row format below needs it.
        idleUntil(() -> restaurants(main).getCount() > 1 && row(restaurants(main), 0).contains("Est"));
        ListView list = restaurants(main);
        // row joins a row's texts with '|': name, street, city line, two distance-related fields,
        // wait estimate, then a trailing '|' from the last text.
        assertTrue(row(list, 0), row(list, 0).matches("Orlando Downtown\\|45 Example Ave\\|Orlando, FL 32801\\|1\\|1 min\\|Est\\. Wait: \\d+-\\d+ mins\\|"));
        assertTrue(row(list, 1), row(list, 1).startsWith("Kissimmee|"));

        AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
        search.setText("Dal");
        idleUntil(() -> search.getAdapter().getCount() > 0);
        assertEquals("Dallas, TX, USA", search.getAdapter().getItem(0));
        search.showDropDown();
        // AutoCompleteTextView keeps its popup in the private field mPopup. The popup's list is
        // measured and laid out by hand so that row views exist for performItemClick to click.
        ListPopupWindow suggestions = ReflectionHelpers.getField(search, "mPopup");
        suggestions.getListView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        suggestions.getListView().layout(0, 0, 480, 800);
        suggestions.performItemClick(0);
        // Choosing the suggestion re-centres the finder on Dallas, so its restaurant takes the
        // first row.
        idleUntil(() -> row(list, 0).startsWith("Dallas"));
        assertTrue(row(list, 0), row(list, 0).startsWith("Dallas Uptown|2500 Demo Rd|Dallas, TX 75201|1|"));

        // Tapping a finder row opens that restaurant's details.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> "Dallas Uptown".equals(text(main, R.id.location_details_name)));
        assertEquals("Dallas Uptown", text(main, R.id.location_details_name));
    }

    @Test
    public void changingTheOrderingRestaurantChecksCapacityThenReturnsToTheMenu() throws IOException {
        // The helper ends on the Kissimmee tap; this test checks the outcome when the pick-up slot
        // has room.
        MainActivity main = changeOrderingRestaurantToKissimmee();
        idleUntil(() -> "Kissimmee".equals(text(main, R.id.location_info)));
        // The stored current restaurant switches to 1161 only after the capacity check passes.
        assertEquals("1161", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
        assertTrue(main.getVisibleFragment() instanceof MenuCategoryFragment);
        assertEquals("Kissimmee", text(main, R.id.location_info));
    }

    @Test
    public void aFullPickupTimeAtTheNewRestaurantIsToldAndTheRestaurantKept() throws IOException {
        // Zero capacity per slot makes any pick-up time at 1161 unavailable.
        patch("1161", "{\"orderCapacityPerSlot\":0}");
        MainActivity main = changeOrderingRestaurantToKissimmee();
        idleUntil(() -> dialogText().contains("Your selected time is not available at this restaurant."));
        assertTrue(dialogText(), dialogText().contains("Your selected time is not available at this restaurant."));
        // On refusal the stored current restaurant stays at the one chosen before, 1140.
        assertEquals("1140", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
    }

    /** ORDER tab (the menu of the nearest restaurant), change location, pick Kissimmee in the finder. */
    private MainActivity changeOrderingRestaurantToKissimmee() throws IOException {
        // Both restaurants are made open now so each is listed with hours that allow ordering.
        openNow("1140");
        openNow("1161");
        MainActivity main = launch();
        // Waits for the app to set the nearest restaurant as current before switching to the ORDER
        // tab.
        idleUntil(() -> "1140".equals(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main)));
        // Tab index 2 is the ORDER tab, whose menu shows the current restaurant's name in
        // location_info.
        main.getmTabLayout().getTabAt(2).select();
        idleUntil(() -> "Orlando Downtown".equals(text(main, R.id.location_info)));
        // Tapping the location bar of the menu opens the restaurant finder.
        main.findViewById(R.id.menu_category_location_layout).performClick();
        idleUntil(() -> restaurants(main).getCount() > 1);
        ListView list = restaurants(main);
        assertTrue(row(list, 1), row(list, 1).startsWith("Kissimmee|"));
        // Kissimmee is the second row; this tap starts the capacity check that the two tests
        // assert on.
        list.performItemClick(list.getChildAt(1), 1, 0);
        return main;
    }

    @Test
    public void rateYourVisitSendsTheRatingToTheServerThenOffersTheStore() throws IOException {
        openNow("1140");
        String orderId = placeOrderAtOrlando();
        // Pick-up was an hour ago, so home shows the rate button for this order.
        MainActivity main = launchWithOrder(orderId, -60);
        View feedback = openFeedback(main);
        // The stored rate of "3" checked below comes from this choice of great.
        feedback.findViewById(R.id.great_button).performClick();
        feedback.findViewById(R.id.add_more_details).performClick();
        ((TextView) feedback.findViewById(R.id.feedback_comment_input)).setText("Warm bread, quick pick-up");
        feedback.findViewById(R.id.feedback_submit_button).performClick();
        idleUntil(() -> dialogText().contains("Enjoying the app?"));

        // Reads back what the server stored for this order, through the test endpoint.
        String stored = server("GET", "/test/feedback/" + orderId, null);
        assertTrue(stored, stored.contains("\"rate\":\"3\"") && stored.contains("Warm bread, quick pick-up"));
        assertEquals(View.GONE, main.findViewById(R.id.home_rate_button).getVisibility());
        assertTrue(dialogText(), dialogText().contains("Enjoying the app?"));
        clickInDialog("Yes");
        assertEquals("market://details?id=com.talrino.mobile.olivegarden",
                Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRatingTheServerRefusesShowsTheError() throws IOException {
        // This id was never submitted to the server, and the rating sent for it ends in the error
        // dialog.
        MainActivity main = launchWithOrder("OG000000000", -60);
        View feedback = openFeedback(main);
        feedback.findViewById(R.id.excellent_button).performClick();
        feedback.findViewById(R.id.feedback_submit_button).performClick();
        idleUntil(() -> dialogText().contains("This service is not available right now."));
        assertTrue(dialogText(), dialogText().contains("This service is not available right now."));
        // The rate button stays visible, so the guest can try again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_rate_button).getVisibility());
    }

    /** Home's rate button, once shown for the picked-up order: the rating dialog. */
    private View openFeedback(MainActivity main) {
        // Waits twice: first for the rate button, then for a dialog that holds the rating buttons.
        // The decor view is returned so callers can find the buttons inside it.
        idleUntil(() -> main.findViewById(R.id.home_rate_button).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.home_rate_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.great_button) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void thePreferredRestaurantIsStoredInTheProfileAndShown() throws IOException {
        openNow("1140");
        // nanoTime gives each run a fresh email, so registering never collides with an account
        // from an earlier run.
        String email = "pat" + System.nanoTime() + "@example.com";
        // The account is made directly on the server; the app only signs in with it.
        server("POST", "/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email
                + "\",\"password\":\"Olive#2024\",\"name\":{\"firstName\":\"Pat\",\"lastName\":\"Lee\"}}}");
        MainActivity main = launch();
        idleUntil(() -> main.findViewById(R.id.restaurant_location_section).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.restaurant_name_section).performClick();
        idleUntil(() -> "Orlando Downtown".equals(text(main, R.id.location_details_name)));
        // A guest taps the star: signs in, then the restaurant becomes the preferred one.
        main.findViewById(R.id.iv_header_preferred_icon).performClick();
        idleUntil(() -> main.findViewById(R.id.email_text_field) != null);
        ((TextView) main.findViewById(R.id.email_text_field)).setText(email);
        ((TextView) main.findViewById(R.id.password_text_field)).setText("Olive#2024");
        main.findViewById(R.id.sign_in_button).performClick();
        idleUntil(() -> dialogText().contains("Your preferred restaurant was updated."));

        assertTrue(dialogText(), dialogText().contains("Your preferred restaurant was updated."));
        // Confirms on the server, not just on screen, that the profile now holds restaurant 1140.
        assertTrue(profile(email, "Olive#2024").contains("\"restaurantIdentifier\":\"1140\""));
        clickInDialog("OK");
        main.getmTabLayout().getTabAt(1).select();
        idleUntil(() -> restaurants(main).getCount() > 0);
        ListView list = restaurants(main);
        // The first finder row is Orlando Downtown, and its preferred marker is now visible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.restaurant_preferred).getVisibility());
    }

    @Test
    public void withLocationOffTheGuestTurnsItOnOrChoosesTheRestaurantByHand() throws IOException {
        openNow("1140");
        // start() is used below instead of launch(), so returningUserInOrlando is not run again
        // after both providers are switched off.
        AppRobot.returningUserInOrlando();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = start();
        main.findViewById(R.id.home_order_to_go_button).performClick();
        idleUntil(() -> main.getVisibleFragment() instanceof TurnOnLocationFragment);
        assertTrue(main.getVisibleFragment() instanceof TurnOnLocationFragment);

        main.findViewById(R.id.turn_on_loc_btn).performClick();
        // Turn on location opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, Shadows.shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.choose_loc_btn).performClick();
        idleUntil(() -> main.getVisibleFragment() instanceof RestaurantFinderFragment);
        AutoCompleteTextView search = main.getVisibleFragment().getView().findViewById(R.id.autoCompleteTextView);
        search.setText("32801");
        // Sending the IME search action runs the search; the geocoder shadow resolves "32801" to
        // Orlando.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> restaurants(main).getCount() > 0);
        ListView list = restaurants(main);
        assertTrue(row(list, 0), row(list, 0).startsWith("Orlando Downtown|"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        idleUntil(() -> main.getVisibleFragment() instanceof MenuCategoryFragment);
        assertTrue(main.getVisibleFragment() instanceof MenuCategoryFragment);
        // Picking a restaurant by hand sets it as current and leads to its menu.
        assertEquals("1140", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(main));
    }

    /** A guest's to-go order placed earlier at Orlando Downtown (pay at the restaurant); its id. */
    private String placeOrderAtOrlando() throws IOException {
        // Pick-up is 40 minutes ahead in the restaurant's zone from openAt, so openNow or openAt
        // must run first.
        Calendar pickup = Calendar.getInstance(TimeZone.getTimeZone(openZone));
        pickup.add(Calendar.MINUTE, 40);
        // %1$tm/%1$td/%1$tY gives a two-digit month and day and a four-digit year. %1$tl:%1$tM
        // %1$Tp gives an unpadded 12-hour time with upper-case AM or PM, such as "3:05 PM".
        String answer = server("POST", "/api/v1/orders/submit", String.format(Locale.US, "{\"restaurantId\":\"1140\","
                + "\"menus\":[{\"id\":\"crispy-calamari\",\"quantity\":1}],\"pickupDate\":\"%1$tm/%1$td/%1$tY\","
                + "\"pickupTime\":\"%1$tl:%1$tM %1$Tp\",\"userInfo\":{\"email\":\"ana@example.com\",\"name\":{\"firstName\":\"Ana\"}},"
                + "\"paymentDetails\":[]}", pickup));
        // The id is read from the JSON answer as word characters; if none is found, the assertion
        // reports the whole answer.
        Matcher id = Pattern.compile("\"orderId\":\"(\\w+)\"").matcher(answer);
        assertTrue(answer, id.find());
        return id.group(1);
    }

    /** The device of a guest who ordered: the app kept the order's id and its pick-up time, minutes from now. */
    private MainActivity launchWithOrder(String orderId, int minutes) {
        Application app = RuntimeEnvironment.getApplication();
        // The saved order id and the order transaction type are what make home treat this device
        // as having an order.
        PreferenceManager.ORDER_ID.setStringValue(app, orderId);
        PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(app, "keys.TRANSACTION_ORDER");
        // Uses the device's default zone, so a negative number of minutes puts the pick-up in the
        // past and a positive one later today.
        Calendar pickedUp = Calendar.getInstance();
        pickedUp.add(Calendar.MINUTE, minutes);
        // Only the pick-up date and time are set on the cached order, in the same formats the
        // server order uses.
        CreateOrders order = new CreateOrders();
        order.setPickupDate(String.format(Locale.US, "%1$tm/%1$td/%1$tY", pickedUp));
        order.setPickupTime(String.format(Locale.US, "%1$tl:%1$tM %1$Tp", pickedUp));
        CacheUtils.saveLastOrderForReorder(app, order);
        return launch();
    }

    private MainActivity launch() {
        // Sets up the returning guest before the activity is built, so onboarding can pass
        // straight through.
        AppRobot.returningUserInOrlando();
        return start();
    }

    private MainActivity start() {
        // setup() runs OnBoardingActivity through its lifecycle, and settle returns the activity
        // the app lands on, which these tests expect to be MainActivity.
        return (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
    }

    /** The guest goes to the FIND tab and back to HOME. */
    private static void backToHome(MainActivity main) {
        // FIND is selected, the app idles for 300 ms, then HOME is selected again.
        main.getmTabLayout().getTabAt(1).select();
        AppRobot.idle(300);
        main.getmTabLayout().getTabAt(0).select();
    }

    /** Lets the app run until the condition holds, ten seconds at most. */
    private static void idleUntil(BooleanSupplier condition) {
        // At most 50 rounds of 200 ms, about ten seconds. It returns quietly when time runs out,
        // so the following assertion reports the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            AppRobot.idle(200);
        }
    }

    /** Puts the restaurant in a time zone where it is now mid-afternoon, with no closed days: open, wait list open. */
    private void openNow(String id) throws IOException {
        // Hour 15, so it is 3 PM at the restaurant.
        openAt(id, 15);
    }

    /** Puts the restaurant in a time zone where the hour is now the given one, with no closed days. */
    private void openAt(String id, int hour) throws IOException {
        // The first % 24 keeps the sign in Java, so adding 36 and taking % 24 again lands in
        // 0..23, and subtracting 12 gives an offset in -12..11. For hour 15 at 20 UTC: -5, 31, 7,
        // then -5, so 20 - 5 = 15. For hour 15 at 2 UTC: 13, 49, 1, then -11, giving 15 on the
        // previous day.
        int offset = ((hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) % 24 + 36) % 24 - 12;
        // %+03d always writes a sign and at least two digits, so -5 becomes "GMT-05:00" and 7
        // becomes "GMT+07:00".
        openZone = String.format(Locale.US, "GMT%+03d:00", offset);
        // Emptying closedDays means the chosen hour is never on a closed day.
        patch(id, "{\"timeZoneInUTC\":\"" + openZone + "\",\"closedDays\":[]}");
    }

    private void patch(String id, String json) throws IOException {
        // The answer to the POST is kept so that restoreRestaurants can post it back later.
        patches.add(new String[]{id, server("POST", "/test/restaurants/" + id, json)});
    }

    private static String server(String method, String path, String body) {
        // Calls the backend with no session token.
        return AppRobot.backend(method, path, body, null);
    }

    /** The account's profile as the server keeps it (signed in over HTTP). */
    private static String profile(String email, String password) {
        // Signs in over HTTP at the backend's endpoint; the second element of the result is passed
        // as the session argument of the details call.
        String[] login = AppRobot.call(TestApplication.backend().endpoint(), "POST", "/api/v1/profile/login",
                "{\"emailId\":\"" + email + "\",\"password\":\"" + password + "\"}", null);
        return AppRobot.backend("POST", "/api/v1/profile/details", "{}", login[1]);
    }

    /** The restaurant list of the finder on screen (an empty one while there is none). */
    private static ListView restaurants(MainActivity main) {
        Fragment screen = main.getVisibleFragment();
        // The list is read only while the finder is the visible fragment and its view exists.
        ListView list = screen instanceof RestaurantFinderFragment && screen.getView() != null
                ? screen.getView().findViewById(R.id.restaurantsList) : null;
        // A new empty ListView stands in otherwise, so polled conditions see a count of 0 instead
        // of null.
        return list != null ? list : new ListView(main);
    }

    private static String row(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        // A fresh row view is built from the adapter, so rows can be read even if they are not
        // laid out on screen.
        collect(list.getAdapter().getView(position, null, list), sb);
        // Each text ends with '\n', which becomes '|'; "A\nB\n" reads as "A|B|".
        return sb.toString().replace('\n', '|');
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A view missing from the current layout reads as "", so polled startsWith and equals
        // checks become false instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    /** Every text of the dialogs on screen. */
    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    private static void clickInDialog(String label) {
        // Only the most recent dialog is searched.
        clickLabel(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        // Idles 500 ms so that the work started by the click can run before the caller asserts.
        AppRobot.idle(500);
    }

    /**
     * Depth-first search for a TextView whose trimmed text equals the label. If its click reports
     * false, the search goes on through the remaining views.
     */
    private static boolean clickLabel(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText().toString().trim())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickLabel(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first. Every TextView adds its text and a newline, empty texts included, so the same
     * view tree always yields the same line order.
     */
    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
