/*
 * Shows the user's saved payment cards in a two-tab list, credit cards and gift cards, built from
 * the user profile JSON kept in preferences. The tab buttons set tabState and call updateList,
 * which rebuilds the matching adapter only while the network is available. onTabResumed reloads
 * the profile and site config, wires the header Add action and may show the card mandate dialog.
 * Add, edit, reCAPTCHA, QR preview and forgot-password screens are pushed onto the current tab's
 * fragment stack. Revealing gift card numbers goes through biometric or password
 * re-authentication, and removing a card posts through ProfileService, then rewrites the stored
 * profile and refreshes the list.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RemoveGiftCardModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.adapters.CreditCardListAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.GiftCardListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CardMandateDialog;
import com.talrino.mobile.olivegarden.ui.view.GiftCardNumberEditTextDialog;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener for both tab buttons, for list row taps, for the gift card adapter's icon
 * callbacks and for biometric prompt results, so each of those paths ends in one of the methods
 * below.
 */
public class PaymentSettingsFragment extends OGBaseTabFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener, GiftCardListAdapter.OnGiftCardIconClickedListener, BiometricUtils.OnBiometricAuthenticationCallBack {
    /**
     * Used both as the log tag and as the fragment tag when the card mandate dialog is shown.
     */
    private static final String TAG = "PaymentSettingsFragment";
    private CreditCardListAdapter creditCardAdapter;
    private GiftCardListAdapter giftCardAdapter;
    private ListView cardListView;
    private TextView noDataText;
    private LinearLayout creditcardButton;
    private LinearLayout giftcardButton;
    private TextView creditcardText;
    private TextView giftcardText;
    private LinearLayout cardListLayout;
    /**
     * Null until onViewCreated selects the credit card tab; updateList and onTapAddCard do nothing
     * while it is null.
     */
    private PaymentCardFragmentTabState tabState;
    /**
     * Rebuilt from the profile on every updateCreditCardList call, then reordered by
     * sortCreditCardbyDefault.
     */
    private List<CreditCardSubmitModel> creditCardDataList;
    /**
     * Taken from the profile's user info; used to move the default card to the top and passed to
     * the edit screen.
     */
    private String defaultCreditCardToken = "";
    /**
     * Stays null until updateGiftCardList finds at least one gift card; after a removal it holds
     * the list deserialized from the rewritten profile.
     */
    private List<GiftCardListModel> displayGiftCardList = null;
    /**
     * Holds a copy of the profile's gift cards from which displayGiftCardList is filled.
     */
    private List<GiftCardListModel> originalGiftCardList = null;

    /**
     * Set when the biometric prompt is dismissed by the user; together with isLockOut it sends the
     * next image tap straight to the password dialog.
     */
    private boolean isCancelByUser;
    private boolean isLockOut;
    /**
     * Once true, gift card image taps reveal numbers without re-authentication; the value is
     * mirrored on the application instance so a new adapter starts in the same state.
     */
    private boolean isShowGiftCardNumber;
    /**
     * Set by generatePostBodyRemoveGC and read by removeGiftCardCallback to find which card to
     * drop from the cached profile.
     */
    private GiftCardListModel giftCardListSelected;

    /**
     * Reloaded from preferences in onTabResumed and again after a successful removal; the removal
     * callback edits its gift card list in place.
     */
    private UserProfileModel userProfileModel;

    /**
     * Request code given to the reCAPTCHA screen through setTargetFragment.
     */
    private static final int GC_CAPTCHA = 777;
    /**
     * Read from the "cardMandate" argument; when false the card mandate dialog is never shown.
     */
    private boolean isCardMandate;
    /**
     * Created on first use and reused afterwards, so repeated resumes do not build new dialogs.
     */
    private CardMandateDialog cardMandateDialog;
    /**
     * Supplies the gift card count limit used when Add is tapped on the gift card tab.
     */
    private SiteConfigModel siteConfig;

