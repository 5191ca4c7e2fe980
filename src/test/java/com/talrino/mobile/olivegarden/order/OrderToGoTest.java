/*
 * Runs the to-go order flow end to end under Robolectric. Each test drives MainActivity through
 * CheckoutRobot from the Order tab, then checks screen texts, the app's caches read through
 * CacheUtils, and the order as the server stored it, fetched with backend. Tests also change
 * server state directly, before or during a flow: they mark items unavailable at a restaurant,
 * fill pick-up slots with held times, or register accounts with a saved card. toPickupInfo and
 * toPayment chain the shared steps, and restoreMenu clears the unavailable-items list after every
 * test so it cannot reach the next one.
 */
package com.talrino.mobile.olivegarden.order;

import static com.talrino.mobile.olivegarden.order.CheckoutRobot.account;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.addFromMenu;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.backend;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.checkout;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.dialogFragmentView;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.dialogText;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.fillPickupInfo;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.itemClick;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.openCart;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.row;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.startOnOrderTab;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.tap;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.texts;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.top;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.turn;
import static com.talrino.mobile.olivegarden.order.CheckoutRobot.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.AppRobot;
import com.talrino.mobile.olivegarden.HomeAndRestaurantsTest;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.fragments.AddCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PickupInfoFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * The shopping cart priced by the server, pick-up date, time and curbside vehicle, checkout and submit
 * (saved card with its CVV, coupon, gift card, pay at the restaurant) and adding a card. The menu's first category
 * after the favourites is Appetizers: Crispy Calamari, then Stuffed Mushrooms ($9.99). The restaurant is Orlando
 * Downtown (1140, tax 7%, curbside pick-up) in New York time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeAndRestaurantsTest.ShadowPlacesGeocoder.class)
public class OrderToGoTest {
    /**
     * Restaurant dates and pick-up timestamps are computed in this zone rather than the JVM's
     * default, so expected dates match the restaurant's day even on a machine set to another zone.
     */
    private static final TimeZone ORLANDO = TimeZone.getTimeZone("America/New_York");

    @After
    public void restoreMenu() {
        // Posts an empty skus list for restaurant 1161, undoing the list set by
        // itemNotSoldAtTheNewRestaurantIsGreyedAndRemovedAtCheckout; as an @After method it also
        // runs when a test fails midway.
        backend("POST", "/test/menu/86", "{\"restaurantId\":\"1161\",\"skus\":[]}");
    }

    /** Order tab, Stuffed Mushrooms (times quantity), cart, checkout confirmed: pick-up information. */
    private static MainActivity toPickupInfo(int quantity) {
        MainActivity main = startOnOrderTab();
        // Category 1, item 1 is Stuffed Mushrooms; the item screen starts at quantity one, so
        // quantity - 1 taps of "+" give the wanted count, e.g. 3 gives two taps.
        addFromMenu(main, 1, 1, quantity - 1);
        openCart(main);
        checkout(main);
        return main;
    }

    private static MainActivity toPayment(int quantity) {
        MainActivity main = toPickupInfo(quantity);
        // Later lookups of the placed order must ask with this same e-mail address.
        fillPickupInfo(main, "Ann", "Lee", "ann.togo@example.com", "4075551234");
        return main;
    }

