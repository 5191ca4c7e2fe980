/*
 * Shows a grid of brand opt-in checkboxes after an e-club sign-up, pre-checks and locks the brands
 * the stored user profile already subscribes to, and enables the sign-up button once the user
 * ticks a box. On sign-up it gathers the concept codes of the visible checked boxes into a shared
 * list. A logged-in user gets one profile subscribe request carrying all codes joined together. A
 * guest gets one e-club registration per code, and each callback removes one entry from the shared
 * list until it empties and the thank-you panel appears. The other buttons record analytics, set a
 * preference flag and clear the tab back stack to the home screen.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUser;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Subscription;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubscriptionModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Subscriptions;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The type E club global opt in fragment.
 */
public class EClubGlobalOptInFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Log tag passed to every LOG call in this class.
     */
    private final static String TAG = "EClubSignUpOptInFragment";
    /**
     * One checkbox per brand concept code; setChecklistSubscriptions and startSubscribing both map
     * each box to the same fixed code.
     */
    private CheckBox longhornCheckboxOffers, cheddarsCheckboxOffers, bahamaBreezeCheckboxOffers, tcgCheckboxOffers, seasonsCheckboxOffers, eddievsCheckboxOffers, yardHouseCheckboxOffers;
    /**
     * Guest details copied from the fragment arguments in onCreateView and read only by the guest
     * path in onSignUpEclub.
     */
    private String mFirstName, mLastName, mDob, mZipCode, mEmail;
    private ImageView longhornBrand, cheddarsBrand, bahamaBreezeBrand, theCapitalGrilleBrand, seasonsBrand, eddiesBrand, yardHouseBrand;
    private TextView additionNews, signUpButton, notNowButton, returnHome;
    private ImageView closeButtonEclub, closeButtonEclubThankYou;
    /**
     * The checkbox panel is hidden and the thank-you panel shown once a submission completes.
     */
    private LinearLayout eClubGlobalOptInCheckbox, thankyouForSigningUp;
    private int checkSubscription = 0;
    /**
     * Rebuilt on every sign-up tap. The logged-in path joins it into one string. The guest path
     * uses it as a countdown, with each request callback removing the head entry.
     */
    private ArrayList<String> subscriptionConceptCodes = new ArrayList<>();
    private String userProfile;
    /**
     * Maps a checkbox view id to the last checked state the user gave it. Only enabled boxes are
     * recorded, so the button state reflects the user's own ticks.
     */
    private HashMap<Integer, Boolean> checklistEnable = new HashMap<>();
    private EClubFragment eClubFragment;
    /**
     * City and state start empty and are sent unchanged in the guest address built by
     * onSignUpEclub.
     */
    private String city = "";
    private String state = "";
    /**
     * Compared case-insensitively with the date of birth in onSignUpEclub; a value equal to this
     * text counts as not entered, so no birth date is sent.
     */
    public static final String DATE_FORMAT = "MM/DD/YYYY";

    /**
     * Binds the views and routes all five clickable views to onClick. It pre-fills subscriptions
     * before attaching the checkbox listener, hides the thank-you panel, and copies the guest
     * details from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_e_club_global_opt_in, container, false);
        longhornCheckboxOffers = (CheckBox) view.findViewById(R.id.longhorn_checkbox);
        cheddarsCheckboxOffers = (CheckBox) view.findViewById(R.id.cheddars_checkbox);
        bahamaBreezeCheckboxOffers = (CheckBox) view.findViewById(R.id.bahama_breeze_checkbox);
        tcgCheckboxOffers = (CheckBox) view.findViewById(R.id.tcg_checkbox);
        seasonsCheckboxOffers = (CheckBox) view.findViewById(R.id.seasons_checkbox);
        yardHouseCheckboxOffers = (CheckBox) view.findViewById(R.id.yard_checkbox);
        eddievsCheckboxOffers = (CheckBox) view.findViewById(R.id.eddie_checkbox);
        longhornBrand = (ImageView) view.findViewById(R.id.longhorn_checked);
        cheddarsBrand = (ImageView) view.findViewById(R.id.cheddars_checked);
        bahamaBreezeBrand = (ImageView) view.findViewById(R.id.bahama_breeze_checked);
        theCapitalGrilleBrand = (ImageView) view.findViewById(R.id.tcg_checked);
        seasonsBrand = (ImageView) view.findViewById(R.id.seasons_checked);
        yardHouseBrand = (ImageView) view.findViewById(R.id.yard_checked);
        eddiesBrand = (ImageView) view.findViewById(R.id.eddie_checked);
        additionNews = (TextView) view.findViewById(R.id.addition_news_text);
        // The italic font is loaded from the asset path held in a string resource, then applied to
        // the additional-news text.
        Typeface myCustomFont = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.lato_lightItalic));
        additionNews.setTypeface(myCustomFont);
        signUpButton = (TextView) view.findViewById(R.id.sign_up_eclub_button);
        notNowButton = (TextView) view.findViewById(R.id.not_now_button);
        closeButtonEclub = (ImageView) view.findViewById(R.id.close_button_eclub);
        closeButtonEclubThankYou = (ImageView) view.findViewById(R.id.close_button_eclub_thank_you);
        returnHome = (TextView) view.findViewById(R.id.return_home);
        notNowButton.setOnClickListener(EClubGlobalOptInFragment.this);
        closeButtonEclub.setOnClickListener(EClubGlobalOptInFragment.this);
        closeButtonEclubThankYou.setOnClickListener(EClubGlobalOptInFragment.this);
        signUpButton.setOnClickListener(this);
        returnHome.setOnClickListener(this);
        // Runs before the change listener is attached, so the setChecked(true) calls on pre-filled
        // boxes never reach onCheckedChangeListener or checklistEnable.
        setChecklistSubscriptions();
        longhornCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        cheddarsCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        bahamaBreezeCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        tcgCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        seasonsCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        eddievsCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        yardHouseCheckboxOffers.setOnCheckedChangeListener(onCheckedChangeListener);
        eClubGlobalOptInCheckbox = (LinearLayout) view.findViewById(R.id.checkbox_eclub_global_optin);
        thankyouForSigningUp = (LinearLayout) view.findViewById(R.id.thankyou_for_signing_up_eclub);
        // Stays hidden until a subscribe or registration callback reveals it.
        thankyouForSigningUp.setVisibility(View.GONE);
        // The arguments bundle must be present. A missing key yields null, which onSignUpEclub
        // tolerates for names, zip code and birth date through its emptiness checks.
        mFirstName = getArguments().getString("FIRST_NAME");
        mLastName = getArguments().getString("LAST_NAME");
        mDob = getArguments().getString("DOB");
        mEmail = getArguments().getString("EMAIL");
        mZipCode = getArguments().getString("ZIP_CODE");
        return view;
    }
    /**
     * Sign-up logs a "sign up" click, starts subscribing and returns without navigating.
     * Return-home skips analytics. Every other id (not now, both close buttons) logs a "not now"
     * click. All three non-sign-up routes then set the rate-app flag and go home.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.sign_up_eclub_button:
                analyticClickButton(true);
                startSubscribing();
                return;
            case R.id.return_home:
                break;
            default:
                analyticClickButton(false);
                break;
        }
        // Set on every exit route except sign-up, including return-home from the thank-you panel.
        PreferenceManager.JOIN_ECLUB_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
        navigateHomeScreen();
    }

    /**
     * naviagate to home screen
     */
    public void navigateHomeScreen() {
        // Clears the navigate-to-home flag before popping every tab stack entry except home.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().clearAllStackExceptHome();
    }

    /**
     * Hides the footer menu each time the fragment resumes, not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideFooterMenu();
    }

    /**
     * Using listener to show enable sign-up button
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Disabled boxes are skipped, which covers those locked by setChecklistSubscriptions.
            // All three branches store the same id-to-state pair, so the map simply keeps the
            // latest state per box. Example: tick A gives {A:true} and the button is enabled;
            // untick A gives {A:false} and it is disabled; tick B gives {A:false, B:true} and it
            // is enabled again.
            if (compoundButton.isEnabled()) {
                if (checklistEnable.size() == 0) {
                    checklistEnable.put(compoundButton.getId(), b);
                } else if (checklistEnable.containsKey(compoundButton.getId())) {
                    checklistEnable.put(compoundButton.getId(), b);
                } else {
                    checklistEnable.put(compoundButton.getId(), b);
                }
                setButtonEnability();
            }
        }
    };

    /**
     * Method to pre-fill the checkbox according to the user's profile, and disable them
     */
    private void setChecklistSubscriptions() {
        // Reads the profile JSON from preferences. When conversion yields null, no box is
        // pre-filled or locked.
        userProfile = PreferenceManager.USER_PROFILE.getStringValue(getContext());
        UserProfileModel userProfileModel = (UserProfileModel) CommonUtils.convertJsonToClass(userProfile, UserProfileModel.class);
        if (userProfileModel != null) {
            // Once the model is non-null, its user info and subscription list are read without
            // null checks.
            for (int i = 0; i < userProfileModel.getUserInfo().getSubscriptions().size(); i++) {
                // Each entry is cast to SubscriptionModel. Its concept code is matched
                // case-insensitively against the seven fixed codes, and a matching box is checked
                // and disabled so the user cannot untick it. Codes outside the seven change
                // nothing.
                String conceptCode = ((SubscriptionModel) userProfileModel.getUserInfo().getSubscriptions().get(i)).getConceptCode();
                if (conceptCode.equalsIgnoreCase("LH")) {
                    longhornCheckboxOffers.setChecked(true);
                    longhornCheckboxOffers.setEnabled(false);
                }
                if (conceptCode.equalsIgnoreCase("CS")) {
                    cheddarsCheckboxOffers.setChecked(true);
                    cheddarsCheckboxOffers.setEnabled(false);
                }
                if (conceptCode.equalsIgnoreCase("BB")) {
                    bahamaBreezeCheckboxOffers.setChecked(true);
                    bahamaBreezeCheckboxOffers.setEnabled(false);
                }
                if (conceptCode.equalsIgnoreCase("CG")) {
                    tcgCheckboxOffers.setChecked(true);
                    tcgCheckboxOffers.setEnabled(false);
                }
                if (conceptCode.equalsIgnoreCase("52")) {
                    seasonsCheckboxOffers.setChecked(true);
                    seasonsCheckboxOffers.setEnabled(false);
                }
                if (conceptCode.equalsIgnoreCase("YH")) {
                    yardHouseCheckboxOffers.setChecked(true);
                    yardHouseCheckboxOffers.setEnabled(false);
                }
                if (conceptCode.equalsIgnoreCase("EV")) {
                    eddievsCheckboxOffers.setChecked(true);
                    eddievsCheckboxOffers.setEnabled(false);
                }
            }
        }
    }

    /**
     * Set button enability method to disable a button if no checkboxes are checked and enable it if some are checked
     */
    private void setButtonEnability() {
        // True when at least one box the user toggled is currently checked.
        if (checklistEnable.containsValue(true)) {
            signUpButton.setEnabled(true);
        } else {
            signUpButton.setEnabled(false);
        }
    }

    /**
     * Starting the sign-up process
     */
    private void startSubscribing() {
        // Cleared first so repeated taps do not accumulate duplicate codes.
        subscriptionConceptCodes.clear();
        // Only visible boxes count. A checked box counts even if it was locked by the profile, so
        // already-subscribed codes are included too. Codes are added in the fixed order LH, CS,
        // BB, CG, 52, YH, EV; for example, checked CS and YH boxes give ["CS","YH"].
        if(longhornCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (longhornCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("LH");
        }
        if(cheddarsCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (cheddarsCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("CS");
        }
        if(bahamaBreezeCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (bahamaBreezeCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("BB");
        }
        if(tcgCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (tcgCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("CG");
        }
        if(seasonsCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (seasonsCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("52");
        }
        if(yardHouseCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (yardHouseCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("YH");
        }
        if(eddievsCheckboxOffers.getVisibility() == View.VISIBLE) {
            if (eddievsCheckboxOffers.isChecked())
                subscriptionConceptCodes.add("EV");
        }
        // Analytics receive the list as built here, before any request removes entries from it.
        analyticBrandAcronym(subscriptionConceptCodes);
        // A logged-in user gets one combined subscribe request; otherwise one registration request
        // is started per code.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
            subscribeToTalrinoBrand();
        } else {
            // All requests start at once without waiting. Each callback removes index 0, so the
            // list counts outstanding replies rather than tracking which code finished.
            for (int i = 0; i < subscriptionConceptCodes.size(); i++) {
                onSignUpEclub(subscriptionConceptCodes.get(i));
            }
        }
    }

    /**
     * Subscribing to the brand to which the checkbox is checked
     */
    public void subscribeToTalrinoBrand() {
        // With no codes selected, the dialog is dismissed and the checkbox panel hidden, and no
        // request is sent.
        if (subscriptionConceptCodes == null || subscriptionConceptCodes.isEmpty()) {
            dismissProgressDialog();
            eClubGlobalOptInCheckbox.setVisibility(View.GONE);
            return;
        }
        // Codes are comma-joined, for example ["CS","YH"] becomes "CS,YH".
        String secondarySubscriptionCodes = TextUtils.join(",", subscriptionConceptCodes);
        UserProfileModel userProfileModel = new UserProfileModel();
        Subscriptions emailSubscriptions = new Subscriptions();
        Subscriptions textSubscriptions = new Subscriptions();
        List<Subscription> emailSubList = new ArrayList<>();
        List<Subscription> textSubList = new ArrayList<>();
        Subscription emailSubscription = new Subscription();
        Subscription textSubscription = new Subscription();
        // Email subscription status is true and text status false. Both are tagged with the same
        // source string.
        emailSubscription.setStatus(true);
        textSubscription.setStatus(false);
        emailSubList.add(emailSubscription);
        textSubList.add(textSubscription);
        emailSubscriptions.setSource("og_mapp_nav");
        emailSubscriptions.setEmailSubscriptionStatus(true);
        emailSubscriptions.setSubscriptions(emailSubList);

        textSubscriptions.setSource("og_mapp_nav");
        textSubscriptions.setTextSubscriptionStatus(false);
        textSubscriptions.setSubscriptions(textSubList);

        // If looking up the email throws, the error is logged and the request goes ahead without
        // an email set.
        try {
            userProfileModel.setEmail(CommonUtils.getEmail(getActivity()));
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        userProfileModel.setSubscriptionFor("OG");
        userProfileModel.setEmailSubscriptions(emailSubscriptions);
        userProfileModel.setTextSubscriptions(textSubscriptions);
        // The user id comes from preferences; the primary subscription and channel are fixed
        // values.
        userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        userProfileModel.setChannel("DARDENMOBILEAPP");
        userProfileModel.setSecondarySubscriptions(secondarySubscriptionCodes);
        try {
            Gson gson = new Gson();
            // The full request body is logged as JSON.
            LOG.d(TAG, "Request: " + gson.toJson(userProfileModel));
            // The dialog is shown before the call, and each callback path below dismisses it.
            showLoadingProgressDialog(getActivity());
            ProfileService.getInstance().subscribe(getActivity(), userProfileModel, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only status 200 refreshes the stored profile. Any other status falls through
                    // to the same panel switch as success.
                    if (response.code() == 200) {
                        // A 200 whose body cannot be read as a JSON object shows the service-off
                        // dialog and leaves the checkbox panel visible.
                        JSONObject responseObject = getJsonObjectFromResponse(EClubGlobalOptInFragment.class, response);
                        if (responseObject == null) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                            return;
                        } else {
                            // Storing the response as the profile lets the next visit pre-fill and
                            // lock the newly subscribed codes.
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseObject.toString());
                        }
                    }
                    dismissProgressDialog();
                    eClubGlobalOptInCheckbox.setVisibility(View.GONE);
                    thankyouForSigningUp.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On network failure the checkbox panel stays visible after the alert, so the
                    // user can tap sign-up again.
                    dismissProgressDialog();
                    CommonUtils.showServiceFailureAlert(getContext());
                }
            });

        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only logged.
            LOG.e(TAG, "Error subscribing: ", e);
        }
    }

    /**
     * creating API request to register email
     */
    private void onSignUpEclub(String conceptCode) {
        // Builds one registration payload for a single concept code. The code itself is passed to
        // the service call, not stored in the model.
        EClubModel eClubModel = new EClubModel();
        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setScenario("og_mapp_nav");
        GuestInfoModel guestInfoModel = new GuestInfoModel();

        // First and last names are sent only when both are non-empty.
        if (!TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName)) {
            guestInfoModel.setFirstName(mFirstName);
            guestInfoModel.setLastName(mLastName);
        }
        guestInfoModel.setEmail(mEmail);
        // An address is attached only when a zip code exists; its first line is empty, and city
        // and state come from the fields.
        if (!TextUtils.isEmpty(mZipCode)) {
            AddressUser addressUser = new AddressUser();
            addressUser.setAddressLine1("");
            addressUser.setCity(city);
            addressUser.setState(state);
            addressUser.setZipCode(mZipCode);
            guestInfoModel.setAddress(addressUser);
        }
        // Output format for the birth date. For example, "03/05/1990" parsed with "MM/dd/yyyy" is
        // sent as "03/5/1990".
        SimpleDateFormat inputDate = new SimpleDateFormatterUS(
                "MM/d/yyyy");
        // The birth date is skipped when empty, null or equal to the placeholder. A parse failure
        // is logged and the birth date is left unset.
        if (!CommonUtils.isEmptyTextOrNull(mDob) && !mDob.equalsIgnoreCase(DATE_FORMAT)) {
            SimpleDateFormat inputFormat = new SimpleDateFormatterUS("MM/dd/yyyy");
            try {
                Date parsedDate = inputFormat.parse(mDob);
                guestInfoModel.setDateOfBirth(inputDate.format(parsedDate));
            } catch (ParseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
        guestInfoModel.setEmail(mEmail);
        // The transactional flag and guest id are both derived from the email by helpers of the
        // base class.
        guestInfoModel.setTransactional(isTransactional(mEmail));
        guestInfoModel.setGuestId(getGuid(mEmail));

        eClubModel.setGuestInfo(guestInfoModel);
        String status = "active";
        eClubModel.setStatus(status);
        // The timestamp uses the New York time zone, millisecond precision and a zone offset
        // suffix, and is taken when the payload is built.
        String format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String currentTime = simpleDateFormat.format(new Date());
        eClubModel.setTimestamp(currentTime);

        try {
            ProfileService.getInstance().registerUpdateEClub(getContext(), eClubModel, conceptCode, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Any reply, whatever its HTTP status, removes one entry, counting down the
                    // requests started in startSubscribing.
                    if (subscriptionConceptCodes != null && !subscriptionConceptCodes.isEmpty()) {
                        subscriptionConceptCodes.remove(0);
                    }
                    // The reply that empties the list switches to the thank-you panel.
                    if (subscriptionConceptCodes == null || subscriptionConceptCodes.isEmpty()) {
                        dismissProgressDialog();
                        eClubGlobalOptInCheckbox.setVisibility(View.GONE);
                        thankyouForSigningUp.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                    // A failure also decrements the count but never switches panels, so if the
                    // last outstanding request fails the checkbox panel stays visible.
                    if (subscriptionConceptCodes != null && !subscriptionConceptCodes.isEmpty()) {
                        subscriptionConceptCodes.remove(0);
                    }
                }
            });
        } catch (BaseException be) {
            // A BaseException thrown while starting the request is logged, and no callback removes
            // an entry for that code.
            LOG.e(TAG, "Error: ", be);
        }
    }

    /**
     * sending analytics data for click event
     *
     * @param signUpClick true if user clicked on sign up button
     */
    private void analyticClickButton(boolean signUpClick) {

        // The link name is used both as the action name and as a parameter value.
        HashMap<String, Object> analytics = new HashMap<String, Object>();
        String linkName = null;
        if (signUpClick) {
            linkName = "sign up";
            analytics.put("talrino.og.traffic.linkName", "sign up");
        } else {
            linkName = "not now";
            analytics.put("talrino.og.traffic.linkName", "not now");
        }
        // Page name and click flag are identical for both buttons; only the link name differs.
        analytics.put("talrino.og.traffic.pagename", "login|eclub sign up");
        analytics.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(linkName, analytics);
    }

    /***
     *
     * @param subscriptionConceptCodes brand acronym
     *
     *  sending analytic for brand selected for onboarding
     */
    private void analyticBrandAcronym(ArrayList<String> subscriptionConceptCodes) {
        // Sends one "sign up eclub" action, mapping CS, 52 and CG to display labels and passing
        // other codes through unchanged.
        String linkName = "sign up eclub";
        HashMap<String, Object> analytics = new HashMap<String, Object>();
        ArrayList<String> brandNameList = new ArrayList<String>();
        // With an empty list the brand key is omitted, while the channel and opt-in flags are
        // still sent.
        if (subscriptionConceptCodes.size() != 0) {
            for (int i = 0, size = subscriptionConceptCodes.size(); i < size; i++) {
                if (subscriptionConceptCodes.get(i).equalsIgnoreCase("CS")) {
                    brandNameList.add("CSK");
                } else if (subscriptionConceptCodes.get(i).equalsIgnoreCase("52")) {
                    brandNameList.add("Seasons 52");
                } else if (subscriptionConceptCodes.get(i).equalsIgnoreCase("CG")) {
                    brandNameList.add("The Catpital Grille");
                } else {
                    brandNameList.add(subscriptionConceptCodes.get(i));
                }
            }
            // Labels are joined with "|", for example ["CS","LH"] becomes "CSK|LH".
            String joinedBrandNames = TextUtils.join("|", brandNameList);
            analytics.put("talrino.og.traffic.globalOptInBrands", joinedBrandNames);
        }
        analytics.put("talrino.og.traffic.optInChannel", "OG App");
        analytics.put("talrino.og.traffic.globalOptIn", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(linkName, analytics);
    }
}
