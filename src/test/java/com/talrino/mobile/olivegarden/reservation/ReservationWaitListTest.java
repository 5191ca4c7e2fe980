/*
 * Robolectric tests for making, listing, sharing, editing and cancelling reservations and for
 * finding, joining, editing and leaving the wait list. Each test starts MainActivity as a
 * returning user in Orlando, moves through the screens with click and type, and reads the current
 * tab's fragment through top. Results are checked both on screen and on the backend, through post
 * calls to the reservation search, wait-list visit details and wait-list status endpoints. Before
 * each test the wait-list hours of restaurant 1140 are opened all day and the previous answer is
 * saved, then posted back afterwards. Some tests first put another party on the wait list through
 * joinOnServer and cancel it when done.
 */
package com.talrino.mobile.olivegarden.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.AppRobot;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.TestApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListRemovedListFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ReservationListFragment;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reservations (make, edit, list, share, cancel) and the wait list (finder, join, status, edit, leave). */
@RunWith(RobolectricTestRunner.class)
public class ReservationWaitListTest {
    /**
     * Test-only backend path: posting hours answers a body that is kept and later posted back to
     * the same path, so that answer must itself be a valid request for it.
     */
    private static final String HOURS = "/test/restaurants/1140/waitlist-hours";
    /**
     * JUnit makes a new instance for each test, so this holds only the answer saved by the current
     * test's setup.
     */
    private String waitListHours;

    /** Orlando Downtown's wait list is open all day, so the wait list tests do not depend on the hour. */
    @Before
    public void openWaitListAllDay() throws Exception {
        waitListHours = post(HOURS, "{\"startTime\":\"00:00:00\",\"endTime\":\"23:59:59\"}");
    }

    @After
    public void restoreWaitListHours() throws Exception {
        // Posts the saved answer back after every test, including failed ones, so later tests see
        // the restaurant's earlier hours.
        post(HOURS, waitListHours);
    }

    @Test
    public void guestReservesAServerTimeAndEditsIt() throws Exception {
        MainActivity main = openReservation(start());
        // The times the backend offers for the chosen day, in the order the screen lays them out.
        assertEquals(Arrays.asList("5:30PM", "5:45PM", "6:00PM", "6:15PM", "6:30PM"), slots(main));
        click(main, R.id.nmbr_guest_txt);
        // The guest count picker is a dialog fragment found under the tag reservation.
        DialogFragment guests = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("reservation");
        ((NumberPicker) guests.getView().findViewById(R.id.dlg_guest_picker)).setValue(4);
        // Done applies the picker's value; the idle lets the screen show the new count before it
        // is checked.
        guests.getView().findViewById(R.id.dlg_guest_done).performClick();
        AppRobot.idle(1500);
        assertEquals("4 Guests", text(main, R.id.nmbr_guest_txt));
        fillReservation(main, "Ana", "ana.r@example.com");
        book(main, "6:15PM");
        // The confirmation writes the time zero-padded with a space, 06:15 PM, while the slot
        // reads 6:15PM.
        assertTrue(dialogText(R.id.dlg_reservation_details).endsWith(" at 06:15 PM for 4 Guests"));
        // The backend search by email answers this guest's reservations; the first is the one just
        // made.
        JsonObject booked = reservations("ana.r@example.com").get(0).getAsJsonObject();
        assertEquals("Confirmation #: " + booked.get("confirmationNumber").getAsString(), dialogText(R.id.dlg_reservation_number));
        assertEquals(4, booked.get("numberOfGuests").getAsInt());

        // Edit from the confirmation: the same reservation moves to another time.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reservation_edit).performClick();
        // Editing asks for confirmation in the app's modal before the reservation screen reopens.
        confirmCustomDialog(main);
        book(main, "6:30PM");
        JsonArray after = reservations("ana.r@example.com");
        // Still one reservation with the same confirmation number proves the edit moved it rather
        // than booking a second one.
        assertEquals(1, after.size());
        assertEquals(booked.get("confirmationNumber"), after.get(0).getAsJsonObject().get("confirmationNumber"));
        assertEquals("6:30 PM", after.get(0).getAsJsonObject().get("timeReserved").getAsString());
    }

