/*
 * Shows one help text (FAQs, privacy, legal, terms, or news and specials), chosen by the
 * "SELECTED" argument, as an expandable list of named sections. onCreateView picks the header
 * string and, when the network is available, shows a progress dialog and fires one
 * TextBasedService request. Every request reports to the shared responseCallback. That callback
 * parses the body, shows a dialog for error payloads, failures or non-200 codes, and otherwise
 * maps the body into a TextBaseModel that setExpandCategoriesConfig turns into groups.
 * onTabResumed sets the header and makes the activity's close button go back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.TextBaseModel;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.ui.adapters.ExpandableListViewAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * WebViewFragment shows help texts (FAQs, privacy, legal, terms, news and specials) in an expandable list.
 */

public class WebViewFragment extends OGBaseTabFragment {

    /**
     * Log tag used by every error log in this class.
     */
    private final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Serves as the header title and also as the privacy-mode check in setExpandCategoriesConfig.
     * It stays null when there is no network or the tab has no case in the switch.
     */
    private String mHeaderString;
    private View mView;
    private ExpandableListView mExpandCategories;
    private ExpandableListViewAdapter mListAdapter;
    /**
     * Group names in response order; mListDataChild maps each name to its content, so entries
     * sharing a name keep only the last content.
     */
    private List<String> mListDataHeader;
    private HashMap<String, String> mListDataChild;
    private ImageView closeButton;
    private boolean isBuyGiftCard = false;
    /**
     * Read from the "FROM_E_CLUB" argument; it only selects which header flags onTabResumed
     * passes.
     */
    private boolean isFromEClub = false;

