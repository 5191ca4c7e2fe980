/*
 * Robolectric tests that drive the real activities through the account screens. Every test starts
 * the app through OnBoardingActivity as a returning user and moves between screens by clicking
 * views of the current tab's top fragment. Each test then checks both what the screen shows and
 * the state held by a backend replacement, which it reads through direct calls to that backend's
 * endpoints. The click, type and text helpers act only on the view of top(main), so a test must
 * first navigate to the fragment that owns the id. Accounts are created with register before
 * start, so the server already knows them when the app runs.
 */
package com.talrino.mobile.olivegarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.activity.OnBoardingActivity;
import com.talrino.mobile.olivegarden.ui.fragments.BiometricsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ForgotPasswordFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LinkAccountConfirmationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MyAccountFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPassConfirmFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPasswordFragment;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/** Log in, create an account, forgot / reset password, My Account and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessTest {
    /**
     * Password of every account that register creates, and the one most tests type on the sign-in
     * screen.
     */
    static final String PASSWORD = "Secret123";

    @Test
    public void emailSignInKeepsTheServersSessionCookie() throws Exception {
        register("ann27@example.com", "");
        MainActivity main = start();
        signIn(main, "ann27@example.com", PASSWORD);
        // After sign-in, MORE is back on top and its account entry shows the My Account title
        // instead of the log-in prompt.
        assertTrue(top(main) instanceof MoreContentFragment);
        assertEquals(main.getString(R.string.my_account_title_page_title), text(main, R.id.more_account));
        // The cookie must be a server session id. Fetching that session's profile proves the app
        // kept the cookie this login created, not just any value.
        String cookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(main);
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        assertEquals("ann27@example.com", profile(cookie).getAsJsonObject("userInfo").get("email").getAsString());
    }

    @Test
    public void signInRefusalsAreShown() throws Exception {
        // Three refusals are tried in turn on one form. A malformed email is reported inline under
        // the field, while a wrong password and an unknown email each bring up a dialog.
        register("ann@example.com", "");
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_account);
        type(main, R.id.email_text_field, "ann@example");
        type(main, R.id.password_text_field, PASSWORD);
        click(main, R.id.sign_in_button);
        assertEquals(main.getString(R.string.email_address_not_valid_inline_message), text(main, R.id.email_inline_error));
        type(main, R.id.email_text_field, "ann@example.com");
        type(main, R.id.password_text_field, "Wrong1234");
        click(main, R.id.sign_in_button);
        assertTrue(dialogText().startsWith(main.getString(R.string.login_invalid_title)));
        type(main, R.id.email_text_field, "nobody@example.com");
        type(main, R.id.password_text_field, PASSWORD);
        click(main, R.id.sign_in_button);
        assertTrue(dialogText().startsWith(main.getString(R.string.login_unregistered_email_title)));
        // None of the three attempts may leave the app marked as logged in.
        assertFalse(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
    }

    /** Google's and Facebook's sign-in screens cannot answer here; their start and a cancel are the host's limit. */
    @Test
    public void socialSignInOpensTheProvidersScreens() {
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_account);
        click(main, R.id.google_button);
        Intent google = shadowOf(main).getNextStartedActivity();
        // The class name is matched by suffix only, so any activity ending in SignInHubActivity
        // passes.
        assertTrue(google.getComponent().getClassName().endsWith("SignInHubActivity"));
        // A cancelled result is fed back so the app handles the failed Google sign-in before the
        // Facebook button is tried.
        shadowOf(main).receiveResult(google, Activity.RESULT_CANCELED, null);
        AppRobot.idle(300);
        click(main, R.id.facebook_button);
        assertEquals("com.facebook.FacebookActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // After both providers have been started, the log-in screen stays on top and the user
        // stays logged out.
        assertTrue(top(main) instanceof LoginFragment);
        assertFalse(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
    }

    /** A social sign-in the server finds "not linked" opens this screen with the provider's data, as LoginFragment does. */
    @Test
    public void linkAccountConfirmationLinksTheSocialIdOnTheServer() throws Exception {
        register("dee@example.com", "");
        MainActivity main = start();
        // The provider's user id, email and names go through CommonUtils, and isSocial and the
        // provider type are then added to the same bundle.
        android.os.Bundle social = CommonUtils.getOutGoingBundle("g-777", "dee@example.com", "Dee", "Lee");
        social.putBoolean("isSocial", true);
        social.putString("SOCIAL_MEDIA_TYPE", "googleplus");
        // The fragment is pushed straight onto the current tab instead of being reached through a
        // real social sign-in.
        main.getTabFragmentManager().addFragmentInCurrentTab(
                Fragment.instantiate(main, LinkAccountConfirmationFragment.class.getName(), social));
        AppRobot.idle(300);
        type(main, R.id.link_account_password, PASSWORD);
        click(main, R.id.link_account_button);
        assertTrue(dialogText().startsWith(main.getString(R.string.link_account_success)));
        // A login with only the social email and UID now gets a userId from the server, which
        // shows the link was stored there.
        String answer = post("/api/v1/profile/login", "{\"socialEmail\":\"dee@example.com\",\"socialUID\":\"g-777\"}", null);
        assertTrue(answer, answer.contains("\"userId\""));
    }

    /** Creating an account, and the fingerprint sign-in it offers after logging out. */
    @Test
    public void createAccountThenFingerprintSignIn() throws Exception {
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_account);
        click(main, R.id.create_acc_button);
        // The form opens with a preferred location already filled in, which matches the restaurant
        // identifier checked later in the profile.
        assertEquals("Orlando Downtown", text(main, R.id.create_acc_preferred_loc_name));
        fillNewAccount(main, "bob@example.com", PASSWORD);
        click(main, R.id.create_account_button);
        // Creating the account leads to the fingerprint offer and signs the new user in, so the
        // cookie read next already belongs to the new session.
        assertTrue(top(main) instanceof BiometricsFragment);
        String cookie = PreferenceManager.SAVED_APP_COOKIE.getStringValue(main);
        JsonObject info = profile(cookie).getAsJsonObject("userInfo");
        assertEquals("Bob", info.getAsJsonObject("name").get("firstname").getAsString());
        // The profile stores the preferred restaurant as a list whose first entry nests the
        // identifier under preferredRestaurant again.
        assertEquals("1140", info.getAsJsonArray("preferredRestaurant").get(0).getAsJsonObject()
                .getAsJsonObject("preferredRestaurant").get("restaurantIdentifier").getAsString());
        click(main, R.id.enable_fingerprint_button);
        logOut(main);
        click(main, R.id.more_account);
        // Reopening the account entry after logging out starts a biometric prompt. The shadow
        // answers it with success, and the longer wait lets the resulting server sign-in finish.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppRobot.idle(1500);
        assertEquals(main.getString(R.string.my_account_title_page_title), text(main, R.id.more_account));
        // A cookie different from the first one shows that the fingerprint path opened a new
        // server session.
        assertFalse(cookie.equals(PreferenceManager.SAVED_APP_COOKIE.getStringValue(main)));
        assertEquals("bob@example.com", profile(PreferenceManager.SAVED_APP_COOKIE.getStringValue(main))
                .getAsJsonObject("userInfo").get("email").getAsString());
    }

    @Test
    public void createAccountRefusals() throws Exception {
        register("cat@example.com", "");
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_account);
        click(main, R.id.create_acc_button);
        fillNewAccount(main, "cat@example.com", PASSWORD);
        // Only the confirmation differs from the password, which must produce the mismatch error
        // under the confirmation field.
        type(main, R.id.create_acc_confirm_pass, "Secret1234");
        click(main, R.id.create_account_button);
        assertEquals(main.getString(R.string.reg_error_password_not_match), text(main, R.id.create_acc_confirm_pass_error_message));
        type(main, R.id.create_acc_confirm_pass, PASSWORD);
        // With matching passwords the request reaches the server, which refuses the email
        // registered before start, and the error shows under the email field.
        click(main, R.id.create_account_button);
        assertEquals(main.getString(R.string.email_registered_error_message), text(main, R.id.create_acc_email_error_message));
        assertFalse(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
    }

    @Test
    public void forgotPasswordLinkResetsThePassword() throws Exception {
        register("cy@example.com", "");
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_account);
        click(main, R.id.forgot_pass_button);
        type(main, R.id.forgot_pass_email, "cy@example.com");
        click(main, R.id.forgot_pass_send_btn);
        // The trimmed title-plus-message text must equal the success message, so the dialog may
        // carry no other title text.
        assertEquals(main.getString(R.string.forgot_password_dialog_message_success), dialogText().trim());
        // The guest opens the mailed link; the launcher activity takes it, as its intent filter says.
        main = openLink(resetLink("cy@example.com"));
        // Opening the link alone must reach the reset form, without signing in first.
        assertTrue(top(main) instanceof ResetPasswordFragment);
        type(main, R.id.reset_password_new, "Renewed123");
        type(main, R.id.reset_password_confirm, "Renewed123");
        click(main, R.id.reset_password_save);
        assertTrue(top(main) instanceof ResetPassConfirmFragment);
        click(main, R.id.reset_pass_login_btn);
        type(main, R.id.email_text_field, "cy@example.com");
        type(main, R.id.password_text_field, "Renewed123");
        click(main, R.id.sign_in_button);
        assertTrue(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(main));
        // The old password is sent to the server directly and must be refused as invalidPassword.
        String old = post("/api/v1/profile/login", "{\"emailId\":\"cy@example.com\",\"password\":\"" + PASSWORD + "\"}", null);
        assertTrue(old, old.contains("invalidPassword"));
    }

    @Test
    public void forgotAndResetRefusals() throws Exception {
        register("dot@example.com", "");
        MainActivity main = start();
        openMore(main);
        click(main, R.id.more_account);
        click(main, R.id.forgot_pass_button);
        type(main, R.id.forgot_pass_email, "nobody@example.com");
        click(main, R.id.forgot_pass_send_btn);
        // An unknown email gets the not-found dialog before the registered address is sent.
        assertTrue(dialogText().startsWith(main.getString(R.string.forgot_password_dialog_not_found)));
        type(main, R.id.forgot_pass_email, "dot@example.com");
        click(main, R.id.forgot_pass_send_btn);
        // A link whose token is not the one issued (e.g. an older mail) is refused, and the app offers a new mail.
        String link = resetLink("dot@example.com").replaceAll("fptoken=[^&]*", "fptoken=0000");
        main = openLink(link);
        assertTrue(dialogText().startsWith(main.getString(R.string.reset_password_link_expired)));
        // Accepting the expired-link dialog must lead to the forgot-password form so a new mail
        // can be sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(300);
        assertTrue(top(main) instanceof ForgotPasswordFragment);
    }

    @Test
    public void myAccountShowsTheServersProfileAndLogOutEndsIt() throws Exception {
        // extra is spliced into userInfo ahead of email, so it must end with a comma. Here it sets
        // the preferred restaurant that My Account shows.
        register("eve@example.com", "\"preferredRestaurantId\":\"1140\",");
        MainActivity main = start();
        signIn(main, "eve@example.com", PASSWORD);
        click(main, R.id.more_account);
        assertTrue(top(main) instanceof MyAccountFragment);
        // The shown name joins the first name register derived from the email with the last name
        // "Lee".
        assertEquals("Eve Lee", text(main, R.id.my_acc_user_name));
        assertEquals("eve@example.com", text(main, R.id.my_acc_email_address));
        assertEquals("Orlando Downtown", text(main, R.id.restaurant_name_info_account));
        assertEquals(main.getString(R.string.no_payment_card), text(main, R.id.grid_view_info_payment));
        // Back leaves My Account before logOut opens MORE again from the tab bar.
        main.onBackPressed();
        AppRobot.idle(300);
        logOut(main);
        assertEquals(main.getString(R.string.login_or_signup), text(main, R.id.more_account));
        // After logging out, the log-out entry on MORE is hidden and the saved cookie is empty.
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.more_log_out).getVisibility());
        assertTrue(CommonUtils.isEmptyTextOrNull(PreferenceManager.SAVED_APP_COOKIE.getStringValue(main)));
    }

    static MainActivity start() {
        AppRobot.returningUserInOrlando();
        // The returning-user state is set before the launcher activity is built. The activity
        // settle returns is expected to be MainActivity, and the cast fails the test otherwise.
        return (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class).setup().get());
    }

    private static MainActivity openLink(String link) {
        // A VIEW intent carries the link, as the platform delivers a tapped link. A new
        // MainActivity comes back, so callers must replace their old reference.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return (MainActivity) AppRobot.settle(Robolectric.buildActivity(OnBoardingActivity.class, view).setup().get());
    }

    static void openMore(MainActivity main) {
        // Tab index 3 is MORE. The idle lets its fragment reach the top of the tab before the next
        // lookup.
        main.getmTabLayout().getTabAt(3).select();
        AppRobot.idle(300);
    }

    static void signIn(MainActivity main, String email, String password) {
        // Leaves the app on whatever screen the sign-in leads to, and the caller checks that
        // screen.
        openMore(main);
        click(main, R.id.more_account);
        type(main, R.id.email_text_field, email);
        type(main, R.id.password_text_field, password);
        click(main, R.id.sign_in_button);
    }

    /** MORE's Log Out, confirmed; the app returns to home, so MORE is opened again. */
    private static void logOut(MainActivity main) {
        openMore(main);
        click(main, R.id.more_log_out);
        // The positive button of the latest dialog confirms the log-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_popup_dialog_positive_button).performClick();
        AppRobot.idle(300);
        openMore(main);
    }

    private static void fillNewAccount(MainActivity main, String email, String password) {
        type(main, R.id.create_acc_first_name, "Bob");
        type(main, R.id.create_acc_last_name, "Ray");
        type(main, R.id.create_acc_email, email);
        type(main, R.id.create_acc_mobile_phone, "4075550100");
        type(main, R.id.create_acc_date_birth, "01/02/1990");
        type(main, R.id.create_acc_password, password);
        type(main, R.id.create_acc_confirm_pass, password);
    }

    static Fragment top(MainActivity main) {
        // Every view helper looks ids up here. An id that belongs to a screen below the top
        // fragment is not found, and the following call throws a NullPointerException.
        return main.getTabFragmentManager().getCurrentTabFragment();
    }

    static void click(MainActivity main, int id) {
        top(main).getView().findViewById(id).performClick();
        // The wait after a click is longer than the 300 used after tab changes and back presses,
        // leaving room for the request and screen change a click starts.
        AppRobot.idle(1500);
    }

    static void type(MainActivity main, int id, String text) {
        ((TextView) top(main).getView().findViewById(id)).setText(text);
    }

    /**
     * Returns the view's current text as a String, including any text set by the app after
     * loading.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) top(main).getView().findViewById(id)).getText().toString();
    }

    /** Title and message of the dialog in front. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog exists or the latest one is already closed.
        assertTrue(dialog != null && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.common_popup_dialog_title)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.common_popup_dialog_message)).getText();
    }

    /** An account on the server, with PASSWORD and the name "<Email's name> Lee". */
    static void register(String email, String extra) throws Exception {
        // The first name is the part before '@' with its digits removed and its first letter
        // upper-cased: a local part "ann27" gives "Ann".
        String first = Character.toUpperCase(email.charAt(0)) + email.substring(1, email.indexOf('@')).replaceAll("\\d", "");
        // extra is inserted as raw JSON text without escaping. The JSON is built by string
        // concatenation, so email and extra must not contain quotes.
        post("/api/v1/profile/register", "{\"userInfo\":{" + extra + "\"email\":\"" + email + "\",\"password\":\""
                + PASSWORD + "\",\"name\":{\"firstname\":\"" + first + "\",\"lastname\":\"Lee\"}}}", null);
    }

    /** The profile the server keeps for the session of this cookie. */
    static JsonObject profile(String cookie) throws Exception {
        // The details call sends the given cookie, so the profile returned is the one for that
        // cookie's session.
        return JsonParser.parseString(post("/api/v1/profile/details", "{}", cookie)).getAsJsonObject();
    }

    /** The reset link of the last forgot-password mail (backend test hook). */
    private static String resetLink(String email) throws Exception {
        // The link comes from a GET test endpoint of the backend replacement, and the email is
        // placed in the query unencoded.
        return JsonParser.parseString(AppRobot.backend("GET", "/test/password-reset?email=" + email, null, null))
                .getAsJsonObject().get("link").getAsString();
    }

    /** Calls the backend replacement directly (set-up and read-back of the server's state). */
    static String post(String path, String json, String cookie) {
        // Every direct backend call goes through AppRobot.backend with method, path, body and
        // cookie. The cookie is null for calls that need no session.
        return AppRobot.backend("POST", path, json, cookie);
    }
}
