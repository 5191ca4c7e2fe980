/*
 * Robolectric tests of gift cards and Mobile Pay. They run MainActivity against the in-process
 * backend and check both the screens and what the server stored. Each test begins with start or
 * signIn, which set the activity field. signIn also registers the account and keeps the returned
 * cookie in session, which profile and direct backend calls reuse. view, click and text search the
 * current tab fragment and fall back to the activity, and each action is followed by AppRobot.idle
 * so backend answers are handled. Dialog text comes from ShadowDialog's latest dialog, and web
 * pages the host cannot load are driven by calling the WebView client directly.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayOrderConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.QRCodePreviewFragment;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The gift-card page, gift cards in the profile, finding a check by its payment code and paying it. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardMobilePayTest {
    /**
     * One password for every account these tests register, used both at registration and for the
     * UI sign-in.
     */
    private static final String PASSWORD = "Olive2024!";
    /**
     * Set by start(). Every helper that reads views or fragments depends on it.
     */
    private MainActivity activity;
    /** The test's own session on the backend, to read back what the app stored. */
    private String session;

    @Test
    public void giftCardPageShowsThePageFromTheServer() throws Exception {
        // No account is needed, since the gift-card page is reached from the More tab.
        start();
        tab(OGTabId.MORE);
        click(R.id.more_gift_cards);
        assertTrue(top() instanceof GiftCardFragment);
        WebView web = view(R.id.web_view);
        // The HTML the WebView got through loadDataWithBaseURL must equal what the content
        // endpoint returns for that page.
        assertEquals(http("GET", "/api/v1/content/pages/gift-card-triage", null, null), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Calling the client's onPageStarted with a purchase page address checks that the header
        // title follows the page being opened.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.restaurant.example/giftcard/purchase", null);
        assertEquals("Buy Gift Cards", ((TextView) activity.findViewById(R.id.header_home_title)).getText().toString());
    }

    @Test
    public void giftCardCheckedOnTheWebPageIsSavedRevealedShownAsQrAndRemoved() throws Exception {
        signIn("gift38@example.com");
        click(R.id.more_account);
        click(R.id.paymentMyAccount);
        click(R.id.giftcard_button);
        WebView web = addGiftCard("6006491234560005");
        // The balance page loaded before the result hand-off has saveoption=false in its query.
        assertEquals("https://m.olivegarden.com/app/app-gift-card-balance?saveoption=false", shadowOf(web).getLastLoadedUrl());
        assertTrue(top() instanceof PaymentSettingsFragment);
        // The saved card is listed by its last four digits together with its balance.
        assertEquals("0005 $60.00", text(R.id.gc_card_number) + " " + text(R.id.amount));
        assertTrue(profile().contains("6006491234560005"));

        // Tapping the card asks for the password before the full number is revealed.
        click(R.id.gift_card_item_layout);
        passwordDialog("Wrong2024!");
        // A wrong password shows the error line and keeps the dialog open, so the next
        // passwordDialog call answers the same dialog.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.line_password_error).getVisibility());
        passwordDialog(PASSWORD);
        // Once revealed, the 16 digits are shown in groups of four.
        assertEquals("6006-4912-3456-0005", text(R.id.gc_card_number));

        click(R.id.gift_card_qrcode);
        assertTrue(top() instanceof QRCodePreviewFragment);
        assertEquals("6006491234560005", text(R.id.qr_code_number));
        // The QR bitmap's ARGB pixels are decoded with QRCodeReader, so the test checks what the
        // code encodes, not only the caption beside it.
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.qr_code_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("6006491234560005", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // Back to Payment Settings before deleting.
        activity.onBackPressed();
        AppRobot.idle(500);

        click(R.id.delete_gift_card_icon);
        // Confirms the removal dialog, after which the card must be gone from the server profile.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(1500);
        assertFalse(profile().contains("6006491234560005"));
    }

    @Test
    public void giftCardWithoutBalanceOrWithAMistypedNumberIsRefused() throws Exception {
        signIn("nobalance38@example.com");
        click(R.id.more_account);
        click(R.id.paymentMyAccount);
        click(R.id.giftcard_button);
        addGiftCard("6006491234560004");
        // The server's no-balance message is shown in a dialog, which is dismissed before the next
        // try.
        assertTrue(dialogText().contains("This gift card has no balance."));
        dismissDialog();
        addGiftCard("600649123456");
        // A 12-digit number gets the invalid-number message.
        assertTrue(dialogText().contains("Please enter a valid gift card number."));
        // The check looks for the first fourteen digits of the 16-digit number tried above.
        assertFalse(profile().contains("60064912345600"));
    }

    @Test
    public void checkIsFoundByItsPaymentCode() throws Exception {
        signIn("check39@example.com");
        enterPaymentCode("482915736204");
        // A 12-digit code sent from the keyboard opens the payment screen for its check. The five
        // texts are joined with spaces so one assertion covers them all.
        assertTrue(top() instanceof PaymentInfoFragment);
        // 44.26 of items, 7% tax, and the 20% tip that mobile pay starts with
        assertEquals("482-915-736-204 $44.26 $3.10 $8.85 $56.21", text(R.id.payment_code_txt) + " " + text(R.id.txt_pymt_subtotal_amount)
                + " " + text(R.id.txt_pymt_tax_amount) + " " + text(R.id.txt_pymt_tip_amount) + " " + text(R.id.txt_pymt_total_amount));
    }

    @Test
    public void paymentCodeMistakesAndUnknownCodesAreShown() throws Exception {
        signIn("code39@example.com");
        enterPaymentCode("48291573");
        // Eight digits are caught on the screen and the landing screen stays up, so the next
        // enterPaymentCode skips the navigation.
        assertEquals("Invalid payment code", text(R.id.payment_code_error_message));
        // The help link opens an explanation, and its OK button closes it again.
        click(R.id.enquire_payment_code);
        assertEquals("Where is my payment code?", text(R.id.help_title));
        click(R.id.ok_button);
        // Twelve digits pass the screen check, so this code reaches the server, which finds no
        // check for it.
        enterPaymentCode("111222333444");
        assertTrue(dialogText().contains("We could not find a check for this payment code."));
    }

    @Test
    public void checkIsPaidWithCouponTipAndSavedGiftCardAndTheReceiptIsMailed() throws Exception {
        // The account is registered with one saved gift card, which is the first row of the card
        // list on the payment screen.
        signIn("pay40@example.com", "6006491234560006");
        enterPaymentCode("264815907331");
        // The coupon is typed into the dialog the coupon link opens and applied with its positive
        // button.
        click(R.id.txt_pymt_addcoupon);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("WELCOME10");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(1500);
        // Switches from the starting 20% tip to 15%.
        click(R.id.fifteen_per_layout);
        RecyclerView cards = view(R.id.recyclerView);
        // Tapping the first row's gift-card frame selects the saved gift card for payment.
        cards.getChildAt(0).findViewById(R.id.frameGiftCard).performClick();
        click(R.id.txt_pay);
        AppRobot.idle(1500);
        assertTrue(top() instanceof MobilePayOrderConfirmationFragment);
        // 25.78 less 10% is 23.20; 7% tax 1.62; 15% tip of 25.78 is 3.87
        assertEquals("$28.69 -$2.58 $3.87", text(R.id.txt_total_value) + " " + text(R.id.txt_discount_value) + " " + text(R.id.txt_tip_value));
        // After payment the server reports the gift card's balance as 91.31 and the check as
        // closed.
        assertTrue(http("POST", "/api/v1/giftcards/balance", "{\"giftCardNumber\":\"6006491234560006\"}", null).contains("\"balance\":91.31"));
        assertTrue(http("GET", "/api/v1/mobilepay/checks/264-815-907-331", null, null).contains("CHECK_CLOSED"));

        ((EditText) view(R.id.et_emailid)).setText("friend@example.com");
        click(R.id.sendemailbtn);
        // The receipt must go both to the account's own address and to the typed one, as the
        // receipts list for the order shows.
        String receipts = http("GET", "/test/receipts?orderId=CHK-20004", null, null);
        assertTrue(receipts, receipts.contains("pay40@example.com") && receipts.contains("friend@example.com"));
        // The guest sends one more and goes home before the server answers.
        ((EditText) view(R.id.et_emailid)).setText("later@example.com");
        // The send and the return home are tapped with no idle between them, so the send is still
        // outstanding when the screen leaves.
        view(R.id.sendemailbtn).performClick();
        view(R.id.return_home_button).performClick();
        // executePendingTransactions applies the move to Home at once, and the idle afterwards
        // lets the send's answer come back.
        activity.getSupportFragmentManager().executePendingTransactions();
        AppRobot.idle(1500);
        assertTrue(top() instanceof HomeScreenFragment);
        // The late send still reached the server.
        assertTrue(http("GET", "/test/receipts?orderId=CHK-20004", null, null).contains("later@example.com"));
    }

    @Test
    public void failedPaymentsLockThePaymentCodeOnThisDevice() throws Exception {
        signIn("lock39@example.com");
        // A card is saved to the profile directly with the test's session, so the app pays with it
        // after a CVV prompt.
        http("POST", "/api/v1/profile/cards", "{\"transaction\":{\"action\":\"add\",\"cardToken\":\"9000000000001111\",\"cardType\":\"VISA\","
                + "\"nameOnCard\":\"Ann Lee\",\"expirationMonth\":\"12\",\"expirationYear\":\"2031\",\"accepted\":true,\"billingAddress\":"
                + "{\"address1\":\"1 Main St\",\"city\":\"Orlando\",\"state\":\"FL\",\"country\":\"US\",\"zip\":\"32801\"}}}", session);
        enterPaymentCode("583019246678");
        // the check is paid at the table meanwhile, so each payment with the saved card fails
        http("POST", "/api/v1/mobilepay/checks/CHK-20005/payment", "{\"paymentDetails\":[{\"giftCard\":{\"giftCardNumber\":\"6006491234560007\",\"amount\":18.18}}]}", null);
        // the site allows three failures (mPayAttemptsThreshold): each one before the third leaves the payment screen up
        for (int attempt = 0; attempt < 3; attempt++) {
            // Each round checks that the payment screen is still up, pays with CVV 123, waits for
            // the refusal and dismisses its dialog.
            assertTrue(top() instanceof PaymentInfoFragment);
            click(R.id.txt_pay);
            Dialog cvv = ShadowDialog.getLatestDialog();
            ((EditText) cvv.findViewById(R.id.input_cvv_edit_text)).setText("123");
            cvv.findViewById(R.id.pay_button).performClick();
            AppRobot.idle(2000);
            dismissDialog();
        }
        // Entering the same code again after the third failure is refused on this device.
        enterPaymentCode("583019246678");
        assertTrue(dialogText().contains("This payment code cannot be used. Please pay your server."));
    }

    @Test
    public void qrCodeOnTheCheckIsScanned() throws Exception {
        signIn("qr39@example.com");
        // Camera permission is granted before the scanner screen is opened.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab(OGTabId.HOME);
        click(R.id.home_mobilepay_button);
        click(R.id.scan_qr_code_button);
        // The host has no camera frames: the scanner's decoded result is handed to the handler the screen set on it.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) view(R.id.ll_qr_scanner)).getChildAt(0);
        // The screen's result handler is read from ZXingScannerView's private mResultHandler
        // field.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(scanner)).handleResult(
                new Result("https://m.dining.example/mobile-pay/719-364-028-551", null, null, BarcodeFormat.QR_CODE));
        // The scanned text is a mobile-pay address ending in the dashed code. The idle lets the
        // lookup for that check come back.
        AppRobot.idle(2000);
        assertTrue(top() instanceof PaymentInfoFragment);
        // 71.97 of items with 7% tax, less the 20.00 paid in cash; 20% tip of the items
        assertEquals("719-364-028-551 $71.97 $5.04 $14.39 $71.40", text(R.id.payment_code_txt) + " " + text(R.id.txt_pymt_subtotal_amount)
                + " " + text(R.id.txt_pymt_tax_amount) + " " + text(R.id.txt_pymt_tip_amount) + " " + text(R.id.txt_pymt_total_amount));
    }

    // ---------------------------------------------------------------- helpers

    private void start() {
        // The device state is set before the activity is built.
        AppRobot.returningUserInOrlando();
        // setup() runs the activity through creation to resume, and the idle lets its first
        // backend calls finish.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRobot.idle(1500);
    }

    /** Registers an account on the server (with gift cards saved to it) and signs in to it in the app (More tab). */
    private void signIn(String email, String... giftCards) throws Exception {
        // With no session passed, http returns the cookie the registration answer set, and that
        // becomes this test's session. The account gets preferred restaurant 1140 and the name Ann
        // Lee.
        session = http("POST", "/api/v1/profile/register", "{\"userInfo\":{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD
                + "\",\"preferredRestaurantId\":\"1140\",\"name\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\"}}}", null);
        // Gift cards are saved with that session before the app starts, so they are already on the
        // profile the app loads.
        for (String number : giftCards) {
            http("POST", "/api/v1/profile/giftcards", "{\"giftCardNumber\":\"" + number + "\"}", session);
        }
        start();
        // The sign-in then runs on the More tab's account screen with the same email and PASSWORD.
        tab(OGTabId.MORE);
        click(R.id.more_account);
        ((EditText) view(R.id.email_text_field)).setText(email);
        ((EditText) view(R.id.password_text_field)).setText(PASSWORD);
        click(R.id.sign_in_button);
        AppRobot.idle(1500);
    }

    /** Home tab, Mobile Pay, the code typed and sent from the keyboard. */
    private void enterPaymentCode(String code) {
        // If an earlier attempt left the landing screen up, the code is typed there again instead
        // of navigating from Home.
        if (!(top() instanceof com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment)) {
            tab(OGTabId.HOME);
            click(R.id.home_mobilepay_button);
        }
        EditText field = view(R.id.enter_payment_code);
        field.setText(code);
        // IME_ACTION_DONE submits the code as the keyboard's done key would. No button is tapped.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRobot.idle(2000);
    }

    /**
     * Add on the gift card tab opens the balance web page; the page checks the number with the server and hands the
     * answer back to the app in the address of its results page, which the host cannot load, so it is handed here.
     */
    private WebView addGiftCard(String number) throws Exception {
        // The header's add action opens the balance web page.
        activity.findViewById(R.id.header_text).performClick();
        AppRobot.idle(800);
        WebView web = view(R.id.web_view);
        // The results address carries the backend's real balance answer, URI-encoded into
        // jsonResponse, so the app parses the same JSON the server gives.
        String url = "https://m.olivegarden.com/app/app-gift-card-balance-results?jsonResponse="
                + Uri.encode(http("POST", "/api/v1/giftcards/balance", "{\"giftCardNumber\":\"" + number + "\"}", null));
        // The client gets the started and finished callbacks in the order a real load would make
        // them.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        AppRobot.idle(1500);
        return web;
    }

    private void passwordDialog(String password) {
        // Answers the password dialog created most recently, whichever screen opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password_edit_text)).setText(password);
        dialog.findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(300);
    }

    private void tab(OGTabId id) {
        // The tab is picked by where id sits in getTabs(), and that index selects the TabLayout
        // tab.
        activity.getTabLayout().getTabAt(Arrays.asList(activity.getTabs()).indexOf(id)).select();
        AppRobot.idle(800);
    }

    private Fragment top() {
        // The fragment shown in the current tab, not the activity's topmost fragment.
        return activity.getTabFragmentManager().getCurrentTabFragment();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The current tab fragment is searched first and then the whole activity, so header views
        // outside the fragment are found too.
        View found = top().getView().findViewById(id);
        return (T) (found != null ? found : activity.findViewById(id));
    }

    private void click(int id) {
        view(id).performClick();
        AppRobot.idle(800);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Joins every TextView text of the latest dialog, one per line. When there is no dialog or it
     * is hidden, the result is empty, so contains checks fail instead of throwing.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        AppRobot.idle(200);
    }

    /**
     * Depth-first, each parent before its children.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private String profile() throws Exception {
        // Reads the profile with the test's session as raw JSON text, for contains checks.
        return http("POST", "/api/v1/profile/details", "{}", session);
    }

    /** A call to the backend; the answer's body, or for a call without a session the session cookie it set (if any). */
    private static String http(String method, String path, String json, String session) {
        String[] answer = AppRobot.call(TestApplication.backend().endpoint(), method, path, json, session);
        // A call without a session returns the cookie when the answer sets one, which signIn
        // relies on at registration. Otherwise, including every call with a session, it returns
        // the body.
        return session == null && answer[1] != null ? answer[1] : answer[0];
    }
}
