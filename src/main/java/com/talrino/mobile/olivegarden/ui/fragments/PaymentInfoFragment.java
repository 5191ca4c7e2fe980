package com.talrino.mobile.olivegarden.ui.fragments;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.InputCVVDialog;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment screen for an order. This part holds the tip entry watcher and the callback that creates
 * an order and then submits it.
 */
public class PaymentInfoFragment extends PaymentFragment
        implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener,
        ApiResponseListener, ViewPagerClickListener {

    public static final String LOGIN = "Login";
    public static final String PAYMENT = "PAYMENT";
    public static final String LONGTERM = "LONGTERM";
    public static final String ERROR = "error";
    public static final String PAYMENT_SETTINGS = "PAYMENT_SETTINGS";
    public static final String CARD_TYPE_CREDIT_CARD = "CREDIT";
    public static final String PAGE_SELECTION = "PAGESELECTION";
    public static final String CAPMAN_PICK_UP_DATE = "capmanPickupDate";
    public static final String CAPMAN_PICK_UP_TIME = "capmanPickupTime";
    /**
     * Holds the same string as ACCEPT_CLIENT_TYPE_MPAY; the two constants are separate, so
     * changing one does not change the other.
     */
    public static final String MPAY_NEW_CARD = "app-mobilepay-tokenize";
    public static final String MPAY_SAVED_CARD = "app-mpay-savedcard";
    private static final String TAG = PaymentInfoFragment.class.getSimpleName();
    private static final String PAY_REST = "PAY_REST";
    private static final String PAY_ONLINE = "PAY_ONLINE";
    private static final String BOTH = "BOTH";

    private static final String OTHER_EXCEPTION = "otherExceptions";
    private static final String MOBILEPAY = "MOBILEPAY";
    private static final String GIFT_CARD = "giftCard";
    private static final String ORD_800 = "OrderService-800";
    private String ENABLE_BACK_BUTTON = "enableBackButton";
    private String FROM_PAYMENT_FLOW = "FROMPAYMENTFLOW";
    private String ENG_NO_TIP = "No Tip";
    private String ES_NO_TIP = "Sin Propina";
    private static final int GC_CAPTCHA = 777;
    private static final int ADD_CC = 888;
    private static final int SAVED_CARD = 2;
    private static final int MOBILE_PAY = 3;

    private View oldView = null;
    private View beforeView;
    private View fragmentView;
    private SiteConfigModel siteConfigModel;
    private SiteConfigModel mSiteConfig;
    private UserProfileModel userProfileModel;
    private SessionTokenModel mSessionTokenModel;
    private RestaurantDetail restaurantDetail;
    private ConstraintLayout savedCardsContainer;
    private RelativeLayout payPalBtn, mGooglePayBtn;
    private RelativeLayout mBaggingFeeLayout;
    private LinearLayout llCouponTip;
    private LinearLayout llCoupon;
    private LinearLayout llGcAmt;
    private LinearLayout llPaymentTextDisplay;
    private LinearLayout fivePerLayout;
    private LinearLayout tenPerLayout;
    private LinearLayout fifteenPerLayout;
    private LinearLayout eightteenPerLayout;
    private LinearLayout twentyPerLayout;
    private LinearLayout mSendReceiptEmailLayout;
    private CreateOrders createOrders;
    private SubmitOrderModel submitOrderModel;
    private Bundle mBundle;
    private Calendar calendar;
    private CapManChangePickupTimeDialog changePickupTimeDialog;
    private InputCVVDialog inputCVVDialog;
    private CustomTextView cvvRequiredText;
    private PaymentModeView mPaymentModeView;
    private PaymentRecycleAdapter mPaymentAdapter;
    private RecyclerView mPaymentInfoListView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private LinearSnapHelper snapHelper;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private int width;
    private int height;

    private ImageView addCouponIcon;
    private ImageView imgCouponClose;
    private ImageView imgGcClose;
    private ImageView imgTipInfo;
    private ImageView mCancelImageView;
    private ImageView mEditImageView;
    private ImageView mReceiptEmailIdWrongWarning;
    private EditText edtTipAmount;
    private EditText mPaymentCodeEt;
    private EditText mSendReceiptEmailEditText;
    private View mTaxView;
    private TextView mPaymentCodeLabel;
    private TextView mReceiptEmailErrorMessage;
    private TextView mTvStaticTxt;
    private TextView tvAddCoupon;
    private TextView tvAddCouponLabel;
    private TextView tvAmountDisplayBtm;
    private TextView tvBagFeeAmount;
    private TextView tvCCUpdateAddress;
    private TextView tvCardDisplayBtm;
    private TextView tvCouponAmount;
    private TextView tvCouponCode;
    private TextView tvCustom;
    private TextView tvEightTeenPer;
    private TextView tvEightTeenPerValue;
    private TextView tvFifteenPer;
    private TextView tvFifteenPerValue;
    private TextView tvFivePer;
    private TextView tvFivePerValue;
    private TextView tvGcAmount;
    private TextView tvGcDetails;
    private TextView tvGcLimit;
    private TextView tvHeaderAmount;
    private TextView tvNoTip;
    private TextView tvPay;
    private TextView tvRemainingAmtMsg;
    private TextView tvSubTotalAmount;
    private TextView tvTaxAmount;
    private TextView tvTenPer;
    private TextView tvTenPerValue;
    private TextView tvTipAmount;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountText;
    private TextView tvTwentyPer;
    private TextView tvTwentyPerValue;

    private static final String ACCEPT_CLIENT_TYPE_TOGO = "togo-togo-tokenizecard";
    private static final String ACCEPT_CLIENT_TYPE_MPAY = "app-mobilepay-tokenize";
    private static final String CAP_600 = "CapacityService-600";
    private static final String CAP_601 = "CapacityService-601";
    private static final int CAPMAN_PICKER_REQ_CODE = 111;
    private boolean isLoginClick = false;
    private boolean isEnableFraudProtectForApp;
    private boolean mIsFraudProtectMpayEnforceRestaurantEnabled;
    private boolean giftCard = false;
    private boolean splitGiftCard = false;
    private boolean isPickupTimeUpdated;
    private boolean isTimeSelected;
    private boolean isUserLoggedin;
    private boolean showRestaurantPay = false;
    private boolean showPayOnline = false;
    private boolean showPayPal = false;
    private boolean showGooglePay = false;
    private boolean isCatering = false;

    private String value = "";
    private String checkPymtType;
    private String dfpSessionId;
    private String dynamicFPSessionId;
    private String mPaymentCode;
    private String mAppliedCouponCode = "";
    private String mCachedCapmanNextAvailableDate;
    private String mCachedCapmanNextAvailableTime;
    String dateToDisplay;
    String pickUpDateToPost;
    String pickupDate;
    String pickupTime;
    private long prepAndCookTime;
    private List<AvailableSlotsItem> unavailableSlots;
    private List<CreditCardSubmitModel> listCreditCard = new ArrayList<>();
    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();

    private float bagFeeAmount;
    private float mCheckTotalAmount;
    private float mSubTotalAmount;
    private float mTaxAmount;
    private float mTipAmount;
    private float mTipValue;
    private float mTotalDueAmount;
    private float mPayableAmountBySelectedGC;
    private float mCouponDiscountAmount = 0.0f;

    private int giftvalue = 0;
    private boolean isCapMan;
    private String loyalityPhNo = "";

    private String updateGiftCardValue;
    private boolean needToUpdateCreateOrder;
    private boolean showBothPay = false;

    private boolean isFromMobilePay;
    private boolean mIsAppPausedMpayFlow;

    private boolean isResetAdapter = false;
    private boolean isGiftCardDisable = false;
    private OrdersModel orderModel;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<>();
    private HashMap<String, String> mNewAddedSavedCardCVV = new HashMap<>();
    private PayPalAccountNonce payPalAccountNonce;
    private String mPayloadNonce;
    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;
    private String newlyAddedCardNumber;

    private int newlyAddedCardPosition = 0;
    private PaypalResponse paypalResponse;
    private PaymentsClient paymentsClient;
    private PaymentData mGooglePayPaymentData;
    private GooglePayResponse mGooglePaySdkResponse;
    private boolean mSmartPayPaymentInProgress = false;
    private String mNewCard = "New";
    private String mDefaultCard = "Default";
    private String mNoDefaultCard = "";

    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private PaypalRequest mSelectedPaypal;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private MPayPaidCardDetails mPaidCreditCardDetails;
    private MPayPaidCardDetails mPaidGiftCardDetails;
    private MPayPaidCardDetails mPaidGooglePayDetails;
    private MPayPaidCardDetails mPaidPaypalDetails;

    private boolean mIsGcInsufficientforPayment;
    private boolean mIsGcPaymentCompleted;
    private boolean mIsPartialPaymentCC;
    private boolean mIsSelectedGCFromPrev;
    private boolean mIsSplitPaymentCC;
    private boolean mIsSplitPaymentGP;
    private boolean mIsSplitPaymentPP;
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;



    private int pageSelected = 0;
    private String mCurrentTip = "";
    private int currentSection = -1;



    TextWatcher paymentCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };




    /**
     * Tip field watcher. It turns raw keystrokes into a formatted dollar amount, caps the tip,
     * stores it, and pushes it to updateTipAmount.
     */
    private TextWatcher tipValueTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence textGratuity, int start, int count, int after) {
            // If the field was empty before this edit, the field's tag is reset to false.
            if (textGratuity.length() == 0) {
                edtTipAmount.setTag(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence textGratuity, int start, int before, int count) {
            // Commas become dots before comparing, so text this watcher has just written (equal to
            // mCurrentTip) is skipped and not reformatted again. Empty text is left alone so the
            // field can be cleared.
            String resultantString = textGratuity.toString().replaceAll(",", ".");
            if (!resultantString.equals(mCurrentTip) && !"".equalsIgnoreCase(resultantString)) {
                // The listener is detached so the setText calls below do not re-enter this method.
                // It is re-attached on both branches.
                edtTipAmount.removeTextChangedListener(this);

                // Typed digits are read as cents and reformatted as a dollar amount
                String cleanString = resultantString.replaceAll("[£$,.]", "");
                // At most 8 digits are accepted. For example, "12345678" becomes 123456.78, and
                // "1234" becomes 12.34. Longer input, or input made only of symbols, restores the
                // previous tip text.
                if (cleanString != null && cleanString.length() > 0 && cleanString.length() < 9) {
                    double parsed = Double.parseDouble(cleanString);
                    double dollarTemp = parsed / 100;
                    String formatted = CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", dollarTemp));
                    mCurrentTip = formatted;
                    edtTipAmount.setText(mCurrentTip);
                    // The cursor is moved to the end so the next typed digit is appended and
                    // shifts the cents left.
                    edtTipAmount.setSelection(mCurrentTip.length());
                } else {
                    edtTipAmount.setText(mCurrentTip);
                }
                edtTipAmount.addTextChangedListener(this);

            }
        }

        @Override
        public void afterTextChanged(Editable textGratuity) {
            try {
                // Runs whenever the field has text. "$" and "," are stripped before parsing. Text
                // that still does not parse throws, and the exception is only logged at the catch
                // below.
                if (textGratuity.length() > 1 || !TextUtils.isEmpty(edtTipAmount.getText().toString())) {
                    float typedAmount = Float
                            .valueOf(edtTipAmount.getText().toString().replace("$", "").replace(",", ""));
                    // The tip is capped at 1000
                    if (typedAmount > 1000) {
                        // Rewriting the field here fires onTextChanged again, and "1000.00" is
                        // re-read as cents, which gives 1000.00.
                        edtTipAmount.setText(String.format(Locale.US, "%.2f", 1000.00f));
                        typedAmount = 1000;
                    }
                    updateTipAmount(typedAmount);
                    edtTipAmount.setSelection(edtTipAmount.getText().length());
                }
                // The raw field text, including the "$" and an empty string, is saved on every
                // change, not only valid amounts.
                PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), edtTipAmount.getText().toString());

                // An empty field skips the block above, so the tip is reset to zero here.
                if (textGratuity.length() == 0) {
                    updateTipAmount(0.0f);
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    };

    /**
     * Handles the create-order response. On success it copies the new order id into
     * submitOrderModel and chains straight into submitOrders.
     */
    private RetrofitCallBack<String> createOrderBeforeSubmitCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
            LOG.d(TAG, "ON_SUCCESS");
            // The raw response line is logged at error level on every call, including successful
            // ones.
            LOG.e(TAG, response.raw().toString());
            if (response.isSuccessful()) {
                LOG.d(TAG, "Response: " + response.body());
                JSONObject respJsonObject;
                try {
                    // The body is tried as plain JSON first. Only when that fails is it decrypted.
                    respJsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    // The body is not plain JSON, so it is decrypted first
                    try {
                        respJsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        LOG.e(TAG, "create response" + respJsonObject);
                    } catch (Exception e1) {
                        // If decryption also fails, this returns after showing the service-off
                        // dialog, without dismissing the progress dialog.
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e1);
                        return;
                    }
                }

                try {
                    // The "error" key is checked first, so a body that has both "error" and
                    // "orders" is treated as an error. A body with neither key leads to no further
                    // action.
                    if (respJsonObject.has(ERROR)) {
                        try {
                            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                    .convertJsonToClass(respJsonObject.toString(), ErrorModel.class);
                            // The progress dialog is dismissed before the error is handled, so any
                            // dialog raised by checkErrorResponseCreateOrder is not hidden behind
                            // it.
                            dismissProgressDialog();
                            checkErrorResponseCreateOrder(errorModel, respJsonObject);
                        } catch (JsonSyntaxException e) {
                            dismissProgressDialog();
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else if (respJsonObject.has("orders")) {
                        // The progress dialog stays up on this path, because submitOrders is the
                        // next network call and its own callback follows.
                        orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(respJsonObject.toString(), OrdersModel.class);
                        // The id returned by create must be set before submitting. Without it,
                        // submitOrderModel goes out with whatever order id it held before.
                        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
                        OrderService.getInstance().submitOrders(getContext(), submitOrderModel, createOrders, retrofitCallBackSubmitOrder);
                    }
                } catch (Exception e) {
                    // Any failure while mapping or submitting, such as a missing "orders" object,
                    // ends in the service-off dialog.
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }

            } else {
                // For a non-2xx response, the error body must be JSON and is passed on as a string
                // to showErrorCreate. A parse failure here is only logged, and no dialog is shown.
                try {
                    if (response.errorBody() != null) {
                        String responseString = response.errorBody().string();
                        LOG.e(TAG, "Response: " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        showErrorCreate(jsonObject.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                // Reached on every non-success path, whether or not the error body could be read.
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(retrofit2.Call<String> call, Throwable t) {
            // Network or conversion failure. The service-off dialog is shown before the progress
            // dialog is dismissed.
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
        }
    };
}