    /** A text of the screen on top (the screens below it in the tab hold views with the same ids). */
    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** The placed order as the server keeps it (order details, asked with the guest's e-mail). */
    private static JsonObject placedOrder(MainActivity main, String email) {
        // Uses the order id the app stored in its preferences on submit, and passes the guest's
        // e-mail in the body to get that order's details from the server.
        return JsonParser.parseString(backend("POST", "/api/v1/orders/" + PreferenceManager.ORDER_ID.getStringValue(main)
                + "/details", "{\"emailId\":\"" + email + "\"}")).getAsJsonObject();
    }

    private static JsonObject payment(JsonObject order) {
        // Only the first payment entry is read; each test pays with a single method, so that entry
        // is the one under test.
        return order.getAsJsonArray("paymentInfo").get(0).getAsJsonObject();
    }

    /** MM/dd/yyyy of the restaurant's today plus days. */
    private static String restaurantDate(int days) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        format.setTimeZone(ORLANDO);
        // The calendar starts from the current instant in New York, so adding days moves the
        // restaurant's local date: at 11 PM Monday in New York, already Tuesday in UTC, days 2
        // still gives Wednesday.
        Calendar date = Calendar.getInstance(ORLANDO);
        date.add(Calendar.DAY_OF_MONTH, days);
        return format.format(date.getTime());
    }

    /** From the cart's pick-up time bar: the date that many days after the restaurant's today. */
    private static void openPickerOnDay(MainActivity main, int days) {
        // Opens the date and time picker from the cart's time bar.
        tap(view(main, R.id.pick_up_time));
        AppRobot.idle(1500);
        // row lays out the date list so the wanted row exists even when off screen; position days
        // is taken as today plus days, which the later time_info asserts check against
        // restaurantDate(days).
        tap(row(view(main, R.id.recycler_view_date), days).findViewById(R.id.border_layout));
        AppRobot.idle(1500);
    }

    @Test
    public void cartIsPricedByTheServerAndCheckoutGoesOnToPickupInfo() {
        MainActivity main = startOnOrderTab();
        // One extra tap gives two Stuffed Mushrooms, so the subtotal is 2 × $9.99 = $19.98.
        addFromMenu(main, 1, 1, 1);
        openCart(main);
        assertEquals("2", text(main, R.id.quantity));
        assertEquals("$19.98", text(main, R.id.subtotal));
        assertEquals("Stuffed Mushrooms", ((TextView) row(view(main, R.id.cart_item_list), 0).findViewById(R.id.list_cart_item_title)).getText().toString());
        checkout(main);
        assertTrue(top(main) instanceof PickupInfoFragment);
        // The cached pricing is the server's: tax is 7% of 19.98 = 1.3986, shown as 1.40, and the
        // total is 19.98 + 1.40 = 21.38.
        PricingSummary priced = CacheUtils.getOrderDetailCache(main).getOrders().getPricingSummary();
        assertEquals(1.40, priced.getTax(), 0.001);
        assertEquals(21.38, priced.getTotal(), 0.001);
    }

    /** A sized item without options (Lemonade, Regular or Large) of quantity 2 is one named line and checks out. */
    @Test
    public void sizedItemOfQuantityTwoIsOneNamedLineAndChecksOut() {
        MainActivity main = startOnOrderTab();
        AbsListView categories = view(main, R.id.menu_list);
        // Each category row's view is built through the adapter's getView to read its text, since
        // the list's children cover only the rows on screen; the index found becomes the category
        // position.
        int beverages = 0;
        while (!texts(categories.getAdapter().getView(beverages, null, categories)).contains("Beverages")) {
            beverages++;
        }
        // Item 0 with one extra tap: two Lemonades at the Regular size, $6.98 = 2 × $3.49, shown
        // as one cart line named with its size.
        addFromMenu(main, beverages, 0, 1);
        openCart(main);
        assertEquals("$6.98", text(main, R.id.subtotal));
        assertEquals("Lemonade (Regular)", ((TextView) row(view(main, R.id.cart_item_list), 0).findViewById(R.id.list_cart_item_title)).getText().toString());
        checkout(main);
        assertTrue(top(main) instanceof PickupInfoFragment);
        // The server's priced order keeps both as one item of quantity 2, not as two lines.
        assertEquals(2, CacheUtils.getOrderDetailCache(main).getOrders().getItems().get(0).getQuantity());
    }

