/*
 * Shows the result of a mobile check payment and lets the user get a receipt by email. The order
 * details, payment response and tip come from the fragment arguments. The layout is then switched
 * by loginUser: signed-in users see the receipt text with their stored address, their estimated
 * points and one home button, while guests see an email field, a submit button and a
 * create-account button. A guest's submit runs validateEmail, then sendEmailReceipt, then
 * sendEmailReceiptCallBack, and ends in onSendEmailSuccess, which updates the screen or shows a
 * dialog. When the view is built, the temporary gift and credit cards are dropped and one
 * analytics state is sent with the payment breakdown.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.facebook.login.widget.ProfilePictureView;
import com.google.gson.JsonSyntaxException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MobilePayConfirmationFragment extends OGBaseTabFragment implements View.OnClickListener {
    private TextView paymentCode, emailReceiptCopy, enterEmailErrorLine, enterEmailErrorMessage, estimatedPoints, homeButton, createAccountButton;
    private EditText enterEmail;
    private LinearLayout enterEmailLayout, estimatedPointsLayout, singleButtonLayout, buttonsLayout, guestExp;
    private ImageView enterEmailErrorIcon;
    private boolean loginUser;
    /**
     * Order details from the arguments. They give the check number and order id for the receipt
     * request, the estimated loyalty points, and the amounts used by analytics.
     */
    MobilePayOrderResponse mMobilePayOrderDetails;
    /**
     * Payment result from the arguments. It gives the transaction id shown as the code and the
     * payment-info list that analytics splits into credit and gift amounts.
     */
    private MPayOrderPaymentRes mMobilePayPaymentResponse;
    /**
     * Tip taken from the arguments; analytics adds its tip keys only when this is above zero.
     */
    private float mTipAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read at creation and again each time the view is built. setView, onSendEmailSuccess and
        // the create-account button all use this value.
        loginUser = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_confirmation, container, false);

        paymentCode = (TextView) view.findViewById(R.id.mobile_pay_confirmation_payment_code);
        emailReceiptCopy = (TextView) view.findViewById(R.id.mobile_pay_confirmation_email_receipt_copy);
        enterEmailLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_email_layout);
        enterEmail = (EditText) view.findViewById(R.id.mobile_pay_confirmation_email);
        enterEmailErrorIcon = (ImageView) view.findViewById(R.id.mobile_pay_confirmation_error_icon);
        enterEmailErrorLine = (TextView) view.findViewById(R.id.mobile_pay_confirmation_line);
        enterEmailErrorMessage = (TextView) view.findViewById(R.id.mobile_pay_confirmation_error_message);
        TextView submitButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_submit);
        estimatedPointsLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_estimated_points_layout);
        estimatedPoints = (TextView) view.findViewById(R.id.mobile_pay_confirmation_estimated_points);
        singleButtonLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_single_button_layout);
        TextView singleButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_single_button);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.mobile_pay_confirmation_buttons_layout);
        homeButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_home);
        createAccountButton = (TextView) view.findViewById(R.id.mobile_pay_confirmation_create_account);
        guestExp = (LinearLayout) view.findViewById((R.id.guestExp));


        // With no arguments the three payment fields keep their defaults, and
        // onAnalyticsStateCalled then sends nothing because of its null check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobilePayOrderDetails = (MobilePayOrderResponse) bundle.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
            mMobilePayPaymentResponse = (MPayOrderPaymentRes) bundle.getSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE");
            // Bundle.getFloat returns 0.0f when the key is absent, which counts as no tip.
            mTipAmount = bundle.getFloat("keys.PAYMENT_TIP_AMOUNT");
            // The transaction id is shown after a '#', so an id of 12345 appears as "#12345".
            paymentCode.setText("#" + mMobilePayPaymentResponse.getTransactionId());
        }

        singleButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        // Read again here so the button visibility and setView both use the login state at the
        // time the view is built.
        loginUser = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        if (!loginUser)
            createAccountButton.setVisibility(View.VISIBLE);
        else
            createAccountButton.setVisibility(View.GONE);

        // Must run after the findViewById calls above and after loginUser is refreshed, because it
        // only toggles views that are already bound.
        setView();
        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        // Sent each time the view is created, so building the view again sends the same state
        // again.
        onAnalyticsStateCalled();
        return view;
    }

    /**
     * Switches the layout between the signed-in and guest versions, based on the loginUser value
     * taken when the view is built.
     */
    private void setView() {
        if (loginUser) {
            String email = null;

            try {
                // The stored email is decrypted before it is shown; any crypto failure is only
                // logged and the email stays null.
                email = SimpleCrypto.getInstance().decrypt(getActivity(), "YOUR_ENCRYPTION_PASSWORD", PreferenceManager.USER_EMAIL.getStringValue(getActivity()));
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
                LOG.e(ProfilePictureView.TAG, "Error: ", e);
            } catch (InvalidKeyException e) {
                LOG.e(ProfilePictureView.TAG, "Error: ", e);
            }

            String emailCopy = getString(R.string.mobile_pay_copy_receipt, email);
            emailReceiptCopy.setText(emailCopy);
            guestExp.setVisibility(View.GONE);
            homeButton.setBackground(getResources().getDrawable(R.drawable.primary));
            // INVISIBLE hides these views but keeps their space in the layout, unlike the GONE
            // used for the other hidden sections.
            enterEmailLayout.setVisibility(View.INVISIBLE);
            enterEmailErrorLine.setVisibility(View.INVISIBLE);
            enterEmailErrorMessage.setVisibility(View.INVISIBLE);
            singleButtonLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
            estimatedPointsLayout.setVisibility(View.VISIBLE);
            try {
                // Appending "" turns the points number into text; if the order details or loyalty
                // data are missing, the exception is logged and the points view keeps its layout
                // text.
                String str = getString(R.string.mobile_pay_estimated_point, mMobilePayOrderDetails.getLoyalty().getEstimatedLoyaltyPoints() + "");
                estimatedPoints.setText(str);
            } catch (Exception e) {
                LOG.e(ProfilePictureView.TAG, "Error: " + e);
            }
        } else {

            emailReceiptCopy.setText(getResources().getString(R.string.mobile_pay_enter_email_confirmation));
            enterEmailLayout.setVisibility(View.VISIBLE);
            enterEmailErrorLine.setVisibility(View.VISIBLE);
            enterEmailErrorMessage.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
            estimatedPointsLayout.setVisibility(View.GONE);
            homeButton.setBackground(getResources().getDrawable(R.drawable.border_green));
            guestExp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Header and footer are set on every tab resume, not once at creation.
        setHeaderContent(true, getResources().getString(R.string.mobile_pay_payment_confirmation_text),
                false, true);
        hideFooterMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The single button of the signed-in layout and the home button of the guest layout
            // both clear the tab back to home.
            case R.id.mobile_pay_confirmation_single_button:
                navigateToHome();
                break;
            case R.id.mobile_pay_confirmation_home:
                navigateToHome();
                break;
            case R.id.mobile_pay_confirmation_submit:
                // validateEmail also updates the error line, message and icon. Only valid input
                // opens the progress dialog and sends the request, and both callback paths close
                // that dialog.
                if (validateEmail(enterEmail.getText().toString())) {
                    showLoadingProgressDialog(getActivity());
                    sendEmailReceipt(enterEmail.getText().toString());
                }
                break;
            case R.id.mobile_pay_confirmation_create_account:
                Bundle bundle = new Bundle();
                bundle.putBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT", true);
                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) instantiate(getActivity(), CreateAccountFragment.class.getName(), bundle));
                break;
            default:
                break;
        }
    }

    private void navigateToHome() {
        getTabFragmentManager().clearAllStackExceptHome();
    }

    private boolean validateEmail(String text) {
        if (!TextUtils.isEmpty(text.trim())) {
            if (ValidationUtils.validateEmail(text)) {
                enterEmailErrorLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                enterEmailErrorMessage.setVisibility(View.GONE);
                enterEmailErrorIcon.setVisibility(View.GONE);
                return true;
            } else {
                enterEmailErrorLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                enterEmailErrorMessage.setText(R.string.email_invalid_error_message);
                enterEmailErrorMessage.setVisibility(View.VISIBLE);
                enterEmailErrorIcon.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            enterEmailErrorLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            enterEmailErrorMessage.setText(R.string.email_empty_error_message);
            enterEmailErrorMessage.setVisibility(View.VISIBLE);
            enterEmailErrorIcon.setVisibility(View.VISIBLE);
            return false;
        }

    }

    /**
     * Network failures show the generic service dialog. Every HTTP response, including error
     * statuses, goes to onSendEmailSuccess after the dialog is closed.
     */
    private RetrofitCallBack<String> sendEmailReceiptCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            onSendEmailSuccess(response);
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            LOG.e(ProfilePictureView.TAG, "ON_FAILURE: " + t.getMessage());
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * The request body carries the entered address and the check number; the order id is passed
     * separately to the service call.
     */
    private void sendEmailReceipt(String emailId) {
        EmailTemplateReq emailTemplateReq = new EmailTemplateReq();
        emailTemplateReq.setEmailId(emailId);
        emailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        // If building or sending the request throws BaseException, no request goes out and the
        // error is only logged.
        try {
            CommonUtils.convertClassToJson(emailTemplateReq);
            PaymentService.getInstance().sendEmailReceipt(getActivity(), mMobilePayOrderDetails.getOrderId(), emailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException e) {
            LOG.e(ProfilePictureView.TAG, "Error: ", e);
        }
    }


    /**
     * Handles every HTTP response. On a 2xx status the body is parsed as JSON, and a body with an
     * "error" key is treated as a failure. On any other status the error body is logged and the
     * generic dialog is shown.
     */
    private void onSendEmailSuccess(Response<String> response) {
        JSONObject json = null;
        if (response.isSuccessful()) {
            LOG.d(ProfilePictureView.TAG, "Response: " + response.body());
            try {
                // The body is parsed as plain JSON first; decryption is tried only if that fails.
                json = new JSONObject(response.body());
            } catch (JSONException e) {
                LOG.e(ProfilePictureView.TAG, "Error: ", e);
                // The body may be encrypted; try again after decrypting it
                try {
                    json = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                } catch (Exception e2) {
                    LOG.e(ProfilePictureView.TAG, "Error: ", e2);
                    // If the decrypted body does not parse either, the method returns without any
                    // dialog.
                    return;
                }
            }


            try {
                LOG.d(ProfilePictureView.TAG, "Response: " + json.toString());
                // A successful HTTP status can still carry an error object. The server's message
                // is shown only when the parsed model has a non-null error.
                if (json.has("error")) {
                    dismissProgressDialog();
                    try {
                        ErrorModel errorModule = CommonUtils.convertJsonToClass(json.toString(), ErrorModel.class);
                        if (errorModule != null && errorModule.getError() != null) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModule.getError().getMessage());
                        }
                        return;
                    } catch (JsonSyntaxException e) {
                        LOG.e(ProfilePictureView.TAG, "Error: ", e);
                    }
                    return;
                } else {
                    // Signed-in: the receipt text is rewritten with the field's address and the
                    // guest section is hidden. Guest: the field is cleared so another address can
                    // be entered.
                    if (loginUser) {
                        emailReceiptCopy.setText(getResources().getString(R.string.mobile_pay_copy_receipt, enterEmail.getText().toString()));
                        guestExp.setVisibility(View.GONE);
                    } else {
                        enterEmail.setText("");
                    }
                }
            } catch (Exception e) {
                LOG.e(ProfilePictureView.TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } else {
            try {
                // Reading the error body can itself throw; that is logged and the dialog below is
                // still shown.
                LOG.e(ProfilePictureView.TAG, "Response: " + response.errorBody().string());
            } catch (Exception e) {
                LOG.e(ProfilePictureView.TAG, "Error: ", e);
            }
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void onAnalyticsStateCalled() {
        String orderType = "mobile pay";
        String creditCardType = null, isSplitPayment = getString(R.string.no), isStoredPayment = null, mobilePayType = "Payment code";
        double creditCardAmount = 0, giftCardAmount = 0;

        // Needs both argument objects; if either is missing, no analytics state is sent.
        if (mMobilePayOrderDetails != null && mMobilePayPaymentResponse != null) {
            int paymentInfoSize = mMobilePayPaymentResponse.getPaymentInfo().size();
            if (paymentInfoSize > 0) {
                for (int i = 0; i < mMobilePayPaymentResponse.getPaymentInfo().size(); i++) {
                    // The first entry sets the label to credit or gift, depending on whether its
                    // type contains "credit" in any case. A second entry replaces the label with
                    // the combined credit-and-gift text whatever its type. For example, [gift 10,
                    // credit 25] gives the combined label, giftCardAmount 10 and creditCardAmount
                    // 25.
                    if (i == 0) {
                        if (mMobilePayPaymentResponse.getPaymentInfo().get(0).getType().toLowerCase().contains("credit")) {
                            isStoredPayment = getString(R.string.anal_credit);
                        } else {
                            isStoredPayment = getString(R.string.anal_gift);
                        }

                    } else if (i == 1) {
                        isStoredPayment = getString(R.string.anal_credit) + " " + getString(R.string.and) + " " + getString(R.string.anal_gift);
                    }
                    // If there are several entries of one kind, the last one's amount and card
                    // type win.
                    if (mMobilePayPaymentResponse.getPaymentInfo().get(i).getType().toLowerCase().contains("credit")) {
                        creditCardType = mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getType();
                        creditCardAmount = mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getApprovedAmount();
                    } else {
                        giftCardAmount = mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getApprovedAmount();
                    }
                }

            }
            // The payment counts as split only when both amounts are above zero; [credit 25] alone
            // keeps the default "no" text.
            if (creditCardAmount > 0 && giftCardAmount > 0) {
                isSplitPayment = getString(R.string.yes);
            }
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("talrino.og.orderConfirmation.toGoPaymentType", isStoredPayment);
            paramsMap.put("talrino.og.orderConfirmation.orderType", orderType);
            paramsMap.put("talrino.og.orderConfirmation.totalamount", mMobilePayOrderDetails.getAmount());
            // Only the first coupon discount in the list is reported.
            if (mMobilePayOrderDetails.getCouponDiscount() != null && !mMobilePayOrderDetails.getCouponDiscount().isEmpty()) {
                paramsMap.put("talrino.og.orderConfirmation.CouponAmount", mMobilePayOrderDetails.getCouponDiscount().get(0));
            }
            paramsMap.put("talrino.og.orderConfirmation.salesTax", mMobilePayOrderDetails.getTax());

            if (mTipAmount > 0.0f) {
                paramsMap.put("talrino.og.orderConfirmation.isTipAdded", "1");
                paramsMap.put("talrino.og.orderConfirmation.tipAmount", mTipAmount);
            }

            paramsMap.put("talrino.og.payment.mobilePay", "1");
            paramsMap.put("talrino.og.orderConfirmation.purchase", "1");
            // The card type is sent, lowercased, only when it is known and the payment label
            // contains the text of R.string.credit.
            if (!TextUtils.isEmpty(isStoredPayment) && !TextUtils.isEmpty(creditCardType) && isStoredPayment.contains(getString(R.string.credit))) {
                paramsMap.put("talrino.og.orderConfirmation.creditCardType", creditCardType.toLowerCase());
            }
            paramsMap.put("talrino.og.orderConfirmation.restaurantid", mMobilePayOrderDetails.getRestaurantId());
            paramsMap.put("talrino.og.orderConfirmation.couponCode", mMobilePayOrderDetails.getCouponCode());
            paramsMap.put("talrino.og.orderConfirmation.orderID", mMobilePayOrderDetails.getOrderId());
            // The order id is reported under both the order id key and the to-go id key.
            paramsMap.put("talrino.og.orderConfirmation.togoID", mMobilePayOrderDetails.getOrderId());
            paramsMap.put("talrino.og.orderConfirmation.mobilePayType", mobilePayType);
            paramsMap.put("talrino.og.orderconfirmation.creditcardamount", creditCardAmount);
            paramsMap.put("talrino.og.orderconfirmation.giftcardamount", giftCardAmount);
            paramsMap.put("talrino.og.payment.splitpayment", isSplitPayment);
            paramsMap.put("talrino.og.payment.storedpayment", isStoredPayment);
            TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check|order confirmation", orderType, paramsMap);
        }
    }
}
