/*
 * Robolectric tests that drive MainActivity from onboarding through ordering, wallet payment,
 * order confirmation and order history, then check the screens against what the backend recorded.
 * Each test gets its activity from start(), or from signedIn(), which registers an account on the
 * backend and signs in first. Tests move through the UI with tap and itemClick, which let queued
 * work and server answers run before the next step, and read the current tab's fragment through
 * top, find and text. Server state is read back through details and post, which go to
 * AppRobot.backend. PaymentsClient.testPaymentDataJson is static state that a test sets before the
 * payment screen is built; unpaid() clears it after every test.
 */
package com.talrino.mobile.olivegarden.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.AppRobot;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.TestApplication;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.OrderConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SurveyFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

/** Pay with PayPal or Google Pay, order confirmation and survey, order history, detail and reorder. */
@RunWith(RobolectricTestRunner.class)
public class WalletConfirmationHistoryTest {
    /** What the Google Pay sheet answers for a Visa card (the stand-in returns it only when a test sets it). */
    private static final String PAID = "{\"apiVersion\":2,\"apiVersionMinor\":0,\"paymentMethodData\":{\"type\":\"CARD\","
            + "\"description\":\"Visa 1111\",\"info\":{\"cardNetwork\":\"VISA\",\"cardDetails\":\"1111\",\"billingAddress\":"
            + "{\"name\":\"Gia Pay\",\"postalCode\":\"32801\",\"countryCode\":\"US\"}},\"tokenizationData\":"
            + "{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"{\\\"protocolVersion\\\":\\\"ECv2\\\",\\\"signature\\\":\\\"MEUCIQ\\\"}\"}}}";

    /**
     * Runs after every test, pass or fail, because the field is static and a payment answer left
     * by one test would make the next test's payment screen offer Google Pay.
     */
    @After
    public void unpaid() {
        PaymentsClient.testPaymentDataJson = null;
    }

    @Test
    public void payPalIsOnlyAsFarAsBraintreeGoesAndTheServerDeclinesIt() throws Exception {
        MainActivity main = start();
        toPayment(main);
        // Braintree cannot load its configuration here and the Google Pay stand-in is not ready: neither is offered.
        assertEquals(View.GONE, find(main, R.id.ll_pay_at_paypal).getVisibility());
        assertEquals(View.GONE, find(main, R.id.ll_pay_at_googlepay).getVisibility());
        // The PayPal account the browser switch hands to MainActivity, which passes it on to the payment screen.
        Method fromJson = PayPalAccountNonce.class.getDeclaredMethod("fromJSON", JSONObject.class);
        fromJson.setAccessible(true);
        PayPalAccountNonce nonce = (PayPalAccountNonce) fromJson.invoke(null, new JSONObject("{\"paypalAccounts\":[{\"nonce\":"
                + "\"pp-nonce-1\",\"details\":{\"email\":\"gia@example.com\",\"payerInfo\":{\"payerId\":\"PAYER1\"}}}]}"));
        ((PaymentInfoFragment) top(main)).handlePaypalResponse(nonce.getPayerId(), nonce.getString(), "OG", nonce);
        // Three seconds lets the payment request reach the server and its decline come back before
        // anything is checked.
        AppRobot.idle(3000);
        // The collected dialog text doubles as the failure message, so a failing run shows what
        // was on screen instead.
        assertTrue(dialogs(), dialogs().contains(main.getString(R.string.cc_validation_failed)));
        assertTrue(top(main) instanceof PaymentInfoFragment);
        // An empty stored order id means no order was placed; TextUtils.isEmpty also accepts null,
        // for when no id was ever written.
        assertTrue(TextUtils.isEmpty(PreferenceManager.ORDER_ID.getStringValue(main)));
    }

    @Test
    public void googlePayPaysTheOrder() throws Exception {
        // Set before start() so that the payment screen, when it is built, finds a payment answer
        // and shows the Google Pay row checked below.
        PaymentsClient.testPaymentDataJson = PAID;
        MainActivity main = start();
        toPayment(main);
        assertEquals(View.VISIBLE, find(main, R.id.ll_pay_at_googlepay).getVisibility());
        // The total on the payment screen is kept so the confirmation's summary amount can be
        // compared with it once the order is paid.
        String due = text(main, R.id.txt_pymt_total_amount);
        tap(main, find(main, R.id.googlePayBtn), 4000);
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        assertEquals(due, text(main, R.id.summary_amount));
        // Looks the stored order id up on the backend with the pickup email that toPayment typed,
        // so the payment type and card checks read what the server saved rather than the screen.
        JsonObject order = details(PreferenceManager.ORDER_ID.getStringValue(main), "gia@example.com");
        JsonObject paid = order.getAsJsonArray("paymentInfo").get(0).getAsJsonObject();
        assertEquals("googlePay", paid.get("type").getAsString());
        // The card's last digits from the payment data are expected as cardNumber in the first
        // payment entry of the order.
        assertEquals("1111", paid.getAsJsonObject("cardInfo").get("cardNumber").getAsString());
    }

    @Test
    public void googlePaySheetClosedUnpaidShowsItAndPlacesNoOrder() throws Exception {
        PaymentsClient.testPaymentDataJson = PAID;
        MainActivity main = start();
        toPayment(main);
        // Cleared after the payment screen has shown the button but before the tap, so the sheet
        // comes back with no payment data and the app takes it as a cancelled payment.
        PaymentsClient.testPaymentDataJson = null;
        tap(main, find(main, R.id.googlePayBtn), 2000);
        assertTrue(dialogs(), dialogs().contains(main.getString(R.string.gpay_cancel_payment)));
        assertTrue(top(main) instanceof PaymentInfoFragment);
        assertTrue(TextUtils.isEmpty(PreferenceManager.ORDER_ID.getStringValue(main)));
    }

    @Test
    public void confirmationShowsTheOrderAndOpensTheSurvey() throws Exception {
        MainActivity main = start();
        toPayment(main);
        payAtRestaurant(main);
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        String orderId = PreferenceManager.ORDER_ID.getStringValue(main);
        JsonObject order = details(orderId, "gia@example.com");
        // The subtitle puts each ordered item on its own line, so the one appetizer added by
        // toPayment is followed by a newline.
        assertEquals("Crispy Calamari\n", text(main, R.id.summary_subtitle));
        assertTrue(text(main, R.id.pickup_location).startsWith("Orlando Downtown\n45 Example Ave"));
        // The expected text is the backend total with a dollar sign and two decimals; a total of
        // 12.5 would have to appear as $12.50.
        assertEquals(String.format("$%.2f", order.getAsJsonObject("pricingSummary").get("total").getAsDouble()),
                text(main, R.id.summary_amount));
        // Curbside restaurant: the app asks for background location before it registers the arrival geofence.
        assertTrue(dialogs().contains(main.getString(R.string.improve_your_pickup_experiance)));
        tap(main, find(main, R.id.start_survey), 1000);
        WebView survey = find(main, R.id.web_view);
        assertTrue(top(main) instanceof SurveyFragment);
        // The survey address ends with the order id as its x parameter; shadowOf gives the last
        // URL the WebView was asked to load.
        assertEquals("https://www.research.net/r/ogapptogo?x=" + orderId, shadowOf(survey).getLastLoadedUrl());
        // Back on the confirmation the arrival geofence is set up: an alarm registers it ahead of the pick-up time.
        tap(main, main.findViewById(R.id.closeButton), 1000);
        // One matching alarm is enough: the loop ORs the result of each scheduled alarm into this
        // flag.
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The shadow of the alarm's PendingIntent hands back the Intent the alarm would
            // deliver.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // A match needs the geofence action, this order's id in the order_Id extra and a
            // trigger time earlier than the pick-up timestamp the backend reports.
            scheduled |= "talrino.intent.action.REGISTER_GEOFENCE".equals(intent.getAction()) && orderId.equals(intent.getStringExtra("order_Id"))
                    && alarm.triggerAtTime < order.getAsJsonObject("pickUpInfo").get("timestamp").getAsLong();
        }
        assertTrue(scheduled);
    }

