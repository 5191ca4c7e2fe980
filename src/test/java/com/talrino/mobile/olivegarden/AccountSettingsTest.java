/*
 * Robolectric tests that drive the signed-in app through the My Account and Settings screens, then
 * read the profile back from the backend to check what each change actually stored. Most tests
 * start from signedIn or editProfile, which register a fresh account and sign in through the UI,
 * so each test works on its own account. The screen steps and backend calls come from helpers in
 * AccountAccessTest. cookie hands the app's saved session to profile and post, so their reads and
 * writes go to the same account the app is signed in to. Password prompts, dialogs and list rows
 * are answered by the private helpers below, each ending in AppRobot.idle so backend answers are
 * handled before the next assertion.
 */
package com.talrino.mobile.olivegarden;

import static com.talrino.mobile.olivegarden.AccountAccessTest.PASSWORD;
import static com.talrino.mobile.olivegarden.AccountAccessTest.click;
import static com.talrino.mobile.olivegarden.AccountAccessTest.dialogText;
import static com.talrino.mobile.olivegarden.AccountAccessTest.openMore;
import static com.talrino.mobile.olivegarden.AccountAccessTest.post;
import static com.talrino.mobile.olivegarden.AccountAccessTest.profile;
import static com.talrino.mobile.olivegarden.AccountAccessTest.register;
import static com.talrino.mobile.olivegarden.AccountAccessTest.signIn;
import static com.talrino.mobile.olivegarden.AccountAccessTest.start;
import static com.talrino.mobile.olivegarden.AccountAccessTest.text;
import static com.talrino.mobile.olivegarden.AccountAccessTest.top;
import static com.talrino.mobile.olivegarden.AccountAccessTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.fragments.DeleteAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EditCreditCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EditProfileInformationsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SettingsFragment;
import com.talrino.mobile.olivegarden.ui.view.CardMandateDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Edit profile, change email, change password, security question, saved cards, delete account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeAndRestaurantsTest.ShadowPlacesGeocoder.class)
public class AccountSettingsTest {
    /** The picked photo is decoded, cropped and shown as the platform does (native graphics). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileSavesNamePhonePhotoAndFingerprint() throws Exception {
        // Each test registers its own address, since an address that is already registered is
        // refused, as the email-change refusal below shows.
        MainActivity main = editProfile("fay@example.com");
        type(main, R.id.first_name_edit_info_text_field, "Faye");
        type(main, R.id.phone_edit_info_text_field, "4075550123");
        ((CompoundButton) top(main).getView().findViewById(R.id.touch_id_switch)).setChecked(true);
        // Storage permissions are granted before the picture is tapped, so that
        // getNextStartedActivity can return the picker intent the tap started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.profile_picture_edit_info);
        // The picker intent is answered with RESULT_OK and the file Uri of the PNG that photo()
        // writes, as if the gallery had returned it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        click(main, R.id.save_button);
        // Saving asks for the password first, and the success text appears only after the prompt
        // is answered and the backend has replied.
        confirmPassword(main, PASSWORD);
        assertEquals(main.getString(R.string.success_dialog_message), dialogText().trim());
        JsonObject info = profile(cookie(main)).getAsJsonObject("userInfo");
        assertEquals("Faye", info.getAsJsonObject("name").get("firstname").getAsString());
        // The ten typed digits are stored in the form (407) 555-0123, so this checks the formatted
        // number the server holds.
        assertEquals("(407) 555-0123", info.getAsJsonArray("phones").get(0).getAsJsonObject().get("phoneNumber").getAsString());
        // The fingerprint switch is checked as a local preference on the device, not in the server
        // profile.
        assertTrue(PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(main));
        // The saved picture path is read with a key built from the preference and the account's
        // email, and it must name a file that now exists.
        assertTrue(new File(PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(main,
                PreferenceManager.SAVED_PROFILE_PIC_PATH + "/fay@example.com")).isFile());
    }

    @Test
    public void changeEmailMovesTheSignInToTheNewAddress() throws Exception {
        MainActivity main = editProfile("gus@example.com");
        // The email change opens its own form from the profile screen and, like the profile save,
        // asks for the password.
        click(main, R.id.emailEditContent);
        type(main, R.id.new_email, "gus.new@example.com");
        type(main, R.id.confirm_new_email, "gus.new@example.com");
        click(main, R.id.edit_email_save_button);
        confirmPassword(main, PASSWORD);
        assertEquals(main.getString(R.string.success_edit_email), dialogText().trim());
        // ok() closes the success dialog before the email shown on the profile screen is read.
        ok();
        assertEquals("gus.new@example.com", text(main, R.id.edit_profile_email));
        assertEquals("gus.new@example.com", profile(cookie(main)).getAsJsonObject("userInfo").get("email").getAsString());
        // A fresh login with the new address checks the change on the server, not only on the
        // screen.
        assertTrue(signsIn("gus.new@example.com", PASSWORD));
    }

    @Test
    public void changePasswordReplacesTheOldOne() throws Exception {
        MainActivity main = editProfile("hank@example.com");
        // This form asks for the current password itself, so no separate confirmPassword prompt
        // follows the save.
        click(main, R.id.changePasswordEditContent);
        type(main, R.id.change_password_current, PASSWORD);
        type(main, R.id.change_password_new, "Better456");
        type(main, R.id.change_password_confirm, "Better456");
        click(main, R.id.change_password_save);
        assertEquals(main.getString(R.string.change_password_success), dialogText().trim());
        ok();
        // After the success dialog the app returns to Edit Personal Information.
        assertTrue(top(main) instanceof EditProfileInformationsFragment);
        assertTrue(signsIn("hank@example.com", "Better456"));
        // The old password must stop working as well.
        assertFalse(signsIn("hank@example.com", PASSWORD));
    }

    @Test
    public void securityQuestionIsChosenFromTheSiteListAndSaved() throws Exception {
        MainActivity main = editProfile("ivy@example.com");
        click(main, R.id.updateSecurityQuestionContent);
        click(main, R.id.selected_question_section);
        // The questions come from a ListPopupWindow. The test keeps the text of its first row so
        // it can compare it with what the server stored, without depending on which question that
        // is.
        ListPopupWindow questions = ShadowListPopupWindow.getLatestListPopupWindow();
        String question = (String) questions.getListView().getAdapter().getItem(0);
        questions.performItemClick(0);
        type(main, R.id.question_answer_text_field, "Rex");
        click(main, R.id.save_button_question_text);
        confirmPassword(main, PASSWORD);
        assertEquals(main.getString(R.string.success_dialog_security_question_message), dialogText().trim());
        JsonObject security = profile(cookie(main)).getAsJsonObject("userInfo").getAsJsonObject("security");
        assertEquals(question, security.get("question").getAsString());
        // The profile read-back shows the answer as three asterisks, not the typed answer.
        assertEquals("***", security.get("answer").getAsString());
    }

    /** Mistakes caught on the screen send nothing; a wrong password keeps the prompt; the server's refusal is shown. */
    @Test
    public void profileChangesRefusedOnTheScreenOrByTheServer() throws Exception {
        // A second account is registered first, so its address is already taken when the email
        // change below tries to use it.
        register("jay@example.com", "");
        MainActivity main = editProfile("kim@example.com");
        // An empty last name and a three-digit phone are both caught on the screen. The final
        // read-back shows the server still has the last name Lee and no phone.
        type(main, R.id.last_name_edit_info_text_field, "");
        type(main, R.id.phone_edit_info_text_field, "555");
        click(main, R.id.save_button);
        assertEquals(main.getString(R.string.last_name_empty_error_message), text(main, R.id.last_name_edit_info_inline_error));
        assertEquals(main.getString(R.string.phone_invalid_error_message), text(main, R.id.phone_edit_info_inline_error));
        click(main, R.id.emailEditContent);
        type(main, R.id.new_email, "jay@example.com");
        type(main, R.id.confirm_new_email, "jay@example.com");
        click(main, R.id.edit_email_save_button);
        // A wrong password leaves the prompt showing, so the second confirmPassword finds it
        // again. If the prompt had closed, dialog() would throw.
        confirmPassword(main, "Wrong1234");
        confirmPassword(main, PASSWORD);
        // The server's refusal is shown inline under the new email field, not in a dialog.
        assertEquals("This email address is already registered.", text(main, R.id.new_email_inline_error));
        // Back returns to the profile screen, and the short idle lets the fragment change finish
        // before the next tap.
        main.onBackPressed();
        AppRobot.idle(300);
        click(main, R.id.changePasswordEditContent);
        type(main, R.id.change_password_current, "Wrong1234");
        type(main, R.id.change_password_new, "Better456");
        type(main, R.id.change_password_confirm, "Better456");
        click(main, R.id.change_password_save);
        // A wrong current password is reported as the EditText's error text, so getError is
        // compared with the string resource.
        assertEquals(main.getString(R.string.change_password_current_wrong),
                String.valueOf(((EditText) top(main).getView().findViewById(R.id.change_password_current)).getError()));
        main.onBackPressed();
        AppRobot.idle(300);
        click(main, R.id.updateSecurityQuestionContent);
        // Saving with no question chosen shows the inline error and sends nothing, which is why
        // the profile below has no security entry.
        click(main, R.id.save_button_question_text);
        assertEquals(View.VISIBLE, top(main).getView().findViewById(R.id.question_inline_error).getVisibility());
        // Nothing from the four refused attempts reached the server: name, phones, email and
        // security are as registered, and the original password still signs in.
        JsonObject info = profile(cookie(main)).getAsJsonObject("userInfo");
        assertEquals("Lee", info.getAsJsonObject("name").get("lastname").getAsString());
        assertEquals(0, info.getAsJsonArray("phones").size());
        assertEquals("kim@example.com", info.get("email").getAsString());
        assertFalse(info.has("security"));
        assertTrue(signsIn("kim@example.com", PASSWORD));
    }

