/*
 * Lets a signed-in user pick a security question and enter an answer, then sends both to the
 * profile service. onCreateView builds a map from question ids to display texts out of the cached
 * site settings, using Spanish text where the language and a translation allow. onTabResumed
 * builds the dropdown from that map and pre-fills the stored question with a placeholder answer.
 * Tapping save logs analytics, validates both fields, may ask for the password again, then calls
 * ProfileService. The callback parses the reply and caches the returned profile, favourite
 * restaurant ids and encrypted email, then shows a success dialog that pops the screen.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SecurityModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.adapters.SecurityQuestionListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Update Security Question Screen
 */
public class UpdateSecurityQuestionFragment extends OGBaseTabFragment implements SpannableTextUtils.OnSpannableTextClickListener, CustomEditTextDialog.OnDialogListener, View.OnClickListener {

    private static final String TAG = "UpdateSecurityQuestionFragment";
    private View rootView;
    private EditText updateSecurityAnswer;
    private TextView termsConditions;
    private TextView saveButton;
    private TextView questionInlineErrorTextView;
    private TextView answerErrorMessage;
    /**
     * Text of the inline error most recently made visible; only the VISIBLE branches of the two
     * showHide methods set it, and validateQuestion reports it when exactly one field fails.
     */
    private String errorMessage;
    private TextView questionTextView;
    private UserProfileModel userProfileModel;
    private ListPopupWindow questionList;
    /**
     * Mirrors the SHOW_REAUTHENTICATE_DIALOG preference; validateSecurityQuestion reloads it from
     * the preference before each decision, and the dialog callbacks change it afterwards.
     */
    private boolean isReauthenticate = false;
    /**
     * Tracks whether the anchor click last opened the dropdown, so a second tap on the anchor
     * while the popup is showing only resets the flag instead of calling show again.
     */
    private boolean isListQuestionOpen = false;
    // True while the field still holds the "repla" placeholder for the saved answer.
    private boolean isAnswerPlaceholderShown = false;
    public static final String ANSWER_REPLACEMENT = "replacement";
    /**
     * Question id mapped to the display text for the current language; stays null when the site
     * settings cannot be parsed.
     */
    private HashMap<String, String> mappingSecurityQuestion = null;
    private List<String> securityQuestionList = null;
    private SecurityQuestionListAdapter questionAdapter = null;
    /**
     * Number of fields that failed in the last validateQuestion run: 0, 1 or 2.
     */
    private int errorCount = 0;
    CustomEditTextDialog customDialog;


    /**
     * Inflating fragment layout
     *
     * @param inflater           the layout inflater
     * @param container          the parent container
     * @param savedInstanceState the saved instance state
     * @return Layout view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every view lookup below depends on this layout holding all the referenced ids; the root
        // is kept because the showHide methods look up their line and icon views on each call.
        rootView = inflater.inflate(R.layout.fragment_update_sequrity_question, container, false);
        saveButton = rootView.findViewById(R.id.save_button_question_text);
        questionTextView = rootView.findViewById(R.id.question_text_field);
        updateSecurityAnswer = rootView.findViewById(R.id.question_answer_text_field);
        questionInlineErrorTextView = rootView.findViewById(R.id.question_inline_error);
        answerErrorMessage = rootView.findViewById(R.id.question_answer_inline_error);
        termsConditions = rootView.findViewById(R.id.term_condition_text);
        // The site settings are cached as a JSON string in preferences and parsed here into
        // SiteConfigModel.
        String siteConfigStr = PreferenceManager.SITE_SETTINGS.getStringValue(getActivity());
        termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteConfigStr, SiteConfigModel.class);
        // When parsing yields null, the map and the list both stay null, and the dropdown adapter
        // is later built with a null list.
        if (null != siteConfigModel) {
            mappingSecurityQuestion = new HashMap<String, String>();
            for (int i = 0; i < siteConfigModel.getQuestionInfo().size(); i++) {
                String securityQuestionEng = siteConfigModel.getQuestionInfo().get(i) != null ? siteConfigModel.getQuestionInfo().get(i).getChallengeQuestion() : "";
                String securityQuestionId = siteConfigModel.getQuestionInfo().get(i) != null ? siteConfigModel.getQuestionInfo().get(i).getChallengeQuestionId() : "";
                // The English text is replaced only if the app language is Spanish and every level
                // of the es_US translation is present; otherwise the English text read above is
                // kept.
                if(CommonUtils.getCurrentLanguage(getActivity()) == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH &&
                        null != siteConfigModel.getQuestionInfo().get(i).getTranslations() &&
                        null != siteConfigModel.getQuestionInfo().get(i).getTranslations().getEs_US() &&
                        null != siteConfigModel.getQuestionInfo().get(i).getTranslations().getEs_US().getChallengeQuestion()) {
                    securityQuestionEng = siteConfigModel.getQuestionInfo().get(i).getTranslations().getEs_US().getChallengeQuestion();
                }
                // Keyed by id, so a repeated id overwrites the earlier entry: ids "1","1","2" give
                // two entries, not three.
                mappingSecurityQuestion.put(securityQuestionId, securityQuestionEng);
            }
            // The dropdown order is the iteration order of the HashMap, not the order in the site
            // settings.
            securityQuestionList = new ArrayList<>(mappingSecurityQuestion.values());
        }


        saveButton.setOnClickListener(this);
        // Setting IME_ACTION_DONE makes the keyboard send the action that the editor listener
        // below checks for.
        updateSecurityAnswer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setActionListeners();
        setTermConditionNotice();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "more options|settings| update security question",
                "More Options : Settings");
        return rootView;
    }

    /**
     * Set action listeners to the views
     */