    @Test
    public void orderHistoryDetailAndReorderFillTheCart() throws Exception {
        // A separate account is used here so the first history row is expected to be the order
        // this test places.
        MainActivity main = signedIn("hal@example.com");
        toPayment(main);
        payAtRestaurant(main);
        String orderId = PreferenceManager.ORDER_ID.getStringValue(main);
        // The confirm button leaves the confirmation screen before history is opened.
        tap(main, find(main, R.id.confirm_button), 1000);
        openOrderHistory(main);
        RecyclerView list = find(main, R.id.order_history_listView);
        // getChildAt(0) is the first laid-out row, expected to hold the order placed above with
        // its single item.
        assertEquals(orderId, ((TextView) list.getChildAt(0).findViewById(R.id.order_number)).getText().toString());
        assertEquals("Crispy Calamari", ((TextView) list.getChildAt(0).findViewById(R.id.menu_list)).getText().toString());
        tap(main, list.getChildAt(0), 2000);
        assertTrue(top(main) instanceof OrderDetailFragment);
        // The order was paid at the restaurant, so the amount due there must equal the order
        // total.
        assertEquals(text(main, R.id.totalPrice), text(main, R.id.payAtRestaurantAmount));
        tap(main, main.findViewById(R.id.closeButton), 1000);
        // The header opens the reorder list; three seconds lets the past orders load into it.
        tap(main, main.findViewById(R.id.header_text), 3000);
        RecyclerView reorder = find(main, R.id.reorder_menu_list);
        // The cart is checked empty first, so an item found afterwards can only have come from add
        // all to cart.
        assertEquals(0, CacheUtils.getOrderCache(main).getMenus().size());
        tap(main, reorder.getChildAt(0).findViewById(R.id.add_all_to_cart), 2000);
        assertEquals("sku-calamari", CacheUtils.getOrderCache(main).getMenus().get(0).getCatalogRefId());
        // The cart count sits in the activity's header, outside the tab fragment, so it is looked
        // up on the activity itself.
        assertEquals("1", ((TextView) main.findViewById(R.id.cart_count)).getText().toString());
    }