    /**
     * Missing arguments leave isCardMandate at its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isCardMandate = arguments.getBoolean("cardMandate", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_payment_setting, container, false);
        return view;
    }

    /**
     * Binds the views first, because setListeners and showCreditCardTabContentLayout both use
     * them; the credit card tab is therefore selected every time the view is created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardListView = (ListView) view.findViewById(R.id.card_list);
        creditcardButton = (LinearLayout) view.findViewById(R.id.creditcard_button);
        giftcardButton = (LinearLayout) view.findViewById(R.id.giftcard_button);
        creditcardText = (TextView) view.findViewById(R.id.creditcard_text);
        giftcardText = (TextView) view.findViewById(R.id.giftcard_text);
        noDataText = (TextView) view.findViewById(R.id.no_data_content);
        cardListLayout = (LinearLayout) view.findViewById(R.id.card_tab_content);

        setListeners();
        showCreditCardTabContentLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are only acted on in the credit card tab; see onTapCreditCardSelection.
        onTapCreditCardSelection(parent, position);
    }

    private void setListeners() {
        // This fragment's onClick tells the two buttons apart by view id.
        creditcardButton.setOnClickListener(this);
        giftcardButton.setOnClickListener(this);
        cardListView.setOnItemClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // Refresh fragment data from prefs in case of any updates.
        userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        // Both preferences are parsed before updateList and the header action are set, so a later
        // Add tap checks the gift card limit against fresh data.
        siteConfig = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getContext()), SiteConfigModel.class);

        setHeaderContent(true, getResources().getString(R.string.payment_settings), true, false);
        // The header's Add text opens a different flow depending on which tab is selected when it
        // is tapped.
        setTextLayout(true, getString(R.string.add), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTapAddCard();
            }
        });

        updateList();

        // Runs after the list refresh, so the mandate dialog opens above the updated list.
        checkCardAcknowledgementHere();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void onTapAddCard() {
        Bundle args = new Bundle();
        args.putString("PAGESELECTION", "PAYMENT_SETTINGS");
        // The "PAGESELECTION" argument is passed on to whichever add screen is opened.
        if (tabState == PaymentCardFragmentTabState.CREDIT_CARD) {
            gotoAddCreditCardFragment(args);
        } else if (tabState == PaymentCardFragmentTabState.GIFT_CARD) {
            // The limit is reached only when the profile flags it as exceeded, the site limit is
            // positive and the shown count equals it; for example with a limit of 5 and 5 cards
            // the max-added dialog appears, while with 4 cards or a limit of 0 the reCAPTCHA
            // screen opens.
            boolean isReachedMaxGCSAdded = userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().isGCLimitExceeded()
                    && (siteConfig.getNumGiftCardsInProfile() > 0 && displayGiftCardList.size() == siteConfig.getNumGiftCardsInProfile());
            if (isReachedMaxGCSAdded) {
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.giftcard_max_added));
            } else {
                openGiftCardReCaptcha(args);
            }
        }
    }

    /**
     * The new screen is stacked in this tab, so going back returns here and onTabResumed reloads
     * the list.
     */
    private void gotoAddCreditCardFragment(Bundle args) {
        AddCreditCardFragment fragmentDashboard = (AddCreditCardFragment) instantiate(getActivity(), AddCreditCardFragment.class.getName(), args);
        getTabFragmentManager().addFragmentInCurrentTab(fragmentDashboard);
    }