    @Test
    public void signedInGuestListsSharesAndCancelsReservations() throws Exception {
        MainActivity main = start();
        // signIn registers the account with a first name built from the email, so the reservation
        // form is expected to be prefilled with it.
        signIn(main, "rae.r@example.com", "4075550142");
        openReservation(main);
        assertEquals("Rae", text(main, R.id.first_name_reservation_field));
        // No guest count is chosen here, so the booking keeps the screen's starting count, shown
        // as 2 Guests in the list below.
        book(main, "6:00PM");
        // Closing the confirmation dialog returns to the app before the reservation list is
        // opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reservation_close).performClick();
        AppRobot.idle(1000);

        openMore(main);
        click(main, R.id.more_reservations);
        assertTrue(top(main) instanceof ReservationListFragment);
        assertEquals("6:00 PM", text(main, R.id.time_reservation));
        assertEquals("2 Guests", text(main, R.id.guest_reservation_number));
        assertEquals("Orlando Downtown", text(main, R.id.reservation_restaurant_name));

        click(main, R.id.share_reservation_btn);
        // The share button starts an activity directly with ACTION_SEND, and the shadow records
        // that intent for reading.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("6:00PM for 2 people"));

        // The shared row keeps its day: editing it offers that day's times and moves the reservation.
        click(main, R.id.edit_reservation_btn);
        confirmCustomDialog(main);
        book(main, "6:15PM");
        JsonObject moved = reservations("rae.r@example.com").get(0).getAsJsonObject();
        // The backend keeps dates with dashes while tomorrow() formats with slashes, so slashes
        // are swapped before comparing.
        assertEquals(tomorrow().replace('/', '-'), moved.get("dateReserved").getAsString());
        assertEquals("6:15 PM", moved.get("timeReserved").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_reservation_close).performClick();
        AppRobot.idle(1000);
        // After closing the confirmation the list is opened again, so the delete button belongs to
        // the moved reservation.
        openMore(main);
        click(main, R.id.more_reservations);

        click(main, R.id.delete_reservation_btn);
        confirmCustomDialog(main);
        // The cancellation message names the guest, the party size and the moved time.
        assertTrue(dialogText(R.id.reservation_cancelled_message).startsWith("Rae, your reservation for 2 Guests at 6:15 PM"));
        // An empty search shows the reservation was removed on the server, not only on screen.
        assertEquals(0, reservations("rae.r@example.com").size());
    }

    @Test
    public void waitListFinderShowsTheServersWaitEstimate() throws Exception {
        // Another party is put on the line first so the finder has a wait to quote; the finally
        // block cancels it even if an assertion fails.
        String other = joinOnServer("Zed", "4075550149");
        try {
            MainActivity main = start();
            openMore(main);
            click(main, R.id.more_wait_list);
            AppRobot.idle(1500);
            assertTrue(top(main) instanceof JoinWaitListFindLocationFragment);
            // The pins can't be drawn here (no map), so the statuses they would show are read from the screen's list.
            Field list = JoinWaitListFindLocationFragment.class.getDeclaredField("searchResultRestaurants");
            list.setAccessible(true);
            SearchResultRestaurant orlando = (SearchResultRestaurant) ((List<?>) list.get(top(main))).get(0);
            assertEquals("Orlando Downtown", orlando.getName());
            // The status shown for the restaurant must equal the server's quote for a party of 4,
            // in low-high form.
            assertEquals(serverQuote(4), orlando.getStatus());
        } finally {
            post("/api/v1/waitlist/TOG/140/" + other + "/cancel", "{}");
        }
    }

    @Test
    public void guestJoinsTheWaitListAndGetsThePlaceInLine() throws Exception {
        MainActivity main = openJoinWaitList(start());
        // The screen adds a minutes suffix to the server's low-high quote.
        assertEquals(serverQuote(4) + " mins", text(main, R.id.estimated_wait_time));
        // The first press opens the guest form; the second press, after typing, submits it.
        click(main, R.id.waitlist_single_button);
        type(main, R.id.waitlist_create_acc_first_name, "Ana");
        type(main, R.id.waitlist_create_acc_last_name, "Lima");
        type(main, R.id.waitlist_create_acc_mobile_phone, "4075550141");
        type(main, R.id.waitlist_create_acc_email, "ana.w@example.com");
        click(main, R.id.waitlist_single_button);

        assertTrue(top(main) instanceof JoinWaitListConfirmationFragment);
        assertEquals("Ana, you are on the wait list!", text(main, R.id.waitlist_user_info));
        assertEquals("4", text(main, R.id.waitlist_number_of_people));
        // The server's record is looked up by the visit id the app stored when joining.
        JsonObject visit = visit(main);
        assertEquals("Waiting", visit.get("status").getAsString());
        assertEquals("4075550141", visit.get("phoneNumber").getAsString());
        assertEquals(4, visit.get("numberOfGuest").getAsInt());
        // The screen is compared with the place in line the server reports for this visit.
        assertPlaceInLine(main, visit.get("placeInWaitingList").getAsInt());
    }