    @Test
    public void orderHistoryWithoutOrdersSaysSo() throws Exception {
        MainActivity main = signedIn("new@example.com");
        openOrderHistory(main);
        assertEquals(View.VISIBLE, find(main, R.id.noOrdersTView).getVisibility());
        assertEquals(View.GONE, find(main, R.id.order_history_listView).getVisibility());
        tap(main, main.findViewById(R.id.header_text), 500);
        // With no orders the header shows a dialog instead of opening the reorder list.
        assertTrue(dialogs().contains(main.getString(R.string.you_have_no_previous_order)));
    }

    /**
     * AppRobot sets up a returning user located in Orlando; settle carries onboarding on to the
     * next activity, and the cast fails if that is not MainActivity.
     */
    private static MainActivity start() {
        AppRobot.returningUserInOrlando();
        return (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
    }

    private static MainActivity signedIn(String email) throws Exception {
        // The account is registered on the backend first so the sign-in below succeeds with the
        // same email and password; restaurant 1140 is set as preferred.
        post("/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"Secret123!\","
                + "\"preferredRestaurantId\":\"1140\",\"name\":{\"firstname\":\"Hal\",\"lastname\":\"Ore\"}}}");
        MainActivity main = start();
        // Tab index 3 is the one holding the account entry; the half-second idle lets the tab
        // switch finish.
        main.getTabLayout().getTabAt(3).select();
        AppRobot.idle(500);
        tap(main, find(main, R.id.more_account), 1000);
        ((TextView) find(main, R.id.email_text_field)).setText(email);
        ((TextView) find(main, R.id.password_text_field)).setText("Secret123!");
        // Two and a half seconds covers the sign-in round trip before the caller continues.
        tap(main, find(main, R.id.sign_in_button), 2500);
        return main;
    }

    private static void openOrderHistory(MainActivity main) {
        main.getTabLayout().getTabAt(3).select();
        AppRobot.idle(500);
        // The order list is reached through the account screen, two taps deep, each waiting for
        // its screen to load.
        tap(main, find(main, R.id.more_account), 1500);
        tap(main, find(main, R.id.ordersMyAccount), 2000);
    }

    /** Order tab, first appetizer into the cart, checkout, pick-up details: the payment screen. */
    private static void toPayment(MainActivity main) {
        // Tab index 2 is the ordering tab; the idle lets its menu load before a category is
        // picked.
        main.getTabLayout().getTabAt(2).select();
        AppRobot.idle(2500);
        // Category at position 1 opens a grid whose item 0 is the dish the other tests expect in
        // the order, the calamari appetizer.
        itemClick(main, R.id.menu_list, 1);
        itemClick(main, R.id.gridViewMenu, 0);
        tap(main, find(main, R.id.addToChartbutton), 1500);
        tap(main, main.findViewById(R.id.header_cart_layout), 2500);
        tap(main, find(main, R.id.checkOutButton), 2500);
        // Checkout can show one more screen with this button; it is tapped only when present, so
        // both paths reach the location dialog.
        if (find(main, R.id.go_to_checkout_button) != null) {
            tap(main, find(main, R.id.go_to_checkout_button), 2500);
        }
        // The latest dialog is the pickup location confirmation that checkout just opened.
        tap(main, ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm_location_confirm), 2500);
        String[] entries = {"Gia", "Pay", "gia@example.com", "4075550123"};
        int[] fields = {R.id.pickup_first_name, R.id.pickup_last_name, R.id.pickup_email, R.id.pickup_phone};
        // Only blank fields are filled, so details a signed-in profile already put there are kept;
        // entries and fields are paired by index.
        for (int i = 0; i < fields.length; i++) {
            if (text(main, fields[i]).isEmpty()) {
                ((TextView) find(main, fields[i])).setText(entries[i]);
            }
        }
        // Continue submits the pickup details, and three seconds lets the payment screen load.
        tap(main, find(main, R.id.pickup_continue), 3000);
    }