    @Test
    public void duplicatingAndRemovingLinesRepricesTheCartAndRemovingTheLastEmptiesIt() {
        MainActivity main = startOnOrderTab();
        // Crispy Calamari then Stuffed Mushrooms, one each, so the subtotal is $11.49 + $9.99 =
        // $21.48.
        addFromMenu(main, 1, 0, 0);
        addFromMenu(main, 1, 1, 0);
        openCart(main);
        RecyclerView lines = view(main, R.id.cart_item_list);
        assertEquals("$21.48", text(main, R.id.subtotal));
        // Row 1 is the Mushrooms line; duplicating it adds $9.99, giving three items and $31.47.
        tap(row(lines, 1).findViewById(R.id.duplicate));
        assertEquals("3", text(main, R.id.quantity));
        assertEquals("$31.47", text(main, R.id.subtotal));
        // Deleting row 0, the Calamari, leaves two Mushroom lines: 31.47 - 11.49 = $19.98. Rows
        // shift up after each delete, so position 0 is deleted twice more to empty the cart.
        tap(row(lines, 0).findViewById(R.id.delete));
        assertEquals("2", text(main, R.id.quantity));
        assertEquals("$19.98", text(main, R.id.subtotal));
        tap(row(lines, 0).findViewById(R.id.delete));
        tap(row(lines, 0).findViewById(R.id.delete));
        // Removing the last line shows the new to-go order dialog, and the cart count drops to
        // zero.
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.new_togo_order)));
        assertEquals(0, CacheUtils.getCartCount(main));
    }

    @Test
    public void itemNotSoldAtTheNewRestaurantIsGreyedAndRemovedAtCheckout() {
        // Set before the app starts, so the menu data the app loads already marks sku-mushrooms as
        // not sold at restaurant 1161.
        backend("POST", "/test/menu/86", "{\"restaurantId\":\"1161\",\"skus\":[\"sku-mushrooms\"]}");
        MainActivity main = startOnOrderTab();
        addFromMenu(main, 1, 0, 0);
        addFromMenu(main, 1, 1, 0);
        openCart(main);
        tap(view(main, R.id.pick_up_location));
        AppRobot.idle(2000);
        // Row 1 of the restaurant list is the Kissimmee restaurant, as the location_info assert
        // shows.
        itemClick(main, R.id.restaurantsList, 1);
        AppRobot.idle(2000);
        assertEquals("Kissimmee", text(main, R.id.location_info));
        RecyclerView lines = view(main, R.id.cart_item_list);
        // Row 1, the Stuffed Mushrooms line, carries the not-available note at the new restaurant;
        // row 0, Crispy Calamari, does not.
        assertTrue(texts(row(lines, 1)).contains(main.getString(R.string.item_not_available_restaurant)));
        assertFalse(texts(row(lines, 0)).contains(main.getString(R.string.item_not_available_restaurant)));
        // Same steps as CheckoutRobot.checkout, except that here the confirm-pickup dialog must be
        // present for the tap to work.
        tap(view(main, R.id.checkOutButton));
        if (view(main, R.id.go_to_checkout_button) != null) {
            tap(view(main, R.id.go_to_checkout_button));
        }
        tap(dialogFragmentView(main, R.id.dlg_confirm_location_confirm));
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.items_not_available_modal_msg)));
        // Accepting the not-available dialog drops the unavailable line, leaving only
        // crispy-calamari in the order cache, now with restaurant 1161.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button));
        assertEquals(1, CacheUtils.getOrderCache(main).getMenus().size());
        assertEquals("crispy-calamari", CacheUtils.getOrderCache(main).getMenus().get(0).getId());
        assertEquals("1161", CacheUtils.getOrderCache(main).getRestaurantId());
    }

    @Test
    public void pickupDateTimeAndCurbsideVehicleReachThePlacedOrder() {
        MainActivity main = startOnOrderTab();
        addFromMenu(main, 1, 1, 0);
        openCart(main);
        openPickerOnDay(main, 2);
        // From the wheels' starting rows, three hour rows up and one minute row up give 02:15 PM;
        // in the slot tests one hour row gives 12 PM and minutes step by 15.
        turn(view(main, R.id.time_picker_hour), 3);
        turn(view(main, R.id.time_picker_minute), 1);
        tap(view(main, R.id.save_pickup_date));
        // The bar joins date and time with " - ", while pickupTime formats the server's timestamp
        // with a single space.
        assertEquals(restaurantDate(2) + " - 02:15 PM", text(main, R.id.time_info));
        checkout(main);
        tap(view(main, R.id.pickup_curbside));
        tap(view(main, R.id.pickup_vehicle_type));
        // After Curbside, child 2 of the vehicle-type list is Truck and, below, grid position 1 is
        // Black, as the asserts after both saves show.
        tap(((ViewGroup) view(main, R.id.dummy_container)).getChildAt(2).findViewById(R.id.root_layout));
        tap(view(main, R.id.save_btn));
        tap(view(main, R.id.pickup_vehicle_color));
        GridView colors = view(main, R.id.vehicle_color_grid);
        // performItemClick on the grid skips tap's waits; the save tap after it lets the screen
        // settle.
        colors.performItemClick(colors.getChildAt(1), 1, 1);
        tap(view(main, R.id.save_btn));
        assertEquals("Truck", text(main, R.id.pickup_vehicle_type));
        assertEquals("Black", text(main, R.id.pickup_vehicle_color));
        // A mistyped e-mail address keeps the guest on this screen, with the error on the field.
        fillPickupInfo(main, "Ann", "Lee", "ann.togo@example", "4075551234");
        assertEquals(main.getString(R.string.email_invalid_error_message), ((TextView) view(main, R.id.pickup_email)).getError().toString());
        fillPickupInfo(main, "Ann", "Lee", "ann.togo@example.com", "4075551234");
        // Paying at the restaurant needs no card; the order's payment type must equal the app's
        // own instorepayment string.
        tap(main.findViewById(R.id.ll_pay_at_rest));
        tap(main.findViewById(R.id.txt_pay));
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        JsonObject order = placedOrder(main, "ann.togo@example.com");
        assertEquals("Truck", order.getAsJsonObject("pickUpInfo").get("carType").getAsString());
        assertEquals("Black", order.getAsJsonObject("pickUpInfo").get("carColor").getAsString());
        // The server's timestamp, formatted in New York time, must give back the chosen date and
        // 02:15 PM.
        assertEquals(restaurantDate(2) + " 02:15 PM", pickupTime(order));
        assertEquals(main.getString(R.string.instorepayment), payment(order).get("type").getAsString());
    }

    @Test
    public void aPickupSlotTheRestaurantHasFilledIsNotOffered() {
        // Filled before the app starts, so the picker loads day 3 with 12:00 PM already taken.
        fillSlot(restaurantDate(3), "12:00 PM");
        MainActivity main = startOnOrderTab();
        addFromMenu(main, 1, 1, 0);
        openCart(main);
        openPickerOnDay(main, 3);
        // On its starting hour the minute wheel still offers 00; after one hour row up, to 12 PM,
        // 00 is gone and only [15, 30, 45] remain.
        assertTrue(((com.aigestudio.wheelpicker.WheelPicker) view(main, R.id.time_picker_minute)).getData().contains("00"));
        turn(view(main, R.id.time_picker_hour), 1);
        assertEquals("[15, 30, 45]", ((com.aigestudio.wheelpicker.WheelPicker) view(main, R.id.time_picker_minute)).getData().toString());
    }

    @Test
    public void signedInGuestPaysWithTheSavedCardAfterEnteringItsSecurityCode() {
        // Registers Sam with a Mastercard token saved as default; after sign-in the payment screen
        // shows it as "Mastercard ending in 4444".
        account("sam.togo@example.com", "Secret123!", "912345678904444");
        MainActivity main = toPickupInfo(1);
        fillPickupInfo(main, "Sam", "Lee", "sam.togo@example.com", "4075550111");
        signInFromPayment(main, "sam.togo@example.com", "Secret123!");
        assertTrue(texts(top(main).getView()).contains("Mastercard ending in 4444"));
        tap(main.findViewById(R.id.txt_pay));
        // A two-digit code, 32, is refused with the inline error and the dialog stays; three
        // digits, 321, place the order.
        type(dialogFragmentView(main, R.id.input_cvv_edit_text), "32");
        tap(dialogFragmentView(main, R.id.pay_button));
        assertEquals(View.VISIBLE, dialogFragmentView(main, R.id.inline_error_cvv_text).getVisibility());
        type(dialogFragmentView(main, R.id.input_cvv_edit_text), "321");
        tap(dialogFragmentView(main, R.id.pay_button));
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        JsonObject card = payment(placedOrder(main, "sam.togo@example.com"));
        assertEquals("creditCard", card.get("type").getAsString());
        // The saved card's token reaches the placed order unchanged.
        assertEquals("912345678904444", card.getAsJsonObject("cardInfo").get("paymentToken").getAsString());
    }

    @Test
    public void couponIsPricedByTheServerAndRemovedAndAGiftCardPaysTheOrder() {
        // Three Stuffed Mushrooms: subtotal $29.97, tax 7% of it = 2.0979, shown as $2.10.
        MainActivity main = toPayment(3);
        coupon(main, "DESSERT5");
        // The server refuses DESSERT5 because the order holds no dessert; its message comes in a
        // dialog that is then dismissed.
        assertTrue(dialogText(), dialogText().contains("This coupon needs a dessert in your order."));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button));
        // welcome10 takes $3.00 off 29.97; tax is then 7% of 26.97 = 1.8879, shown as $1.89.
        coupon(main, "welcome10");
        assertEquals("-$3.00", text(main, R.id.txt_pymt_coupon_amount));
        assertEquals("$1.89", text(main, R.id.txt_pymt_tax_amount));
        // Removing the coupon asks for confirmation; after it the coupon row is hidden and the tax
        // is back to $2.10.
        tap(main.findViewById(R.id.img_pymt_coupon_close));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button));
        assertEquals(View.GONE, main.findViewById(R.id.coupon_layout).getVisibility());
        assertEquals("$2.10", text(main, R.id.txt_pymt_tax_amount));
        // Balance taken from the server before paying, to compare with the balance after the
        // order.
        double before = giftCardBalance();
        // The gift card page checks the card with the server and hands its answer back in the address of its
        // results page, which the host cannot load: the address is handed to the page's client here.
        tap(main.findViewById(R.id.ll_giftcard));
        WebView page = view(main, R.id.web_view);
        // The results address carries the server's balance answer, URI-encoded, as its
        // jsonResponse parameter.
        String results = "https://m.olivegarden.com/app/app-gift-card-balance-results?jsonResponse="
                + Uri.encode(backend("POST", "/api/v1/giftcards/balance", "{\"giftCardNumber\":\"6006491234560003\"}"));
        // Called in the order a real page load would call them.
        shadowOf(page).getWebViewClient().onPageStarted(page, results, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, results);
        // Amount due after the gift card is applied, read before paying; the balance must drop by
        // exactly this.
        String due = text(main, R.id.txt_pymt_total_amount);
        tap(main.findViewById(R.id.txt_pay));
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        assertEquals("giftCard", payment(placedOrder(main, "ann.togo@example.com")).get("type").getAsString());
        assertEquals(before - Double.parseDouble(due.replace("$", "")), giftCardBalance(), 0.001);
    }

    /** The payment screen's Log In, then back on the payment screen. */
    private static void signInFromPayment(MainActivity main, String email, String password) {
        // header_text is the payment screen's Log In; after sign-in the app must return to
        // PaymentInfoFragment.
        tap(main.findViewById(R.id.header_text));
        type(view(main, R.id.email_text_field), email);
        type(view(main, R.id.password_text_field), password);
        tap(view(main, R.id.sign_in_button));
        assertTrue(top(main) instanceof PaymentInfoFragment);
    }

    private static void coupon(MainActivity main, String code) {
        tap(main.findViewById(R.id.txt_pymt_addcoupon));
        // Types the code into the latest dialog's text field, then confirms it with the positive
        // button.
        type(ShadowDialog.getLatestDialog().findViewById(R.id.edittext), code);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button));
    }

    private static double giftCardBalance() {
        // Same gift card number as the page's check, so both read one balance.
        return JsonParser.parseString(backend("POST", "/api/v1/giftcards/balance", "{\"giftCardNumber\":\"6006491234560003\"}"))
                .getAsJsonObject().get("balance").getAsDouble();
    }

    @Test
    public void guestAddsACardThatIsTokenisedForThisOrderAndPaysWithIt() {
        MainActivity main = toPayment(1);
        tap(main.findViewById(R.id.ll_credit_card));
        fillCard(main, "Ann Lee", "4111111111111111", "12/29", "123");
        tap(view(main, R.id.save_button));
        // The new card is listed by its brand and last four digits without being saved to any
        // profile.
        assertTrue(texts(top(main).getView()).contains("Visa ending in 1111"));
        tap(main.findViewById(R.id.txt_pay));
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        JsonObject card = payment(placedOrder(main, "ann.togo@example.com")).getAsJsonObject("cardInfo");
        // Only the ending is checked; the rest of the token is not fixed by this test.
        assertTrue(card.get("paymentToken").getAsString().endsWith("1111"));
    }

    @Test
    public void scannedCardFillsTheFormAndABadNumberOrPastExpiryIsRefused() {
        MainActivity main = toPayment(1);
        tap(main.findViewById(R.id.ll_credit_card));
        tap(view(main, R.id.img_scan_card));
        // The scan icon starts CardIOActivity for a result; the test answers it with a CreditCard
        // as the scanner would.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        CreditCard scanned = new CreditCard("4111111111111111", 12, 2029, "123", "32801", "Ann Lee");
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        // The form shows the scanned number grouped in fours with dashes and the expiry as MM/yy.
        assertEquals("4111-1111-1111-1111", ((TextView) view(main, R.id.credit_card_number)).getText().toString());
        assertEquals("12/29", ((TextView) view(main, R.id.exp_date)).getText().toString());
        // An eight-digit number and a past expiry: both fields show their errors, the CVV kept
        // from the scan shows none, and the screen stays.
        type(view(main, R.id.credit_card_number), "41111111");
        type(view(main, R.id.exp_date), "01/20");
        tap(view(main, R.id.save_button));
        assertTrue(top(main) instanceof AddCreditCardFragment);
        assertEquals(View.VISIBLE, view(main, R.id.credit_card_number_error_message).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.exp_date_error_message).getVisibility());
        assertEquals(View.GONE, view(main, R.id.cvv_error_message).getVisibility());
        // Well formed but not a card number (its check digit is wrong): the card service refuses it.
        type(view(main, R.id.credit_card_number), "4111111111111112");
        type(view(main, R.id.exp_date), "12/29");
        tap(view(main, R.id.save_button));
        // The refusal comes in a dialog with cc_validation_failed, and the card form stays on top.
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.cc_validation_failed)));
        assertTrue(top(main) instanceof AddCreditCardFragment);
    }

    @Test
    public void slotFilledWhileTheGuestPaysIsRefusedAndTheNextFreeTimeIsTaken() {
        MainActivity main = startOnOrderTab();
        addFromMenu(main, 1, 1, 0);
        openCart(main);
        openPickerOnDay(main, 4);
        // Day 4, one hour row up: 12:00 PM.
        turn(view(main, R.id.time_picker_hour), 1);
        tap(view(main, R.id.save_pickup_date));
        assertEquals(restaurantDate(4) + " - 12:00 PM", text(main, R.id.time_info));
        checkout(main);
        fillPickupInfo(main, "Ann", "Lee", "ann.togo@example.com", "4075551234");
        // The slot is filled only after the guest chose it, so the conflict shows up on submit.
        fillSlot(restaurantDate(4), "12:00 PM");
        tap(main.findViewById(R.id.ll_pay_at_rest));
        tap(main.findViewById(R.id.txt_pay));
        // Submitting offers the next free time, 12:15 PM; confirming takes it, and the placed
        // order carries it.
        assertTrue(((TextView) dialogFragmentView(main, R.id.dlg_capman_new_time)).getText().toString().endsWith(" at 12:15 PM"));
        tap(dialogFragmentView(main, R.id.dlg_capman_confirm));
        assertTrue(top(main) instanceof OrderConfirmationFragment);
        assertEquals(restaurantDate(4) + " 12:15 PM", pickupTime(placedOrder(main, "ann.togo@example.com")));
    }

    /** Other guests' orders (held pick-up times) fill the restaurant's slot. */
    private static void fillSlot(String date, String time) {
        // Four PUT calls for the same date and time, each under its own cookie, hold=0 to hold=3,
        // as separate guests.
        for (int guest = 0; guest < 4; guest++) {
            backend("PUT", "/api/v1/orders/pickup-details", "{\"restaurantId\":\"1140\",\"requestedPickupDate\":\"" + date
                    + "\",\"requestedPickupTime\":\"" + time + "\"}", "hold=" + guest);
        }
    }

    private static String pickupTime(JsonObject order) {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
        format.setTimeZone(ORLANDO);
        // The timestamp is read as epoch milliseconds and formatted in New York time, e.g.
        // restaurantDate(2) + " 02:15 PM".
        return format.format(order.getAsJsonObject("pickUpInfo").get("timestamp").getAsLong());
    }

    @Test
    public void signedInGuestSavesTheNewCardToTheProfile() {
        // No card; the session cookie is kept to read the profile from the server afterwards.
        String session = account("kim.togo@example.com", "Secret123!", null);
        MainActivity main = toPickupInfo(1);
        fillPickupInfo(main, "Kim", "Lee", "kim.togo@example.com", "4075550111");
        signInFromPayment(main, "kim.togo@example.com", "Secret123!");
        tap(main.findViewById(R.id.ll_credit_card));
        fillCard(main, "Kim Lee", "5555555555554444", "11/30", "321");
        // With save_switch on, the card goes to the profile: its first card then has a token
        // ending in 4444 and month "11" from "11/30".
        tap(view(main, R.id.save_switch));
        tap(view(main, R.id.save_button));
        assertTrue(top(main) instanceof PaymentInfoFragment);
        // Profile details are asked with the registration's session cookie; element 0 of the
        // answer is the body.
        JsonObject saved = JsonParser.parseString(backend("POST", "/api/v1/profile/details", "{}", session)[0]).getAsJsonObject()
                .getAsJsonObject("userInfo").getAsJsonArray("cardsList").get(0).getAsJsonObject();
        assertTrue(saved.get("paymentCardToken").getAsString().endsWith("4444"));
        assertEquals("11", saved.get("expirationMonth").getAsString());
    }

    private static void fillCard(MainActivity main, String name, String number, String expiry, String cvv) {
        type(view(main, R.id.name_on_card), name);
        type(view(main, R.id.credit_card_number), number);
        type(view(main, R.id.exp_date), expiry);
        type(view(main, R.id.cvv), cvv);
        // Postal code is always 32801, as for the saved and scanned cards.
        type(view(main, R.id.zip_postal_code), "32801");
    }
}