    public enum HelpValue {
        FAQs, ContactUs, PrivacyPolicy, LegalNotices, TermsAndConditions, NewsAndSpecials;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_webview, container, false);
        // Looked up in the activity's layout rather than this fragment's inflated view.
        closeButton = (ImageView) getActivity().findViewById(R.id.closeButton);
        initViews();
        String selectedTab = getArguments().getString("SELECTED");
        isFromEClub = getArguments().getBoolean("FROM_E_CLUB");
        // valueOf needs the argument to match an enum name exactly: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        HelpValue tab = HelpValue.valueOf(selectedTab);
        // Without a network no request or dialog starts, so the list stays unset.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(getContext());
            switch (tab) {
                case FAQs:
                    mHeaderString = getResources().getString(R.string.faq_label);
                    callFaq();
                    break;
                case PrivacyPolicy:
                    mHeaderString = getResources().getString(R.string.privacy_notice_label);
                    callPrivacy();
                    break;
                case LegalNotices:
                    mHeaderString = getResources().getString(R.string.legal_notice_label);
                    callLegal();
                    break;
                case TermsAndConditions:
                    mHeaderString = getResources().getString(R.string.term_and_conditions_notice);
                    callTermsConditions();
                    break;
                case NewsAndSpecials:
                    mHeaderString = getResources().getString(R.string.news_and_specials_title_my_account);
                    callNewsAndSpecials();
                    break;

                // ContactUs lands here: the dialog just shown is dismissed and no request is made.
                default:
                    dismissProgressDialog();
                    break;
            }
        }
        return mView;

    }

    private void initViews() {
        mExpandCategories = (ExpandableListView) mView.findViewById(R.id.categories);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header and close button are touched only while attached, since both need the
        // activity.
        if (getActivity() != null && isAdded()) {
            if (isFromEClub) {
                setHeaderContent(true, mHeaderString, true, false);
            } else {
                setHeaderContent(true, mHeaderString, false, true);
            }

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }


    @Override
    public void locationUpdate(Location location) {
        // do nothing
    }

    @Override
    public void locationServicesON() {
        // do nothing
    }

    @Override
    public void locationServicesOFF() {
        // do nothing
    }

    /**
     * Call FAQ rest services.
     */
    private void callFaq() {

        // A BaseException from the service is logged, the spinner is dismissed and a service-off
        // dialog is shown; the other call methods follow the same pattern.
        try {
            TextBasedService.getInstance().getFaqs(getContext(), responseCallback);
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Call PRIVACY rest services.
     */
    private void callPrivacy() {
        try {
            TextBasedService.getInstance().getPrivacy(getContext(), responseCallback);
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Call LEGAL rest services.
     */
    private void callLegal() {
        try {
            TextBasedService.getInstance().getLegal(getContext(), responseCallback);
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Call TERMS AND CONDITIONS rest services.
     */
    private void callTermsConditions() {
        try {
            TextBasedService.getInstance().getTermsConditions(getContext(), responseCallback);
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Call NEWS AND SPECIALS rest services.
     */
    private void callNewsAndSpecials() {
        try {
            // Path segment passed to the news-and-specials service to select the specials content.
            final String PATH = "specials";
            TextBasedService.getInstance().getSpecialNewsService(getContext(), PATH, responseCallback);
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Define categories and their content for the expandable list.
     */
    private void setExpandCategoriesConfig(final TextBaseModel textBaseModelResponse) {
        // Fresh collections on every response, replacing any earlier list.
        mListDataHeader = new ArrayList<>();
        mListDataChild = new HashMap<>();
        String privacyContent = null;

        // A null model, null content or detached activity still installs an adapter, just with no
        // groups.
        if (textBaseModelResponse != null && textBaseModelResponse.getMainContent() != null && getActivity() != null) {
            for (int i = 0; i < textBaseModelResponse.getMainContent().size(); i++) {
                // for the privacy notice the first entry is kept as intro content instead of a group
                if (i == 0 && getResources().getString(R.string.privacy_notice_label).equalsIgnoreCase(mHeaderString)) {
                    // For example, a privacy response with three entries gives intro text from
                    // entry 0 and two groups.
                    privacyContent = textBaseModelResponse.getMainContent().get(i).getContent();
                } else {
                    mListDataHeader.add(textBaseModelResponse.getMainContent().get(i).getName());
                    mListDataChild.put(textBaseModelResponse.getMainContent().get(i).getName(),
                            textBaseModelResponse.getMainContent().get(i).getContent());
                }
            }
        }
        // The adapter also receives the intro text, which is null outside privacy mode, and the
        // header string.
        mListAdapter = new ExpandableListViewAdapter(getActivity(), mListDataHeader, mListDataChild, privacyContent,
                mHeaderString);
        mExpandCategories.setAdapter(mListAdapter);

        // ExpandableListView onGroupExpandListener to collapse previous group
        mExpandCategories.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Index of the last expanded group; -1 until a group is first expanded.
            int previousItem = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousItem) {
                    // collapse the old expanded group, if not the same
                    // as new group to expand
                    mExpandCategories.collapseGroup(previousItem);
                }
                previousItem = groupPosition;
            }
        });
    }

    /**
     * Shared by all five request methods, so the handling below applies to every tab.
     */
    private RetrofitCallBack<String> responseCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(final Call<String> call, final Response<String> response) {
            // Dismissed before any branch, so no path leaves the spinner up.
            dismissProgressDialog();
            // Only HTTP 200 is treated as success; any other code shows the response's message in
            // a dialog.
            if (response.code() == 200) {
                JSONObject responseJSONObject = null;
                try {
                    // A body that is not valid JSON shows a dialog with the HTTP message and
                    // stops.
                    responseJSONObject = new JSONObject(response.body());
                } catch (JSONException ex) {
                    CommonUtils.showServiceOffDialog(getContext(), response.message());
                    LOG.e(TAG, "Error: ", ex);
                    return;
                }
                // A payload with an "error" key shows its message when one is present, and a
                // generic service-off dialog otherwise.
                if (responseJSONObject != null && responseJSONObject.has("error")) {
                    ErrorModel errorResponse = CommonUtils
                            .convertJsonToClass(responseJSONObject.toString(), ErrorModel.class);
                    if ((errorResponse != null) && (errorResponse.getError() != null) &&
                            !CommonUtils.isEmptyTextOrNull(errorResponse.getError().getMessage())) {
                        CommonUtils.showServiceOffDialog(getContext(), errorResponse.getError().getMessage());
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    // A success payload is mapped from the raw body; a mapping that yields null
                    // falls back to the generic dialog.
                    TextBaseModel textBaseModelResponse = CommonUtils
                            .convertJsonToClass(response.body().toString(), TextBaseModel.class);
                    if (textBaseModelResponse != null) {
                        setExpandCategoriesConfig(textBaseModelResponse);
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                }
            } else {
                CommonUtils.showServiceOffDialog(getContext(), response.message());
            }
        }

        @Override
        public void onFailure(final Call<String> call, final Throwable t) {
            // Transport failures show the generic dialog and then dismiss the spinner.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

}