    private void setActionListeners() {
        // On Done, non-empty text hides the keyboard and empty text shows the answer error;
        // returning true consumes Done so the default IME handling does not also run.
        updateSecurityAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString();
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (!TextUtils.isEmpty(text))
                        hideSoftKeyboard();
                    else {
                        showHideAnswerInlineError(View.VISIBLE);
                    }

                    return true;

                }
                return false;
            }
        });
        updateSecurityAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to implements
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to implements
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Any edit, including programmatic setText calls, clears the placeholder flag and
                // hides the answer error; this is why setDropdownQuestionArgument sets the flag
                // only after writing the placeholder.
                isAnswerPlaceholderShown = false;
                showHideAnswerInlineError(View.GONE);
            }
        });
    }

    /**
     * OnTabResumed of the fragment
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The dropdown and the pre-filled values are rebuilt on every resume, so returning to the
        // tab resets the question and the answer to the stored profile values.
        setDropdownQuestionArgument();
        setHeaderContent(true, getResources().getString(R.string.update_security_page_title), true, false);
        hideFooterMenu();
    }

    /**
     * Setting term and condition notice
     */
    private void setTermConditionNotice() {
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));
        String content = termsConditions.getText().toString();
        // Wraps the notice text's clickable parts in spans that call back OnSpannableTextClick on
        // this fragment, styled with the green colour and the Lato font.
        CharSequence itemDescriptionSpannable = SpannableTextUtils.addClickablePart(getActivity(), content, this,
                R.color.green_color_text, true, font, false, false);
        termsConditions.setText(itemDescriptionSpannable, TextView.BufferType.SPANNABLE);

    }

    /**
     * Opens the terms and conditions or privacy policy page.
     */
    @Override
    public void OnSpannableTextClick(String spanText) {
        Bundle bundle = new Bundle();
        String termsConditionLabel = getResources().getString(R.string.term_and_conditions_notice);
        String privacyPolicyLabel = getResources().getString(R.string.privacy_policy_label);
        // The tapped span text is compared, ignoring case, with the two localised labels; any
        // other span text does nothing.
        if (spanText.equalsIgnoreCase(termsConditionLabel)) {
            bundle.putString("SELECTED", "TermsAndConditions");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        } else if (spanText.equalsIgnoreCase(privacyPolicyLabel)) {
            bundle.putString("SELECTED", "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        }

    }

    /**
     * Validate used security question and security answer
     */
    private void validateQuestion() {
        errorCount = 0;
        boolean isQuestionValid = false;
        boolean isAnswerValid = false;
        // Lower-casing plays no part in the result, because the lower-cased text is only checked
        // for emptiness.
        String question = questionTextView.getText().toString().isEmpty() ? "" : questionTextView.getText().toString().toLowerCase();
        // While the placeholder is still shown, the answer counts as empty, so the user has to
        // type a real answer before the save can go ahead.
        String answer = updateSecurityAnswer.getText().toString().isEmpty() || isAnswerPlaceholderShown ? "" : updateSecurityAnswer.getText().toString();
        if (!validateQuestion(question)) {
            errorCount++;
            showHideQuestionInlineError(View.VISIBLE);
        } else {
            showHideQuestionInlineError(View.GONE);
            isQuestionValid = true;
        }
        if (answer.isEmpty()) {
            errorCount++;
            showHideAnswerInlineError(View.VISIBLE);
        } else {
            showHideAnswerInlineError(View.GONE);
            isAnswerValid = true;
        }
        if (errorCount != 0)
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorCount == 1 ? errorMessage : "form validation error");
        // Only when both fields pass does the flow move on to the reauthentication check and the
        // service call.
        if (isQuestionValid && isAnswerValid)
            validateSecurityQuestion();
    }

    /**
     * Show Hide question label error when invalid
     *
     * @param viewVisibility visible/gone the inline error
     */
    private void showHideQuestionInlineError(int viewVisibility) {

        TextView bottomLineView = rootView.findViewById(R.id.question_line);
        if (viewVisibility == View.VISIBLE) {
            questionInlineErrorTextView.setVisibility(View.VISIBLE);
            // The underline turns to the error colour while the error text is shown and goes back
            // to black when hidden.
            bottomLineView.setBackgroundColor(getResources().getColor(R.color.error_color));
            errorMessage = questionInlineErrorTextView.getText().toString();
        } else {
            questionInlineErrorTextView.setVisibility(View.GONE);
            bottomLineView.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Show Hide Answer label error when invalid
     *
     * @param viewVisibility visible/gone the inline error
     */
    private void showHideAnswerInlineError(int viewVisibility) {
        ImageView warningView = rootView.findViewById(R.id.answer_empty_warning);
        TextView bottomLineView = rootView.findViewById(R.id.question_answer_line);
        if (viewVisibility == View.VISIBLE) {
            answerErrorMessage.setVisibility(View.VISIBLE);
            bottomLineView.setBackgroundColor(getResources().getColor(R.color.error_color));
            errorMessage = answerErrorMessage.getText().toString();
        } else {
            answerErrorMessage.setVisibility(View.GONE);
            bottomLineView.setBackgroundColor(Color.BLACK);
        }
        // The warning icon follows the requested visibility directly, unlike the text and
        // underline, which take the if/else branches.
        warningView.setVisibility(viewVisibility);
    }


    /**
     * Checks that a security question has been chosen
     *
     * @param question the chosen question text
     * @return true when the question is not empty
     */
    protected boolean validateQuestion(String question) {
        return !question.isEmpty();

    }

    /**
     * Set Security questions in dropdown and show that to the textview
     */
    private void setDropdownQuestionArgument() {
        // A new popup is created on each resume, but the adapter below is reused once built, so
        // its list is the one from the first resume.
        questionList = new ListPopupWindow(getActivity());
        final RelativeLayout decisionSpinner = rootView.findViewById(R.id.selected_question_section);
        questionAdapter = null == questionAdapter ? new SecurityQuestionListAdapter(getActivity(), securityQuestionList) : questionAdapter;
        questionList.setAdapter(questionAdapter);
        questionList.setAnchorView(decisionSpinner);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a question clears the answer; that setText runs the TextWatcher, which
                // clears the placeholder flag and hides the answer error.
                questionTextView.setText(questionAdapter.getItem(position).toString());

                updateSecurityAnswer.setText("");
                questionList.dismiss();
                showHideQuestionInlineError(View.GONE);
                isListQuestionOpen = false;
            }
        });
        decisionSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup when it was not opened by the last tap or is no longer showing;
                // a tap while it is open and flagged only resets the flag.
                if (!isListQuestionOpen || !questionList.isShowing()) {
                    isListQuestionOpen = true;
                    questionList.show();
                } else {
                    isListQuestionOpen = false;
                }
            }
        });
        // Reads the cached profile JSON; a missing profile, userInfo or security object leaves the
        // question and answer fields as they were.
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
        UserInfoModel userInfoModel = userProfileModel != null ? userProfileModel.getUserInfo() : null;
        SecurityModel securityModel = null;
        if (userInfoModel != null && userInfoModel.getSecurity() != null) {
            securityModel = userInfoModel.getSecurity();
        }

        // Pre-filling happens only when the stored security data has both a non-empty answer and a
        // non-empty question.
        if (securityModel != null && securityModel.getAnswer() != null && !"".equals(securityModel.getAnswer()) && securityModel.getQuestion() != null && !"".equals(securityModel.getQuestion())) {
            // The stored answer itself is not shown; the field gets the "repla" placeholder, and
            // the flag is set on the next line because this setText has just cleared it through
            // the TextWatcher.
            updateSecurityAnswer.setText("repla");
            isAnswerPlaceholderShown = true;
            // One-shot listener: the first touch clears the placeholder and removes itself, and
            // returning false leaves the touch unconsumed so the EditText still takes focus.
            updateSecurityAnswer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    updateSecurityAnswer.setText("");
                    updateSecurityAnswer.setOnTouchListener(null);
                    return false;
                }
            });
            String selectedQuestion = null != mappingSecurityQuestion ? mappingSecurityQuestion.get(securityModel.getQuestion()) : null;
            // The stored question value is put in the field as it is, and getSecurityQuestion
            // later matches that text against the map values.
            questionTextView.setText(securityModel.getQuestion());
        }
    }


    /**
     * Update security question
     */
    private void updateSecurityQuestionService() {
        // Sends a fresh profile that carries only the email, the new security data and the user id
        // from preferences.
        UserProfileModel userProfileModel = new UserProfileModel();
        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setEmail(CommonUtils.getEmail(getActivity()));
        userInfoModel.setSecurity(getSecurityQuestion(questionTextView, updateSecurityAnswer, mappingSecurityQuestion));
        userProfileModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        userProfileModel.setUserInfo(userInfoModel);
        try {
            // The reply comes back through securityQuestionCallBack; a BaseException thrown while
            // starting the call is handled here instead, by closing the progress dialog shown by
            // the caller.
            ProfileService.getInstance().updateSecurityQuestionAnswer(getContext(), userProfileModel, securityQuestionCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }

    }

    /**
     * Builds the security model from the chosen question text and the entered answer.
     * The question is only set when it matches one of the known questions.
     *
     * @param updateSecurityQuestion  view holding the chosen question
     * @param updateSecurityAnswer    view holding the answer
     * @param mappingSecurityQuestion question ids mapped to question texts
     * @return SecurityModel
     */
    private SecurityModel getSecurityQuestion(TextView updateSecurityQuestion, EditText updateSecurityAnswer, HashMap mappingSecurityQuestion) {

        // Only the question text is trimmed; the answer is sent exactly as typed.
        String actualText = String.valueOf(updateSecurityQuestion.getText().toString().trim());
        SecurityModel securityModel = new SecurityModel();
        securityModel.setAnswer(String.valueOf(updateSecurityAnswer.getText().toString()));
        if (null != mappingSecurityQuestion)
        for (Iterator<Map.Entry<String, String>> it = mappingSecurityQuestion.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // Matching ignores case, and the first match in HashMap order wins; e.g. the field
            // text "what is your pet's name?" matches the value "What is your pet's name?" and the
            // value's own text is stored. With no match, or a null map, the question is never set
            // on the model.
            if (value.equalsIgnoreCase(actualText)) {
                securityModel.setQuestion(value);
                break;
            }
        }
        return securityModel;
    }

    /**
     * Callback security question
     */
    private RetrofitCallBack<String> securityQuestionCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Only HTTP 200 is parsed; every other status goes to the service-off dialog.
            if (response.code() == 200) {
                JSONObject responsejson = null;
                try {
                    // The body is tried as plain JSON first; a JSONException makes the next step
                    // decrypt the body and parse the result.
                    responsejson = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        String errorDecrypted = CommonUtils.decryptMessage(response.body(), getActivity());
                        responsejson = new JSONObject(errorDecrypted);
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }

                // A null object here means both the plain parse and the decrypted parse failed.
                if (null == responsejson) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                    return;
                }
                try {
                    // An "error" key wins over "userId"; a reply with neither key runs neither
                    // branch.
                    if (responsejson.has("error")) {
                        JSONObject error = responsejson.getJSONObject("error");
                        CommonUtils.showServiceOffDialog(getContext());
                        dismissProgressDialog();
                    } else if (responsejson.has("userId")) {
                        // The whole reply is cached as the user profile and read back with Gson so
                        // the field holds the same data as the cache.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responsejson.toString());
                        userProfileModel = new Gson().fromJson(PreferenceManager.USER_PROFILE.getStringValue(getContext()), UserProfileModel.class);

                        // The favourite id list is cleared and refilled from
                        // userInfo.favoriteRestaurants; a missing userInfo or array throws, which
                        // sends the flow to the catch below.
                        MainContentFragmentUtils.getFavRestaurantIds().clear();

                        JSONObject jsonUserObject = responsejson.getJSONObject("userInfo");
                        JSONArray jsonArrayObject = jsonUserObject.getJSONArray("favoriteRestaurants");

                        for (int i = 0; i < jsonArrayObject.length(); i++) {
                            JSONObject explrObject = jsonArrayObject.getJSONObject(i);
                            String id = explrObject.getString("id");
                            MainContentFragmentUtils.getFavRestaurantIds().add(id);
                        }

                        // The email from the returned userInfo is stored encrypted; if userInfo
                        // cannot be converted, only a log entry is written and the success dialog
                        // is still shown.
                        UserInfoModel userInfoModel = CommonUtils.convertJsonToClass(responsejson.get("userInfo").toString(), UserInfoModel.class);
                        if (userInfoModel != null)
                            PreferenceManager.USER_EMAIL.setStringValue(getContext(),
                                    SimpleCrypto.getInstance().encrypt(getActivity(), "CRYPTO_KEY_PLACEHOLDER", userInfoModel.getEmail()));
                        else {
                            LOG.e(TAG, "Error getting user profile");
                        }
                        showSuccesUpdateProfileDialog();
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            } else {
                LOG.e(TAG, "Error getting user details");
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Network or conversion failures get the same handling as a non-200 status.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Re-authenticate Password user when action invalidate
     */
    private void showDialogReaunthentication() {
        SimpleCrypto aCrypto = SimpleCrypto.getInstance();
        // The stored password is kept encrypted under the EP preference and decrypted before the
        // dialog opens; a decryption failure shows the service-off dialog and no dialog opens.
        String encryptedPass = PreferenceManager.EP.getStringValue(getActivity());
        try {
            String password = aCrypto.decrypt(getActivity(), "CRYPTO_KEY_PLACEHOLDER", encryptedPass);
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(this);
            customDialog.show(getFragmentManager(), "");
            // The dialog receives the decrypted stored password after it is shown;
            // checkingPassword in onPositiveButtonClicked decides whether the entry is accepted.
            customDialog.setPassword(password);

        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Listener of re-authenticate dialog
     */
    @Override
    public void onPositiveButtonClicked() {
        // If the password check fails, nothing happens here and the dialog stays open.
        if (null != customDialog && customDialog.checkingPassword()) {
            // Clearing the preference means later saves go straight to the service without asking
            // for the password again.
            PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), false);
            isReauthenticate = false;
            showLoadingProgressDialog(getActivity());
            updateSecurityQuestionService();
            customDialog.dismiss();
        }

    }

    @Override
    public void onBackPressed(boolean onBackPressed) {
        // Leaving the dialog with back marks reauthentication as still needed, and no update is
        // sent.
        isReauthenticate = true;
    }

    @Override
    public void onCloseButton() {
        // Closing the dialog likewise leaves the update unsent.
        isReauthenticate = true;
    }

    @Override
    public void onForgotPasswordLink() {
        getTabFragmentManager().addFragmentInCurrentTab((ForgotPasswordFragment) instantiate(getActivity(), ForgotPasswordFragment.class.getName()));
    }

    /**
     * Verify if re-authenticate dialog need to be displayed. Otherwise, update security question service
     */
    private void validateSecurityQuestion() {
        // The preference decides whether the password has to be re-entered before the update is
        // sent.
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity());
        if (isReauthenticate) {
            showDialogReaunthentication();
        } else {
            showLoadingProgressDialog(getActivity());
            updateSecurityQuestionService();
        }
    }

    /**
     * Dialog when update security question it shown
     */
    private void showSuccesUpdateProfileDialog() {
        // Single-button dialog; the empty strings leave out the title and the negative button.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getResources().getString(R.string.success_dialog_security_question_message),
                "",
                getResources().getString(R.string.ok_btn),
                "");
        TalrinoAnalyticUtils.setModalAnalytic("NULL",
                getResources().getString(R.string.success_dialog_security_question_message));
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK pops this screen off the current tab when a tab manager is present, then
                // closes the dialog.
                if (getTabFragmentManager() != null)
                    getTabFragmentManager().popFragmentInCurrentTab();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * OnClick of the views
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.save_button_question_text:
                // The save action is tracked before validation, so every tap is counted whether or
                // not the update is sent.
                saveAnalyticTrackAction();
                validateQuestion();
                break;
        }

    }

    /**
     * onTab paused of the fragment
     */
    @Override
    public void onTabPaused() {
        super.onTabPaused();
        // Relies on onTabResumed having created questionList; the popup is dismissed so it does
        // not stay on screen while the tab is paused.
        questionList.dismiss();
    }

    /**
     * track Update security questions action
     */
    private void saveAnalyticTrackAction() {
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        // The user id from preferences goes into the analytics context under the account id key.
        String atg_id = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        contextData.put("talrino.og.traffic.pagename", "more options|settings| update security question");
        contextData.put("talrino.og.traffic.linkName", getResources().getString(R.string.save_button));
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.traffic.securityquestionupdated", "1");
        contextData.put("talrino.og.account.atgid", atg_id);
        TalrinoAnalyticUtils.setActionAnalyticWithParam(getResources().getString(R.string.save_button), contextData);

    }

}