    @Test
    public void signedInGuestFollowsEditsAndLeavesTheWaitList() throws Exception {
        MainActivity main = start();
        signIn(main, "sam.w@example.com", "4075550144");
        openJoinWaitList(main);
        // For a signed-in guest the form is prefilled from the profile, so the next press submits
        // without typing.
        click(main, R.id.waitlist_single_button);
        assertEquals("Sam", text(main, R.id.waitlist_create_acc_first_name));
        click(main, R.id.waitlist_single_button);
        assertTrue(top(main) instanceof JoinWaitListConfirmationFragment);

        // The home banner reads the visit from the server.
        click(main, R.id.waitlist_cancel_and_return_to_home_button);
        // The home banner says next in line for place 1 and otherwise the place plus the suffix
        // from CommonUtils.getSuffixNumber.
        int place = visit(main).get("placeInWaitingList").getAsInt();
        assertEquals(place == 1 ? main.getString(R.string.waitlist_next_in_line_info)
                : main.getString(R.string.on_wait_list, place + CommonUtils.getSuffixNumber(place)), text(main, R.id.number_of_wait_list));

        // Edit the party size: the server keeps the visit with the new size.
        click(main, R.id.wait_list_warning_section);
        click(main, R.id.waitlist_edit_update_button);
        // Row index 5 of the party size list is the one expected to set 6 guests, as checked after
        // saving.
        RecyclerView sizes = top(main).getView().findViewById(R.id.waitlist_recycler_view_guest);
        sizes.getChildAt(5).findViewById(R.id.item_layout).performClick();
        AppRobot.idle(1500);
        click(main, R.id.waitlist_edit_update_button);
        // Saving the new size asks for confirmation in a popup, whose positive button is pressed
        // here.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(1500);
        click(main, R.id.waitlist_single_button);
        assertTrue(top(main) instanceof JoinWaitListConfirmationFragment);
        assertEquals("6", text(main, R.id.waitlist_number_of_people));
        // The visit id is read before leaving so the cancelled visit can still be looked up on the
        // server afterwards.
        String visitId = PreferenceManager.VISIT_ID.getStringValue(main);
        assertEquals(6, visit(main).get("numberOfGuest").getAsInt());

        // Leave the wait list.
        click(main, R.id.waitlist_edit_update_button);
        // On the edit screen this button leaves the wait list, again after a confirmation popup.
        click(main, R.id.waitlist_cancel_and_return_to_home_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(1500);
        assertTrue(top(main) instanceof JoinWaitListRemovedListFragment);
        assertEquals("Sam, your party has been removed from the wait list.", text(main, R.id.waitlist_removed_username));
        // The server keeps the visit with status Cancelled rather than dropping it, so the details
        // call still answers.
        assertEquals("Cancelled", JsonParser.parseString(post("/api/v1/waitlist/TOG/140/" + visitId + "/details",
                "{}")).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void reservationMistakesAndRefusalsAreShown() throws Exception {
        // A reservation at 06:00 PM tomorrow is made on the server first, so the 6:15PM request
        // later falls within two hours of it.
        post("/api/v1/reservations/1140", "{\"dateReserved\":\"" + tomorrow() + "\",\"timeReserved\":\"06:00 PM\","
                + "\"numberOfGuests\":2,\"guestInfo\":{\"firstName\":\"Ola\",\"lastName\":\"Vik\",\"email\":\"ola.r@example.com\","
                + "\"phone\":\"4075550145\"}}");
        MainActivity main = openReservation(start());
        // The email has no top-level domain, so the app's own check shows the inline error and
        // nothing is booked.
        fillReservation(main, "Ola", "ola.r@example");
        clickSlot(main, "6:15PM");
        click(main, R.id.confirm_reservation_button);
        assertEquals(View.VISIBLE, top(main).getView().findViewById(R.id.email_inline_error).getVisibility());
        assertEquals(main.getString(R.string.email_invalid_error_message), text(main, R.id.email_inline_error));

        // Within two hours of the guest's other reservation, the server refuses and the app says why.
        type(main, R.id.email_reservation_field, "ola.r@example.com");
        // With a valid email the request reaches the server, which refuses it and the app shows
        // the server's message in a popup.
        click(main, R.id.confirm_reservation_button);
        assertEquals("You already have a reservation within 2 hours of the requested time.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_message)).getText().toString());
        // Only the reservation made on the server at the start remains.
        assertEquals(1, reservations("ola.r@example.com").size());
    }

    @Test
    public void waitListMistakesAndRefusalsAreShown() throws Exception {
        // This party joins with the phone the form later reuses, so the server refuses the second
        // join.
        String other = joinOnServer("Ivo", "4075550146");
        MainActivity main = openJoinWaitList(start());
        click(main, R.id.waitlist_single_button);
        type(main, R.id.waitlist_create_acc_first_name, "Ivo");
        type(main, R.id.waitlist_create_acc_last_name, "Lima");
        // A five-digit phone fails the app's own check and shows the phone error under the field.
        type(main, R.id.waitlist_create_acc_mobile_phone, "40755");
        type(main, R.id.waitlist_create_acc_email, "ivo.w@example.com");
        click(main, R.id.waitlist_single_button);
        assertEquals(View.VISIBLE, top(main).getView().findViewById(R.id.waitlist_create_acc_phone_error_message).getVisibility());

        // The same phone is already waiting: the server refuses and the app shows its message.
        type(main, R.id.waitlist_create_acc_mobile_phone, "4075550146");
        click(main, R.id.waitlist_single_button);
        assertEquals("You are already on the wait list at Orlando Downtown.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_message)).getText().toString());
        // The extra party is cancelled so later tests do not see it in the line.
        post("/api/v1/waitlist/TOG/140/" + other + "/cancel", "{}");
    }

    // ---------------------------------------------------------------- the app's way through the screens

    private static MainActivity start() {
        // Same start as the other tests: a returning user in Orlando carried from onboarding into
        // MainActivity.
        AppRobot.returningUserInOrlando();
        return (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
    }

    private static void openMore(MainActivity main) {
        // Tab index 3 is MORE, holding account, reservations and wait-list entries.
        main.getmTabLayout().getTabAt(3).select();
        AppRobot.idle(300);
    }

    /** MORE, Reservations, then tomorrow's date as the date picker delivers it (the picker's library can't be shown here). */
    private static MainActivity openReservation(MainActivity main) {
        openMore(main);
        click(main, R.id.more_reservations);
        // Tomorrow is counted in New York time, as tomorrow() does, so the picked day and the day
        // the server stores agree.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        // Adding one day rolls over month and year ends; Calendar.MONTH is zero-based, like the
        // month a date picker reports to onDateSet, which gets a null picker view.
        day.add(Calendar.DAY_OF_MONTH, 1);
        ((ReservationFragment) top(main)).onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppRobot.idle(1500);
        return main;
    }

    /** Home, the restaurant's details, Join Wait List. */
    private static MainActivity openJoinWaitList(MainActivity main) {
        // Tab index 0 is home, where the restaurant's name section opens its details.
        main.getmTabLayout().getTabAt(0).select();
        AppRobot.idle(1500);
        click(main, R.id.restaurant_name_section);
        click(main, R.id.join_wait_list_button);
        return main;
    }

    private static void signIn(MainActivity main, String email, String phone) throws Exception {
        // The first name is the email's first letter upper-cased plus the rest up to the first
        // dot: an email starting rae.r gives Rae; an email with no dot makes indexOf answer -1 and
        // substring throw.
        String name = Character.toUpperCase(email.charAt(0)) + email.substring(1, email.indexOf('.'));
        // Registers the account on the backend with the phone given, so a later sign-in succeeds
        // and forms can be prefilled from the profile.
        post("/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"Secret123\",\"name\":{\"firstname\":\""
                + name + "\",\"lastname\":\"Lee\"},\"phone\":{\"phoneNumber\":\"" + phone + "\"}}}");
        openMore(main);
        click(main, R.id.more_account);
        type(main, R.id.email_text_field, email);
        type(main, R.id.password_text_field, "Secret123");
        click(main, R.id.sign_in_button);
    }

    private static void fillReservation(MainActivity main, String first, String email) {
        // Fills every field of the reservation form; the last name and phone are fixed.
        type(main, R.id.first_name_reservation_field, first);
        type(main, R.id.last_name_reservation_field, "Lima");
        type(main, R.id.phone_number_reservation_field, "4075550140");
        type(main, R.id.email_reservation_field, email);
    }

    private static void book(MainActivity main, String time) {
        // Picks the slot then confirms; click idles afterwards so the server's answer is on screen
        // when book returns.
        clickSlot(main, time);
        click(main, R.id.confirm_reservation_button);
    }

    private static List<String> slots(MainActivity main) {
        // Reads each slot's text in child order, the same order clickSlot indexes into.
        ViewGroup slots = top(main).getView().findViewById(R.id.time_slots);
        List<String> times = new ArrayList<>();
        for (int i = 0; i < slots.getChildCount(); i++) {
            times.add(((TextView) slots.getChildAt(i).findViewById(R.id.timeslot_item)).getText().toString());
        }
        return times;
    }

    private static void clickSlot(MainActivity main, String time) {
        ViewGroup slots = top(main).getView().findViewById(R.id.time_slots);
        // indexOf answers -1 for a time the screen does not offer, getChildAt(-1) answers null,
        // and the click then fails with a NullPointerException.
        slots.getChildAt(slots(main).indexOf(time)).findViewById(R.id.timeslot_item).performClick();
    }

    /** Yes on the app's confirmation modal (CustomDialog). */
    private static void confirmCustomDialog(MainActivity main) {
        AppRobot.idle(300);
        // The modal is taken as the last fragment the activity's manager holds; the short idle
        // before lets it attach first.
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(R.id.btn_Positive).performClick();
        AppRobot.idle(1500);
    }

    private static void assertPlaceInLine(MainActivity main, int place) {
        View screen = top(main).getView();
        // Place 1 shows a separate status view instead of a position number.
        if (place == 1) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.waitlist_last_status).getVisibility());
        } else {
            assertEquals(String.valueOf(place), text(main, R.id.waitlist_number_position));
        }
    }

    private static Fragment top(MainActivity main) {
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    private static void click(MainActivity main, int id) {
        // Looks only inside the current tab fragment's view and idles 1.5 seconds after the click
        // so the next screen or server answer has arrived.
        top(main).getView().findViewById(id).performClick();
        AppRobot.idle(1500);
    }

    private static void type(MainActivity main, int id, String text) {
        ((TextView) top(main).getView().findViewById(id)).setText(text);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) top(main).getView().findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Fails the test when no dialog was shown or the latest one has closed, before its text is
        // read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- the server's state

    private static JsonArray reservations(String email) throws Exception {
        // The search answers an object whose reservations array lists the email's bookings; an
        // empty array means none.
        return JsonParser.parseString(post("/api/v1/reservations/search", "{\"email\":\"" + email + "\"}"))
                .getAsJsonObject().getAsJsonArray("reservations");
    }

    /** The server's record of the visit the app keeps. */
    private static JsonObject visit(MainActivity main) throws Exception {
        // Visit details come from the wait-list details endpoint using the visit id stored in
        // preferences.
        return JsonParser.parseString(post("/api/v1/waitlist/TOG/140/" + PreferenceManager.VISIT_ID.getStringValue(main) + "/details",
                "{}")).getAsJsonObject();
    }

    /** Another party joins Orlando Downtown's wait list; answers its visit id. */
    private static String joinOnServer(String name, String phone) throws Exception {
        // Joins restaurant 140 with a party of 2 and an email made from the lower-cased name, then
        // answers the visitId from the server's reply.
        return JsonParser.parseString(post("/api/v1/waitlist", "{\"restaurantNumber\":\"140\",\"guestInfo\":{\"firstName\":\"" + name
                + "\",\"lastName\":\"Lee\",\"email\":\"" + name.toLowerCase() + ".w@example.com\",\"phone\":\"" + phone
                + "\",\"numberOfGuest\":2}}")).getAsJsonObject().get("visitId").getAsString();
    }

    /** "low-high" minutes the server's status call quotes for a party of this size at Orlando Downtown. */
    private static String serverQuote(int size) throws Exception {
        // The status call answers XML; the pattern finds the PartySize element equal to size and
        // the nearest LowTime and HighTime after it, so PartySize>4< then LowTime>10< and
        // HighTime>15< gives 10-15, while the closing < keeps 40 from matching 4.
        Matcher m = Pattern.compile("PartySize>" + size + "<.*?LowTime>(\\d+)<.*?HighTime>(\\d+)<")
                .matcher(post("/api/v1/waitlist/status?corporationId=TOG&locationNumber=140", "<Number>140</Number>"));
        // Fails the test when the quote has no row for this party size.
        assertTrue(m.find());
        return m.group(1) + "-" + m.group(2);
    }

    private static String tomorrow() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Formats the moment 24 hours from now as MM/dd/yyyy in New York time, for request bodies
        // and, with dashes, for matching stored dates.
        return format.format(new Date(System.currentTimeMillis() + 86400000L));
    }

    private static String post(String path, String body) {
        return AppRobot.backend("POST", path, body, null);
    }
}