    private static void payAtRestaurant(MainActivity main) {
        // Selects pay at restaurant, then submits; four seconds lets the order be placed and the
        // confirmation appear.
        tap(main, find(main, R.id.ll_pay_at_rest), 500);
        tap(main, find(main, R.id.txt_pay), 4000);
    }

    private static Fragment top(MainActivity main) {
        // The fragment on top of the current tab, which find and text search.
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(MainActivity main, int id) {
        // Searches only the current tab fragment's view, not dialogs or the activity header, and
        // returns null when the id is absent there; the unchecked cast fails at the caller if the
        // type is wrong.
        return (T) top(main).getView().findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) find(main, id)).getText().toString();
    }

    /** A tap after the screens' double-tap guards (2 s of elapsed time) have passed, then the answers arrive. */
    private static void tap(MainActivity main, View view, long millis) {
        // idleFor also runs any delayed work that comes due during those three seconds, such as
        // animations or timers left by the previous step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
        AppRobot.idle(millis);
    }

    private static void itemClick(MainActivity main, int listId, int position) {
        AbsListView list = find(main, listId);
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one: position 1 with first visible 0 is child 1; the position is also
        // passed as the item id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppRobot.idle(2000);
    }

    /** The texts of the dialogs on screen. */
    private static String dialogs() {
        StringBuilder texts = new StringBuilder();
        // Only dialogs still showing are read, because getShownDialogs keeps dialogs that have
        // since been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts.toString();
    }

    /**
     * Depth-first walk of a view tree: every TextView, which includes buttons and edit fields,
     * adds its text and a newline, groups recurse, and other views add nothing.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static JsonObject details(String orderId, String email) throws Exception {
        // The order details call takes the order id in the path and the ordering email in the
        // body, and answers JSON that is parsed into an object.
        return JsonParser.parseString(post("/api/v1/orders/" + orderId + "/details", "{\"emailId\":\"" + email + "\"}")).getAsJsonObject();
    }

    private static String post(String path, String json) {
        return AppRobot.backend("POST", path, json, null);
    }
}