    private void openGiftCardReCaptcha(Bundle args) {
        // Marks the reCAPTCHA screen as opened from the profile settings flow.
        args.putBoolean("PROFILE", true);
        GiftCardReCaptchaFragment fragment = (GiftCardReCaptchaFragment) instantiate(getActivity(), GiftCardReCaptchaFragment.class.getName(), args);
        // Lets the pushed screen reach this fragment through getTargetFragment with GC_CAPTCHA as
        // the request code.
        fragment.setTargetFragment(PaymentSettingsFragment.this, GC_CAPTCHA);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Gift card rows are ignored here; the instanceof check also skips any adapter item that is
     * not a credit card.
     */
    private void onTapCreditCardSelection(AdapterView<?> parent, int position) {
        if (tabState == PaymentCardFragmentTabState.CREDIT_CARD) {
            if (parent.getAdapter().getItem(position) != null && parent.getAdapter().getItem(position) instanceof CreditCardSubmitModel) {
                CreditCardSubmitModel selectedCC = (CreditCardSubmitModel) parent.getAdapter().getItem(position);
                openEditCreditCardFragment(selectedCC);
            }
        }
    }

    /**
     * The default token lets the edit screen compare the chosen card against the current default.
     */
    private void openEditCreditCardFragment(CreditCardSubmitModel selectedCC) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedCreditCard", selectedCC);
        bundle.putString("DefaultCreditCardPaymentToken", defaultCreditCardToken);
        EditCreditCardFragment fragment = (EditCreditCardFragment) instantiate(getActivity(),
                EditCreditCardFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Reloads whichever tab is current.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        updateList();
    }

    /**
     * When offline nothing changes, so the previous list and the visibility of the empty message
     * stay as they were.
     */
    private void updateList() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (tabState == PaymentCardFragmentTabState.CREDIT_CARD) {
                updateCreditCardList();
            } else if (tabState == PaymentCardFragmentTabState.GIFT_CARD) {
                updateGiftCardList();
            }
        }
    }

    /**
     * An empty or missing profile string returns without touching the views; a profile with no
     * gift cards shows the empty message instead.
     */
    private void updateGiftCardList() {
        String profileValue = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(profileValue)) {
            UserProfileModel userProfileExtractor = CommonUtils.convertJsonToClass(profileValue, UserProfileModel.class);
            if (userProfileExtractor.getUserInfo() != null && userProfileExtractor.getUserInfo().getGiftCards() != null &&
                    !userProfileExtractor.getUserInfo().getGiftCards().isEmpty()) {
                // Fresh lists are made on each call so the adapter never holds the list owned by
                // the deserialized profile.
                originalGiftCardList = new ArrayList<GiftCardListModel>();
                displayGiftCardList = new ArrayList<GiftCardListModel>();
                originalGiftCardList.addAll(userProfileExtractor.getUserInfo().getGiftCards());
                for (GiftCardListModel giftCardModel : originalGiftCardList) {
                    displayGiftCardList.add(giftCardModel);
                }
                updateGiftListAdapter();
            } else {
                displayNoGiftCardText();
            }
        }
    }

    /**
     * Hides the list container and shows the gift card empty message in its place.
     */
    private void displayNoGiftCardText() {
        noDataText.setVisibility(View.VISIBLE);
        cardListLayout.setVisibility(View.GONE);
        noDataText.setText(getActivity().getResources().getString(R.string.display_no_gift_card));
    }

    private void updateGiftListAdapter() {

        // Besides the empty case, the adapter is rebuilt on every call with this fragment as its
        // icon listener.
        if (displayGiftCardList.size() <= 0) {
            displayNoGiftCardText();
        } else {
            noDataText.setVisibility(View.GONE);
            cardListLayout.setVisibility(View.VISIBLE);
            giftCardAdapter = new GiftCardListAdapter(getActivity(), displayGiftCardList, getContext(), PaymentSettingsFragment.this);
            // Reread from the application instance so a reveal done earlier carries over to the
            // new adapter.
            isShowGiftCardNumber = OliveGardenApplication.getInstance().isShowGiftCardNumber();
            cardListView.setAdapter(giftCardAdapter);
            giftCardAdapter.notifyDataSetChanged();
        }

        // Writes displayGiftCardList back as the profile's gift cards and saves the JSON, keeping
        // the stored profile matching what is shown.
        String profileValue = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(profileValue)) {
            UserProfileModel userProfileExtractor = CommonUtils.convertJsonToClass(profileValue, UserProfileModel.class);
            UserInfoModel userInfoModel = userProfileExtractor.getUserInfo();
            if (userInfoModel != null) {
                userInfoModel.setGiftCards(displayGiftCardList);
                userProfileExtractor.setUserInfo(userInfoModel);
            }
            String content = CommonUtils.convertClassToJson(userProfileExtractor);
            PreferenceManager.USER_PROFILE.setStringValue(getActivity(),
                    content.toString());
        }
    }

    /**
     * A missing profile, missing user info or empty card list all end in the credit card empty
     * message.
     */
    private void updateCreditCardList() {
        creditCardDataList = new ArrayList<CreditCardSubmitModel>();
        String profileData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());

        if (!CommonUtils.isEmptyTextOrNull(profileData)) {
            UserProfileModel userInfoModelData = CommonUtils.convertJsonToClass(profileData, UserProfileModel.class);
            if (userInfoModelData != null && userInfoModelData.getUserInfo() != null) {
                // Read even when there are no cards, so the token stays current for the sort and
                // edit screens.
                defaultCreditCardToken = userInfoModelData.getUserInfo().getDefaultCreditCardPaymentToken();
                if (userInfoModelData.getUserInfo().getCardsList() != null &&
                        !userInfoModelData.getUserInfo().getCardsList().isEmpty()) {
                    creditCardDataList.addAll(userInfoModelData.getUserInfo().getCardsList());
                }
            }
        }

        if (creditCardDataList.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
            cardListLayout.setVisibility(View.GONE);
            noDataText.setText(getActivity().getResources().getString(R.string.display_no_credit_card));
        } else {
            noDataText.setVisibility(View.GONE);
            cardListLayout.setVisibility(View.VISIBLE);
            // The adapter gets the reordered list, so row positions follow the sorted order rather
            // than the profile order.
            List<CreditCardSubmitModel> sortedCreditCardbyDefault = sortCreditCardbyDefault();
            creditCardAdapter = new CreditCardListAdapter(getActivity(), sortedCreditCardbyDefault, getContext(), false);
            cardListView.setAdapter(creditCardAdapter);
            creditCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The token compare ignores case, and each match is inserted at index 0; for cards A, B and C
     * with the token matching B the result is B, A, C. With an empty token the profile order is
     * kept.
     */
    private List<CreditCardSubmitModel> sortCreditCardbyDefault() {
        List<CreditCardSubmitModel> finalCardList = new ArrayList<>();
        if (!CommonUtils.isEmptyTextOrNull(defaultCreditCardToken)) {
            for (int i = 0; i < creditCardDataList.size(); i++) {
                CreditCardSubmitModel cardModel = creditCardDataList.get(i);
                if (cardModel.getPaymentCardToken().equalsIgnoreCase(defaultCreditCardToken)) {
                    finalCardList.add(0, cardModel);
                } else {
                    finalCardList.add(cardModel);
                }
            }
        } else {
            finalCardList.addAll(creditCardDataList);
        }

        return finalCardList;
    }

    @Override
    public void onClick(View v) {
        // Only the two tab buttons are registered with this listener; other ids fall through.
        switch (v.getId()) {
            case R.id.creditcard_button:
                showCreditCardTabContentLayout();
                break;
            case R.id.giftcard_button:
                showGiftCardTabContentLayout();
                break;
            default:
                break;
        }
    }

    /**
     * Styles are reset before the selected tab is highlighted, and tabState is set before
     * updateList because updateList branches on it.
     */
    private void showCreditCardTabContentLayout() {
        trackPageState("More Options | my account|payment settings|credit cards");
        resetAllContentLayout();
        creditcardButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_menu));
        creditcardText.setTextColor(getResources().getColor(R.color.white));
        giftcardText.setTextColor(getResources().getColor(R.color.black_90));
        tabState = PaymentCardFragmentTabState.CREDIT_CARD;
        updateList();
    }

    private void showGiftCardTabContentLayout() {
        trackPageState("More Options | my account|payment settings|gift cards");
        resetAllContentLayout();
        giftcardButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_reorder));
        giftcardText.setTextColor(getResources().getColor(R.color.white));
        creditcardText.setTextColor(getResources().getColor(R.color.black_90));
        tabState = PaymentCardFragmentTabState.GIFT_CARD;
        updateList();
    }

    /**
     * Puts both buttons back to their outline backgrounds and dark text so only the tab styled
     * afterwards looks selected.
     */
    private void resetAllContentLayout() {
        creditcardButton.setBackground(getResources().getDrawable(R.drawable.border_green_left_radius));
        giftcardButton.setBackground(getResources().getDrawable(R.drawable.border_green_right_radius));
        creditcardText.setTextColor(getResources().getColor(R.color.black_90));
        giftcardText.setTextColor(getResources().getColor(R.color.black_90));
    }

    private void trackPageState(String pagename) {
        // Every page name from this fragment is reported under the same account payment settings
        // section.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), pagename, "my account|payment settings");
    }

    enum PaymentCardFragmentTabState {
        CREDIT_CARD,
        GIFT_CARD
    }

    private void checkCardAcknowledgementHere() {
        // All three must hold: a logged-in user, the mandate argument, and at least one card not
        // yet accepted.
        if (isUserLoggedIn() && isCardMandate && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            showAllCardMandateDialog();
        }
    }

    /**
     * The body is first parsed as plain JSON; if that fails it is decrypted with decryptMessage
     * and parsed again. No JSON at all, or an "error" key, shows the service dialog. A "userId"
     * key means the body is the updated profile, so it is saved, the top fragment of the tab is
     * popped and the dialog closed. A body with neither key changes nothing.
     */
    private void cardMandateCallbackSuccess(Response response) {
        if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response.body().toString());
                dismissProgressDialog();
            } catch (JSONException e) {
                LOG.e(TAG, "Error: ", e);
                try {
                    jsonObject = new JSONObject(com.talrino.mobile.olivegarden.utils.ui.CommonUtils
                            .decryptMessage(response.body().toString(), getActivity()));
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
            if (jsonObject == null) {
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            try {
                if (jsonObject.has("error")) {
                    CommonUtils.showServiceOffDialog(getActivity());
                } else if (jsonObject.has("userId")) {
                    PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                    getTabFragmentManager().popFragmentInCurrentTab();
                    if (cardMandateDialog != null) {
                        cardMandateDialog.dismiss();
                    }
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } else {
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Responses that arrive after the fragment has left its activity or tab manager are ignored,
     * including the progress dismissal.
     */
    private RetrofitCallBack cardMandateCallback = new RetrofitCallBack() {
        @Override
        public void onResponse(Call call, Response response) {
            if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
                if (response.isSuccessful() && response.body() != null) {
                    cardMandateCallbackSuccess(response);
                } else {
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                // Called on every attached response, including the path where
                // cardMandateCallbackSuccess already dismissed it.
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // A transport failure shows the service dialog and closes the progress dialog under
            // the same attached checks.
            if (getActivity() != null && isAdded() && getTabFragmentManager() != null) {
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }
    };

    private void showAllCardMandateDialog() {
        List<CreditCardSubmitModel> notAcceptedCards = CardAcknowledgementUtils.getNotAcceptedCards(getActivity());
        // The not-accepted cards list is set only when the dialog is first built; later calls show
        // the same dialog with that list.
        if (cardMandateDialog == null) {
            cardMandateDialog = new CardMandateDialog();
            cardMandateDialog.setNotAcceptedCards(notAcceptedCards);
            cardMandateDialog.setListener(getActivity(), new CardMandateDialog.OnCardMandateDialogListener() {
                @Override
                public void onAccept() {
                    // Accept and decline both show progress and report through
                    // cardMandateCallback, which saves the returned profile.
                    showLoadingProgressDialog(getActivity());
                    CardAcknowledgementUtils.acceptAllCards(getActivity(), cardMandateCallback);
                }

                @Override
                public void onDecline() {
                    showLoadingProgressDialog(getActivity());
                    CardAcknowledgementUtils.deleteAllCards(getActivity(), cardMandateCallback);
                }
            });
        }
        // The isAdded check stops the same dialog instance from being shown twice.
        if (getFragmentManager() != null && !cardMandateDialog.isAdded()) {
            cardMandateDialog.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Password fallback for revealing gift card numbers. A match reveals them and closes the
     * dialog, a mismatch shows an error and keeps it open, and a crypto failure closes it with the
     * service dialog.
     */
    private void showReauthenticateDialog() {
        final GiftCardNumberEditTextDialog giftCardNumberEditTextDialog = new GiftCardNumberEditTextDialog(getActivity());
        giftCardNumberEditTextDialog.setText("");
        giftCardNumberEditTextDialog.createDialog(getString(R.string.gift_card_dialog_title), true, new GiftCardNumberEditTextDialog.onDialogEditTextListener() {
            @Override
            public void onClickOk(String inputPassword) {
                try {
                    // The stored login password is decrypted from the EP preference with
                    // SimpleCrypto and compared with the typed text by exact, case-sensitive
                    // equality.
                    String loggedinPassword = SimpleCrypto.getInstance()
                            .decrypt(getContext(), "Welcome123", PreferenceManager.EP.getStringValue(getContext()));
                    boolean isMatched = inputPassword.equals(loggedinPassword);
                    if (isMatched) {
                        successShowGiftCardNumber();
                        giftCardNumberEditTextDialog.dismiss();
                    } else {
                        giftCardNumberEditTextDialog.showPasswordError();
                    }
                } catch (GeneralSecurityException e) {
                    giftCardNumberEditTextDialog.dismiss();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }

            @Override
            public void onClickCancel() {
                giftCardNumberEditTextDialog.dismiss();
            }

            @Override
            public void onClickForgotPassword() {
                // Forgot password pushes its screen onto the current tab and then closes the
                // dialog.
                getTabFragmentManager().addFragmentInCurrentTab((ForgotPasswordFragment) Fragment.
                        instantiate(getActivity(), ForgotPasswordFragment.class.getName()));
                giftCardNumberEditTextDialog.dismiss();
            }
        }, "OK");
    }

    @Override
    public void onGiftCardImageClicked(String giftCardNumber, int position) {
        // Re-authentication is asked for only when the user is not a social login, the gift tab is
        // showing, the tapped item exists and numbers are still hidden; failing any of these
        // reveals the numbers directly in the else branch.
        if (!PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getContext())
                && tabState == PaymentCardFragmentTabState.GIFT_CARD && (giftCardAdapter.getItem(position) != null)
                && !isShowGiftCardNumber) {
            // Below API level M with those checks passing, the tap does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BiometricUtils biometricUtils = BiometricUtils.getInstance(getActivity());
                if (biometricUtils.isSupportBiometric()) {
                    boolean isBioMetricEnabled = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());
                    // A biometric prompt is used only when the device supports it, fingerprint
                    // login is enabled and the last prompt was neither cancelled nor locked out;
                    // otherwise the password dialog opens.
                    if (isBioMetricEnabled && !isCancelByUser && !isLockOut) {
                        biometricUtils.showBiometricPrompt(PaymentSettingsFragment.this);
                    } else {
                        // Clearing both flags here means the tap after a password dialog tries the
                        // biometric prompt again.
                        isCancelByUser = false;
                        isLockOut = false;
                        showReauthenticateDialog();
                    }
                } else {
                    showReauthenticateDialog();
                }
            }
        } else {
            // Also the path for social login users, who have no stored password to check against.
            giftCardAdapter.showGiftCardNumber();
            isShowGiftCardNumber = true;
            OliveGardenApplication.getInstance().setShowGiftCardNumber(isShowGiftCardNumber);
        }
    }

    /**
     * @param giftCardCode: gift card number shown on the QR code preview screen
     */
    @Override
    public void onQrCodeClicked(String giftCardCode) {
        // The preview screen receives the number under the "giftCardNumber" key.
        Bundle bundle = new Bundle();
        bundle.putString("giftCardNumber", giftCardCode);
        getTabFragmentManager().addFragmentInCurrentTab(
                (QRCodePreviewFragment) instantiate(getActivity(),
                        QRCodePreviewFragment.class.getName(), bundle));
    }

    @Override
    public void onQRCodeCopy(String gCardNumber) {
        // Uses the android.content ClipboardManager, whose setText places plain text on the
        // clipboard.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(gCardNumber);
        Toast.makeText(getContext(), "Copied to Clipboard", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGiftCardDeleteClicked(final int position) {
        // The removal request runs only after the user confirms; No just closes the dialog.
        final TalrinoDialog dialogs = new TalrinoDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                showLoadingProgressDialog(getActivity());
                // Builds the request body, which also records the chosen card in
                // giftCardListSelected for the callback.
                RemoveGiftCardModel removeGCModel = generatePostBodyRemoveGC(position);
                try {
                    ProfileService.getInstance()
                            .removeGiftCard(getContext(), removeGCModel, removeGiftCardCallback);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }
        });
        dialogs.setButtonTextAllCaps(false);
        dialogs.createDialog("", getString(R.string.delete_confirmation_message), getString(R.string.yes_button), getString(R.string.no_button));
        dialogs.show();
    }

    private RetrofitCallBack<String> removeGiftCardCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Only HTTP 200 updates the cached profile; other codes just close the progress
            // dialog.
            if (getActivity() != null && isAdded()) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    int dataPosition = 0;
                    // Searches the cached profile by case-insensitive number match; the last match
                    // wins, and dataPosition stays 0 when nothing matches.
                    for (int i = 0; i < userProfileModel.getUserInfo().getGiftCards().size(); i++) {
                        if (userProfileModel.getUserInfo().getGiftCards().get(i).getGiftCardNumber()
                                .equalsIgnoreCase(giftCardListSelected.getGiftCardNumber())) {
                            dataPosition = i;
                        }
                    }
                    userProfileModel.getUserInfo().getGiftCards().remove(dataPosition);
                    PreferenceManager.USER_PROFILE.setStringValue(getContext(),
                            CommonUtils.convertClassToJson(userProfileModel));
                    // Reloading from preferences gives displayGiftCardList a freshly deserialized
                    // list that the adapter then shows.
                    String profileValue = PreferenceManager.USER_PROFILE.getStringValue(getContext());
                    userProfileModel = CommonUtils.convertJsonToClass(profileValue, UserProfileModel.class);
                    displayGiftCardList = userProfileModel.getUserInfo().getGiftCards();
                    giftCardAdapter.setGiftCardList(displayGiftCardList);
                    giftCardAdapter.notifyDataSetChanged();
                    trackActionSuccessDeleteGiftCard("More Options | my account|payment settings|gift cards");
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Closes the progress dialog without any message or attached check.
            dismissProgressDialog();
        }
    };

    /**
     * Reports one removal action with its page name, flagged as a link click and as a removed gift
     * card.
     */
    public static void trackActionSuccessDeleteGiftCard(String pageName) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.linkName", "remove giftcard");
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.payment.giftCardRemoved", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }

    public RemoveGiftCardModel generatePostBodyRemoveGC(int position) {
        RemoveGiftCardModel removeGCModel = new RemoveGiftCardModel();
        String userId;
        // Prefers the cached profile's user id and falls back to the PREF_USERID preference when
        // no profile was loaded.
        if (userProfileModel != null) {
            userId = userProfileModel.getUserId();
        } else {
            userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        }

        // The position is an index into displayGiftCardList, which the gift card adapter was built
        // from.
        giftCardListSelected = displayGiftCardList.get(position);
        removeGCModel.setUserId(userId);
        removeGCModel.setAction("Remove");
        removeGCModel.setGiftCardId(giftCardListSelected.getGiftCardInfoId());
        // Sends the number from index 12 onward; a 16-character number gives its last 4
        // characters.
        removeGCModel.setGiftCardNumber(giftCardListSelected.getGiftCardNumber().substring(12));
        return removeGCModel;
    }

    private void successShowGiftCardNumber() {
        // The state is stored on the application instance so later adapters built by
        // updateGiftListAdapter also start revealed.
        giftCardAdapter.showGiftCardNumber();

        //Variable to notify if displaying all GiftCards
        isShowGiftCardNumber = true;

        OliveGardenApplication.getInstance().setShowGiftCardNumber(isShowGiftCardNumber);
    }

    @Override
    public void onBiometricAuthenticationSuccess() {
        successShowGiftCardNumber();
    }

    @Override
    public void onBiometricAuthenticationFailure(int errorCode) {
        // 13: user pressed the prompt's negative button, 7: too many attempts (lockout)
        if (errorCode == 13) {
            // Opens the password dialog and sets isCancelByUser so that later taps go to it
            // directly until that dialog resets the flag.
            showReauthenticateDialog();
            isCancelByUser = true;
        } else if (errorCode == 7) {
            // Lockout only sets the flag, so nothing opens now and the next image tap goes to the
            // password dialog.
            isLockOut = true;
        }
    }
}