    /** A card saved on the server, not yet acknowledged: edited (after the acknowledgement), made default; another removed. */
    @Test
    public void savedCardsEditDefaultAndRemove() throws Exception {
        // Two cards are put on the profile through the backend in the app's session: the first one
        // acknowledged, the second not.
        MainActivity main = signedIn("lou@example.com");
        addCard(main, "900000000011111111", "VISA", true);
        addCard(main, "900000000024444444", "MASTERCARD", false);
        click(main, R.id.more_account);
        click(main, R.id.paymentMyAccount);
        // Row 1 holds the unacknowledged card, as the final read-back shows. Its billing zip comes
        // from the request in addCard.
        openCard(main, 1);
        assertEquals("32801", text(main, R.id.zip_postal_code));
        ((CompoundButton) top(main).getView().findViewById(R.id.default_switch)).setChecked(true);
        // A two-digit CVV is refused on the screen with the invalid_cvv text, and then the save is
        // tried again with three digits.
        type(main, R.id.exp_date, "11/33");
        type(main, R.id.cvv, "12");
        click(main, R.id.save_button);
        assertEquals(main.getString(R.string.invalid_cvv), text(main, R.id.cvv_error_message));
        type(main, R.id.cvv, "123");
        click(main, R.id.save_button);
        // Saving the unacknowledged card brings up CardMandateDialog. Accepting it lets the edit
        // go through, and the long idle waits for the backend calls.
        CardMandateDialog mandate = dialog(main, CardMandateDialog.class);
        mandate.getView().findViewById(R.id.dlg_card_mandate_accept).performClick();
        AppRobot.idle(2000);
        assertTrue(top(main) instanceof PaymentSettingsFragment);
        // Row 1 now holds the card whose number ends in 1111, and that is the card removed.
        openCard(main, 1);
        assertEquals("1111", text(main, R.id.card_number));
        click(main, R.id.remove_button);
        ok();
        // Read-back: one card is left, the edited one. It is the default, it has the typed expiry
        // in place of addCard's 12/34, and it is accepted through the mandate.
        JsonObject info = profile(cookie(main)).getAsJsonObject("userInfo");
        JsonArray cards = info.getAsJsonArray("cardsList");
        assertEquals(1, cards.size());
        JsonObject card = cards.get(0).getAsJsonObject();
        assertEquals("900000000024444444", info.get("defaultCreditCardPaymentToken").getAsString());
        assertEquals("11/33", card.get("expirationMonth").getAsString() + "/" + card.get("expirationYear").getAsString());
        assertTrue(card.get("isAccepted").getAsBoolean());
    }

