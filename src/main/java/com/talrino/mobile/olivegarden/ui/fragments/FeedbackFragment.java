/*
 * Shows a dialog where the user rates a visit with one of four emoticons, can add a comment, and
 * submits the result for an order. Emoticon taps set the shared rating code and the
 * isShowRatingAppDialog flag and highlight only the chosen icon. A submit tap disables the button,
 * checks the comment for profanity, checks the network, and calls OrderService.submitFeedback with
 * feedbackCallback. A 200 response closes the dialog and passes the flag to the listener. Most
 * paths that do not finish successfully make the button clickable again. The host must call
 * setOrderId and setOnDialogListener before the user submits.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.ProfanityValidator;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "FeedbackFragment";

    private OnSuccessFeedbackCallback mSuccessFeedbackCallback;

    /**
     * Rating codes sent to the service; "0" means nothing has been picked, and onClickSubmitButton
     * sends nothing while rating still equals it.
     */
    private String NO_RATING = "0";
    private String RATING_BAD = "1";
    private String RATING_AVERAGE = "2";
    private String RATING_GREAT = "3";
    private String RATING_EXCELLENT = "4";

    /**
     * Only this status counts as success in feedbackCallback.
     */
    private int SUCCESS_CODE = 200;

    private TextView moreDetails;
    private TextView submitButton;
    private TextView badText, averageText, greatText, excellentText;
    private EditText commentInput;

    private String rating;
    private String orderId;
    private ImageView badButton;
    private ImageView averageButton;
    private ImageView greatButton;
    private ImageView excellentButton;
    private OrderService orderService;

    /**
     * Set by the last emoticon tapped: true for great or excellent, false for bad or average;
     * handed to the listener after a successful submit.
     */
    private boolean isShowRatingAppDialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_feedback, container, false);
        this.badButton = (ImageView) theView.findViewById(R.id.bad_button);
        this.averageButton = (ImageView) theView.findViewById(R.id.average_button);
        this.greatButton = (ImageView) theView.findViewById(R.id.great_button);
        this.excellentButton = (ImageView) theView.findViewById(R.id.excellent_button);
        this.moreDetails = (TextView) theView.findViewById(R.id.add_more_details);
        this.submitButton = (TextView) theView.findViewById(R.id.feedback_submit_button);
        ImageView closeButton = (ImageView) theView.findViewById(R.id.feedback_close_button);
        this.badText = (TextView) theView.findViewById(R.id.bad_text);
        this.averageText = (TextView) theView.findViewById(R.id.average_text);
        this.greatText = (TextView) theView.findViewById(R.id.great_text);
        this.excellentText = (TextView) theView.findViewById(R.id.excellent_text);
        this.commentInput = (EditText) theView.findViewById(R.id.feedback_comment_input);

        badButton.setOnClickListener(this);
        averageButton.setOnClickListener(this);
        greatButton.setOnClickListener(this);
        excellentButton.setOnClickListener(this);
        moreDetails.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Reset each time the view is built, so a submit only sends a request after an emoticon
        // has been chosen.
        rating = NO_RATING;

        // Strips emoji and caps the comment at 1000 characters.
        commentInput.setFilters(new InputFilter[]{CommonUtils.EMOJI_FILTER, new InputFilter.LengthFilter(1000)});

        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "rate your visit", "home");

        badButton.setAlpha(1f);
        averageButton.setAlpha(1f);
        greatButton.setAlpha(1f);
        excellentButton.setAlpha(1f);
        // The half-transparent submit button only looks disabled; it stays clickable, and
        // onClickSubmitButton ignores it until a rating exists.
        submitButton.setAlpha(.5f);

        return theView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Skipped when no dialog exists; otherwise the window fills the screen width and wraps its
        // content's height.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adds the fragment under the given tag in a transaction; commit() schedules it, so the
        // dialog appears once the transaction runs.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bad_button:
                isShowRatingAppDialog = false;
                onClickEmoticon(badButton);
                break;
            case R.id.average_button:
                isShowRatingAppDialog = false;
                onClickEmoticon(averageButton);
                break;
            case R.id.great_button:
                isShowRatingAppDialog = true;
                onClickEmoticon(greatButton);
                break;
            case R.id.excellent_button:
                isShowRatingAppDialog = true;
                onClickEmoticon(excellentButton);
                break;
            case R.id.add_more_details:
                showCommentInput();
                break;
            case R.id.feedback_submit_button:
                // Disabled first to block double submits; any path that does not send re-enables
                // it, and on success it stays disabled while the dialog closes.
                submitButton.setClickable(false);
                String text = commentInput.getText().toString();
                // The comment is lowercased before the check; an empty comment is passed too.
                if (ProfanityValidator.isProfanityValid(getContext(), text.toLowerCase())) {
                    onClickSubmitButton();
                } else {
                    submitButton.setClickable(true);
                }
                // Analytics fire on every submit tap, whether or not the comment passed or a
                // request was sent.
                analyticFeedback();
                break;
            case R.id.feedback_close_button:
                closeDialog();
                break;
        }
    }

    /**
     * Exactly one icon ends up highlighted: its block sets rating, shows its label and sets full
     * opacity, while the other three hide their labels (INVISIBLE keeps their space) and dim to
     * 0.5. For example, tapping great sets rating to "3" and only greatText shows.
     */
    private void onClickEmoticon(ImageView mImageView) {
        if (mImageView == badButton) {
            rating = RATING_BAD;
            badText.setVisibility(View.VISIBLE);
            badButton.setAlpha(1f);
        } else {
            badText.setVisibility(View.INVISIBLE);
            badButton.setAlpha(0.5f);
        }

        if (mImageView == averageButton) {
            rating = RATING_AVERAGE;
            averageText.setVisibility(View.VISIBLE);
            averageButton.setAlpha(1f);
        } else {
            averageText.setVisibility(View.INVISIBLE);
            averageButton.setAlpha(0.5f);
        }

        if (mImageView == greatButton) {
            rating = RATING_GREAT;
            greatText.setVisibility(View.VISIBLE);
            greatButton.setAlpha(1f);
        } else {
            greatText.setVisibility(View.INVISIBLE);
            greatButton.setAlpha(0.5f);
        }

        if (mImageView == excellentButton) {
            rating = RATING_EXCELLENT;
            excellentText.setVisibility(View.VISIBLE);
            excellentButton.setAlpha(1f);
        } else {
            excellentText.setVisibility(View.INVISIBLE);
            excellentButton.setAlpha(0.5f);
        }

        submitButton.setAlpha(1f);
    }

    /**
     * GONE removes the link from the layout, so the comment box takes its place.
     */
    public void showCommentInput() {
        this.commentInput.setVisibility(View.VISIBLE);
        this.moreDetails.setVisibility(View.GONE);
    }

    private void closeDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onClickSubmitButton() {
        // A comment with only whitespace becomes an empty string after trim.
        if (!rating.equalsIgnoreCase(NO_RATING)) {
            String comment = String.valueOf(commentInput.getText()).trim();

            // No network connection available
            if (!CommonUtils.isNetworkAvailable(getActivity())) {
                // No request is sent, so the button is made clickable again for a retry.
                CommonUtils.showNoNetworkConnectivityAlert(getActivity());
                submitButton.setClickable(true);
            } else {
                try {
                    orderService = OrderService.getInstance();
                    orderService.submitFeedback(getContext(), orderId, rating, comment, feedbackCallback);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);
                    submitButton.setClickable(true);
                }
            }
        } else {
            submitButton.setClickable(true);
        }
    }

    /**
     * Called by feedbackCallback after a 200 response, so it must be set before a submission can
     * complete.
     */
    public void setOnDialogListener(final OnSuccessFeedbackCallback aSuccessFeedbackCallback) {
        mSuccessFeedbackCallback = aSuccessFeedbackCallback;
    }

    private RetrofitCallBack<String> feedbackCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call call, Response response) {
            // On 200 the dialog closes before the listener runs. A non-200 with an error body
            // shows the service-off dialog and re-enables submit; a non-200 with no error body
            // changes nothing.
            if (response.code() == SUCCESS_CODE) {
                closeDialog();
                mSuccessFeedbackCallback.onSuccessFeedback(isShowRatingAppDialog);
            } else if (response.errorBody() != null) {
                CommonUtils.showServiceOffDialog(getActivity());
                submitButton.setClickable(true);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Network failures show the same service-off dialog and allow another try.
            LOG.e(TAG, "Error: ", t);
            CommonUtils.showServiceOffDialog(getActivity());
            submitButton.setClickable(true);
        }
    };

    /**
     * Implemented by the host; the flag is true only when the submitted rating was great or
     * excellent.
     */
    public interface OnSuccessFeedbackCallback {
        void onSuccessFeedback(boolean isShowRatingAppDialog);
    }

    /**
     * Sent with the feedback; it must be set before submit.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * experiencelevel carries the current rating code, which is "0" if the user never chose an
     * emoticon.
     */
    public void analyticFeedback() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.linkName", "Submit");
        map.put("talrino.og.traffic.pagename", "rate your visit");
        map.put("talrino.og.traffic.rateexperience", "1");
        map.put("talrino.og.traffic.experiencelevel", rating);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", map);
    }
}