    /** Settings finds saved cards not yet acknowledged and leads to Payment Settings, where all are accepted at once. */
    @Test
    public void settingsAsksToAcknowledgeSavedCards() throws Exception {
        MainActivity main = signedIn("max@example.com");
        // One saved card that was never acknowledged.
        addCard(main, "900000000036666666", "VISA", false);
        click(main, R.id.more_account);
        main.onBackPressed();
        AppRobot.idle(300);
        // Opening Settings with an unacknowledged card shows the acknowledgement dialog, whose OK
        // leads to Payment Settings.
        click(main, R.id.more_settings);
        assertTrue(dialogText().startsWith(main.getString(R.string.card_acknowledgement_dialog_title)));
        ok();
        assertTrue(top(main) instanceof PaymentSettingsFragment);
        // The phone turns: the screen asks again over the dialog the system restored, and the guest taps each.
        main.recreate();
        AppRobot.idle(1500);
        // recreate replaces the activity instance, so the live one is taken from the shadow's
        // ActivityController through reflection. The old reference points at the destroyed
        // activity.
        main = ((ActivityController<MainActivity>) ReflectionHelpers.getField(shadowOf(main), "controller")).get();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // Fragments are walked from the end, so the most recently added mandate dialog, the one in
        // front, is accepted first. Each accept gets an idle for its backend call.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof CardMandateDialog) {
                shown.get(i).getView().findViewById(R.id.dlg_card_mandate_accept).performClick();
                AppRobot.idle(1500);
            }
        }
        // Once every mandate dialog has been accepted, none may still be showing.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof CardMandateDialog && ((DialogFragment) f).getDialog().isShowing());
        }
        assertTrue(top(main) instanceof SettingsFragment);
        // The server now lists the card as accepted.
        assertTrue(profile(cookie(main)).getAsJsonObject("userInfo").getAsJsonArray("cardsList").get(0).getAsJsonObject()
                .get("isAccepted").getAsBoolean());
    }

    /** The deletion request is the privacy portal's web form; loading it is as far as the host goes. */
    @Test
    public void deleteAccountOpensThePrivacyRequestForm() {
        // No sign-in is needed to reach Delete Account from the More tab's settings.
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_settings);
        click(main, R.id.deleteAccountContent);
        assertTrue(top(main) instanceof DeleteAccountFragment);
        WebView form = ((DeleteAccountFragment) top(main)).getWebView();
        // Only the URL the WebView was told to load is checked. The form itself is never rendered.
        assertEquals(Constants.URL_DELETE_ACCOUNT, shadowOf(form).getLastLoadedUrl());
        // The close button in the activity's header leaves the form and goes back to Settings.
        main.findViewById(R.id.closeButton).performClick();
        AppRobot.idle(300);
        assertTrue(top(main) instanceof SettingsFragment);
    }

    /** A new account (name "<Email's name> Lee", no preferred restaurant), signed in on the MORE tab. */
    private static MainActivity signedIn(String email) throws Exception {
        // The account is created on the backend before the app starts, so the UI sign-in below
        // finds it.
        register(email, "");
        MainActivity main = start();
        signIn(main, email, PASSWORD);
        return main;
    }

    /** MORE, My Account, then its profile section: Edit Personal Information. */
    private static MainActivity editProfile(String email) throws Exception {
        MainActivity main = signedIn(email);
        click(main, R.id.more_account);
        click(main, R.id.profile_section);
        return main;
    }

    /** Answers the app's password prompt (the first change after signing in asks for it). */
    private static void confirmPassword(MainActivity main, String password) {
        // dialog() throws an AssertionError when no password prompt is showing, so this call also
        // asserts that the app asked.
        CustomEditTextDialog prompt = dialog(main, CustomEditTextDialog.class);
        ((TextView) prompt.getDialog().findViewById(R.id.dialog_password_edit_text)).setText(password);
        prompt.getDialog().findViewById(R.id.btn_Positive).performClick();
        // The idle lets the request the prompt sends come back before the caller asserts.
        AppRobot.idle(1500);
    }

    /**
     * Returns the first fragment of the given type whose dialog is showing. Dismissed or hidden
     * ones are skipped, so a dialog left from an earlier step is not picked.
     */
    private static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** The positive button of the dialog in front. */
    private static void ok() {
        // Takes the dialog ShadowDialog recorded last and taps the positive button of the common
        // popup layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(1500);
    }

    /** Taps a row of the Payment Settings card list. */
    private static void openCard(MainActivity main, int row) {
        ListView list = top(main).getView().findViewById(R.id.card_list);
        // The list gets no real layout here, so populateItems creates the row views before
        // getChildAt can return one.
        shadowOf(list).populateItems();
        // The row number is passed as position and as id.
        list.performItemClick(list.getChildAt(row), row, row);
        AppRobot.idle(500);
        // Also asserts that the tap opened the card editor.
        assertTrue(top(main) instanceof EditCreditCardFragment);
    }

    /** A card saved to the profile elsewhere (e.g. on the web site), in this session. */
    private static void addCard(MainActivity main, String token, String type, boolean accepted) throws Exception {
        // The card is posted with the app's own session cookie, so it lands on the signed-in
        // profile without going through the app. Every card gets the same name, expiry 12/34 and
        // billing zip 32801.
        post("/api/v1/profile/cards", "{\"transaction\":{\"action\":\"add\",\"cardToken\":\"" + token + "\",\"cardType\":\"" + type
                + "\",\"nameOnCard\":\"Pat Lee\",\"expirationMonth\":\"12\",\"expirationYear\":\"34\",\"accepted\":" + accepted
                + ",\"billingAddress\":{\"postalCode\":\"32801\"}}}", cookie(main));
    }

    private static String cookie(MainActivity main) {
        // The session cookie the app saved after sign-in.
        return PreferenceManager.SAVED_APP_COOKIE.getStringValue(main);
    }

    private static boolean signsIn(String email, String password) throws Exception {
        // Logs in with no cookie and counts it a success only when the answer contains a userId
        // field.
        return post("/api/v1/profile/login", "{\"emailId\":\"" + email + "\",\"password\":\"" + password + "\"}", null).contains("\"userId\"");
    }

    /** A picture in the gallery. */
    private static File photo() throws Exception {
        // A 40x30 ARGB bitmap compressed as PNG into the application's cache directory. The picker
        // result refers to it by file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
