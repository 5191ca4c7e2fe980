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
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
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

import android.util.Log;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.smartpay.googlepay.GooglePay;
import com.talrino.mobile.olivegarden.smartpay.googlepay.PaymentsUtil;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.ui.view.AutoAddTextWatcher;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import android.content.Intent;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.Gson;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.Repository;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import java.util.Date;
import android.view.ViewTreeObserver;
import com.talrino.mobile.olivegarden.ui.view.TalrinoEditTextDialog;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentInfoAdapter;
import java.util.Collections;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AccountModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ReferenceToken;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import java.text.SimpleDateFormat;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayGooglePayPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayPaypalPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayPaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenReponseModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalBillingInfo;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalMobilePayPayment;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalTransactionInfo;
import com.google.gson.GsonBuilder;
import android.content.DialogInterface;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayModel;
import android.app.Dialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayCouponReq;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentDataRequest;
import java.util.Optional;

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
                        // If decryption also fails, this dismisses the progress dialog and
                        // returns after showing the service-off dialog.
                        dismissProgressDialog();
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

	/**
	 * Handles the submit-order reply. Both success and error bodies are checked for an "error"
	 * key, not just the HTTP status.
	 */
	RetrofitCallBack<String> retrofitCallBackSubmitOrder = new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call,
				Response<String> response) {
			dismissProgressDialog();
			if (response.isSuccessful()) {
				JSONObject jsonObject;
				try {
					// Bodies are tried as plain JSON first; only if that fails are they decrypted
					// and parsed again. If both fail, the service-off dialog shows and nothing
					// else runs.
					jsonObject = new JSONObject(response.body());
				} catch (JSONException e) {
					LOG.e(TAG, "Error: ", e);
					try {
						jsonObject = new JSONObject(
								CommonUtils.decryptMessage(response.body(),
										getContext()));
					} catch (Exception ex) {
						CommonUtils.showServiceOffDialog(getContext());
						LOG.e(TAG, "Error: ", ex);
						return;
					}

				}

				if (jsonObject.has("error")) {
					// Set before the error handler runs, so the order is created again on the next
					// attempt.
					needToUpdateCreateOrder = true;
					submitOrderErrorResponseHandler(jsonObject.toString());
				} else if (jsonObject.has("orders")) {
					// The stored order id comes from the cached orderModel, not from this
					// response, so orderModel must already hold the created order.
					PreferenceManager.ORDER_ID.setStringValue(getActivity(),
							orderModel.getOrders().getOrderId());
					PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION
							.setStringValue(getActivity(), "keys.TRANSACTION_ORDER");
					// The confirmation screen opens before the session and order state below is
					// cleared.
					openOrderConfirmationScreen();
					if (isUserLoggedIn()) {
						OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
						OliveGardenApplication.getInstance().setActiveOrder(null);
						// Resets the stored order list timestamp to 0.
						PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), 0L);
					} else {
						// Guest checkout starts a fresh create-order model and drops the carside
						// pickup choice.
						OliveGardenApplication.getInstance().initializeCreateOrdersModel();
						PreferenceManager.IS_CARSIDE_CHECKED.setBooleanValue(getActivity(), false);
						OliveGardenApplication.getInstance().setCarSidePickupDetails(null, null);
					}

					//reset tip percentage to the default after the payment
					PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(),
							getString(R.string.fifteen_per));
					LOG.e(TAG+"resp",jsonObject.toString());
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(response.errorBody().string());
					if (jsonObject.has("error")) {
						needToUpdateCreateOrder = true;
						submitOrderErrorResponseHandler(jsonObject.toString());
					} else {

						// An error body without an "error" key, or one that cannot be parsed, gets
						// the generic service-off dialog.
						CommonUtils.showServiceOffDialog(getContext());
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					CommonUtils.showServiceOffDialog(getContext());
				}
			}
		}

		@Override
		public void onFailure(Call<String> call,
							  Throwable t) {
			dismissProgressDialog();
			LOG.e(TAG, "Error: ", t);
			CommonUtils.showServiceOffDialog(getContext());
		}
	};


	private RetrofitCallBack<String> applyCouponPayOnlineCallback = new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call,
				Response<String> response) {
			Log.d(TAG, "ON_SUCCESS");
			LOG.e(TAG, response.raw().toString());
			if (response.isSuccessful()) {
				LOG.d(TAG, "Response: " + response.body());
				JSONObject jsonObject = getJsonObjectFromResponse(PaymentInfoFragment.class, response);
				try {
					if (jsonObject.has("error")) {
						try {
							ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
							dismissProgressDialog();
							checkErrorResponseCreateOrder(errorModel, jsonObject);
						} catch (JsonSyntaxException e) {
							dismissProgressDialog();
							LOG.e(TAG, "Error: ", e);

						}
					} else if (jsonObject.has("orders")) {
						dismissProgressDialog();

						orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), OrdersModel.class);
						CommonUtils.checkLunchMenuAvailability(orderModel,
								restaurantDetail, getContext(), TAG);
						final OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
						// Copies the food and alcohol flags from the cached order by position.
						// This assumes the response lists items in the same order, with at least
						// as many items as the cache. Any exception here goes to the outer catch,
						// which shows the service-off dialog.
						for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
							orderModel.getOrders().getItems().get(i).setFoodItem(ordersModel.getOrders().getItems().get(i).isFoodItem());
							orderModel.getOrders().getItems().get(i).setAlcohol(ordersModel.getOrders().getItems().get(i).isAlcohol());
						}

						CacheUtils.setOrderDetailCache(getActivity(), orderModel);
						checkCoupon(orderModel);
						// abs() lets a discount stored with either sign count as applied. For
						// example, -5.00 applies the coupon, while 0 clears the coupon payload and
						// shows the not-applied dialog.
						if (Math.abs(orderModel.getOrders().getPricingSummary().getCouponDiscount()) > 0) {
							applyCouponDiscount(orderModel);
							couponSuccess();
						} else {
							resetCouponPayloadFromOrder();
							CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply),
									getString(R.string.cpn_not_apply_msg), getString(R.string.ok_button), "");
							couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
						}
						LOG.d(TAG,
								"Response: convertion"
										+ jsonObject.toString());
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getContext());
				}
			} else {
				try {

					// On non-success replies, parse failures are only logged. The progress dialog
					// is still dismissed after the try.
					if (response.errorBody() != null) {
						String error = response.errorBody().string();
						LOG.e(TAG, "Response: " + error);
						JSONObject jsonObject = new JSONObject(error);
						showErrorCreate(jsonObject.toString());
					} else {
						CommonUtils.showServiceOffDialog(getContext());
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);

				}
				dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			CommonUtils.showServiceOffDialog(getContext());
			dismissProgressDialog();
			LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
		}

	};

	private RetrofitCallBack<String> removeCouponPayOnlineCallback = new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call,
				Response<String> response) {
			LOG.d(TAG, "ON_SUCCESS");
			LOG.e(TAG, response.raw().toString());
			if (response.isSuccessful()) {
				LOG.d(TAG, "Response: " + response.body());

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response.body());
				} catch (JSONException e) {
					LOG.e(TAG, "Error: ", e);
					try {
						jsonObject = new JSONObject(
								CommonUtils.decryptMessage(response.body(),
										getContext()));
						// Only reached when the plain-JSON parse failed and decryption succeeded.
						LOG.e(TAG, "create response" + jsonObject);
					} catch (Exception ex) {
						CommonUtils.showServiceOffDialog(getContext());
						LOG.e(TAG, "Error: ", ex);
						return;
					}

				}
				try {
					if (jsonObject.has("error")) {
						try {
							dismissProgressDialog();
							showErrorCreate(jsonObject.toString());
						} catch (JsonSyntaxException e) {
							dismissProgressDialog();
							LOG.e(TAG, "Error: ", e);
						}
					} else if (jsonObject.has("orders")) {
						dismissProgressDialog();
						final OrdersModel orders = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), OrdersModel.class);
						CommonUtils.checkLunchMenuAvailability(orders,
								restaurantDetail, getContext(), TAG);
						final OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
						// Same position-based flag copy as for applying a coupon, with the same
						// ordering and length assumptions.
						for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
							orders.getOrders().getItems().get(i).setFoodItem(ordersModel.getOrders().getItems().get(i).isFoodItem());
							orders.getOrders().getItems().get(i).setAlcohol(ordersModel.getOrders().getItems().get(i).isAlcohol());
						}

						CacheUtils.setOrderDetailCache(getActivity(), orders);
						// The payments read the order's total from orderModel, as after applying a coupon.
						orderModel = orders;
						// Only the tax from the updated pricing summary is passed on to reset the
						// discount display.
						removeCouponDiscount(orders.getOrders().getPricingSummary().getTax());
						LOG.d(TAG,
								"Response: convertion"
										+ jsonObject.toString());
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getContext());
				}
			} else {
				try {
					JSONObject jsonObject;
					if (response.errorBody() != null) {

						String error = response.errorBody().string();
						LOG.e(TAG, "Response: " + error);
						jsonObject = new JSONObject(error);
						showErrorCreate(jsonObject.toString());
					} else {
						CommonUtils.showServiceOffDialog(getContext());

					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);

				}
				dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			CommonUtils.showServiceOffDialog(getContext());
			dismissProgressDialog();
			LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
		}

	};



	private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call,
							   Response<String> response) {
			// Returns early once the fragment is detached, because getActivity() would be null for
			// the preference calls below.
			if (!isAdded())
				return;

			if (response.isSuccessful() && response.body() != null) {
				JSONObject profileDataJson = getProfileJson(response.body());
				// The profile and cookie are stored only when the reply has a userId. Otherwise
				// the previously stored profile is used below.
				if (profileDataJson != null && profileDataJson.has("userId")) {
					saveCookie(getActivity(), response);
					PreferenceManager.USER_PROFILE.setStringValue(getActivity(), profileDataJson.toString());
				}
			}
			// Both success and failure rebuild userProfileModel from the stored preference, so the
			// card view always shows the last good profile.
			String str = PreferenceManager.USER_PROFILE
					.getStringValue(getActivity());
			userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(str,
					UserProfileModel.class);
			setUpdatedUserProfileToCardView();

			dismissProgressDialog();

			// Resumes the payment check only for the mobile-pay flow that was paused.
			if (isFromMobilePay && mIsAppPausedMpayFlow) {
				checkPaymentDetails();
			}
		}

		@Override
		public void onFailure(Call<String> call,
							  Throwable t) {
			if (!isAdded())
				return;

			dismissProgressDialog();
			String str = PreferenceManager.USER_PROFILE
					.getStringValue(getActivity());
			userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(str,
					UserProfileModel.class);
			setUpdatedUserProfileToCardView();
		}
	};

    /**
     * Reply handler. A body holding an "error" key leads to an error dialog. A body holding an
     * "orders" key leads to confirmation when no payment errors are listed. A body with neither
     * key only dismisses the progress dialog.
     */
    private RetrofitCallBack<String> mPayCardPaymentCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The reply can arrive after the fragment is detached. getString and getContext need
            // an attached fragment, so the callback stops here.
            if (!isAdded()) {
                return;
            }

            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            dismissProgressDialog();
            if (response.isSuccessful()) {
                // Cookies are stored only from successful responses.
                saveCookie(getActivity(), response);
                LOG.d(TAG, "Response: " + response.body());
                JSONObject jsonObject;
                try {
                    // The body is parsed as plain JSON first. If decryption also fails, the
                    // service-off dialog is shown and nothing else runs.
                    jsonObject = new JSONObject(response.body());
                    LOG.e(TAG, jsonObject.toString());
                } catch (JSONException je) {
                    LOG.e(TAG, "Error: ", je);
                    // The body is not plain JSON, so it is decrypted first
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        LOG.e(TAG, jsonObject.toString());
                    } catch (Exception e) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e);
                        return;
                    }
                }
                try {
                    if (jsonObject.has("error")) {
                        try {
                            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                    .convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                            // With no parsable error object the attempt still counts toward
                            // blocking, but only the generic message is shown.
                            if (errorModel != null && errorModel.getError() != null) {
                                // The failure is recorded against mPaymentCode before the blocked
                                // check, so this attempt itself can tip the code into the blocked
                                // state.
                                MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                    showDialogErrorChargeBack(mPaymentCode);
                                } else {
                                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                        showDialogErrorChargeBack(mPaymentCode);
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.lock_order_error))
                                            || getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                        // The lock-order case matches either a substring of the
                                        // message or the exact code, ignoring case. The first
                                        // matching branch wins.
                                        showErrorMessageForPaymentCode(errorModel);
                                    } else if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                        //Redirect to fraud modal
                                        navigateToFraudScenario();
                                    } else if ((errorModel.getError().getMessage()).contains(getString(R.string.different_card))) {
                                        showCreditCardValidationFailed();
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                        CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                                    } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                                    } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                        // The fraud-protect modal needs both the site setting and
                                        // the restaurant flag. siteConfigModel must be set before
                                        // a payment is sent.
                                        if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled) {
                                            CommonUtils.showServiceOffDialog(getActivity(),
                                                    getString(R.string.fraud_protect_modal), null);
                                        } else {
                                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                        }
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    }
                                }
                            } else {
                                MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                    showDialogErrorChargeBack(mPaymentCode);
                                } else {
                                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                }
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            LOG.e(TAG, "Error: ", jsonSyntaxException);
                            dismissProgressDialog();
                            mIsMobilePayCreditCardPayment = false;
                            mIsMobilePayGiftCardPayment = false;
                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    } else if (jsonObject.has("orders")) {
                        LOG.e(TAG, jsonObject.toString());
                        // getJSONObject throws if "orders" is missing or not an object, which
                        // lands in the outer catch.
                        JSONObject object = jsonObject.getJSONObject("orders");
                        if (object != null) {
                            MPayOrderPaymentRes mPayResponse = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                    .convertJsonToClass(object.toString(), MPayOrderPaymentRes.class);
                            // A null or empty payment error list means the payment went through.
                            if (mPayResponse.getPaymentErrorsInfo() == null || mPayResponse.getPaymentErrorsInfo().isEmpty()) {
                                //Send email Receipt
                                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
                                    String email = null;
                                    try {
                                        email = SimpleCrypto.getInstance(). decrypt(getActivity(), "CRYPTO_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(getActivity()));
                                    } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                    } catch (InvalidKeyException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                    }
                                    sendEmailReceipt(email);
                                } else {
                                    sendEmailReceipt(mSendReceiptEmailEditText.getText().toString());
                                }

                                // Branch order matters: each gift card combination is tested
                                // before the gift card alone. In a combination the gift card is
                                // charged only mPayableAmountBySelectedGC, and the other tender is
                                // left without an amount. A gift card alone covers
                                // mTotalDueAmount.
                                if (mIsMobilePayGiftCardPayment && mIsMobilePayCreditCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    // Remaining balance after this order, e.g. balance 25.00 with
                                    // 18.50 paid by gift card leaves 6.50.
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mPayableAmountBySelectedGC);

                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());
                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayPaypalPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mPayableAmountBySelectedGC);

                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    // payPalAccountNonce must already hold the PayPal account on
                                    // every PayPal path.
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayGooglePayPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mPayableAmountBySelectedGC);

                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);
                                } else if (mIsMobilePayGiftCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mTotalDueAmount);
                                    // Gift card alone pays the whole due, e.g. balance 50.00 with
                                    // 40.00 due leaves 10.00.
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mTotalDueAmount);
                                } else if (mIsMobilePayPaypalPayment) {
                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                    mPaidPaypalDetails.setAmount(mTotalDueAmount);
                                } else if (mIsMobilePayGooglePayPayment) {
                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);
                                    mPaidGooglePayDetails.setAmount(mTotalDueAmount);
                                } else {
                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());
                                }

                                // All four flags are cleared only on this path. The error paths
                                // below clear just the credit card and gift card flags.
                                navigateToOrderConfirmationScreen(mPayResponse);
                                mIsMobilePayCreditCardPayment = false;
                                mIsMobilePayGiftCardPayment = false;
                                mIsMobilePayPaypalPayment = false;
                                mIsMobilePayGooglePayPayment = false;
                            } else {
                                // The order came back but with payment errors, so the confirmation
                                // is not shown and the flags are kept.
                                CommonUtils.showServiceOffDialog(getActivity(),
                                        getString(R.string.mpay_error_modal), null);

                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches any parse or null-field failure while handling a successful
                    // response.
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    mIsMobilePayCreditCardPayment = false;
                    mIsMobilePayGiftCardPayment = false;
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                }

            } else {
                try {
                    // The error body can be read only once, so it is kept in a local string. A
                    // null body throws and is caught below.
                    String jsonResponse = response.errorBody().string();
                    LOG.e(TAG, "Response: " + jsonResponse);
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A non-2xx body without an "error" key shows no dialog, only the progress
                    // dismissal below.
                    if (jsonObject.has("error")) {
                        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        // Unlike the successful-response path, this path requires a non-empty
                        // message before matching on it.
                        if (errorModel != null && errorModel.getError() != null
                                && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                showDialogErrorChargeBack(mPaymentCode);
                            } else if (errorModel.getError().getMessage().contains(getString(R.string.lock_order_error))
                                    || getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                showErrorMessageForPaymentCode(errorModel);
                            } else if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                //Redirect to fraud modal
                                navigateToFraudScenario();
                            } else if ((errorModel.getError().getMessage()).contains(getString(R.string.different_card))) {
                                showCreditCardValidationFailed();
                            } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                            } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                            } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled) {
                                    CommonUtils.showServiceOffDialog(getActivity(),
                                            getString(R.string.fraud_protect_modal), null);
                                } else {
                                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                }
                            } else {
                                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                }
                // Runs for every unsuccessful response, whether or not parsing succeeded.
                dismissProgressDialog();
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable error) {
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            // A transport failure counts as a failed attempt against the payment code just like a
            // server error.
            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                showDialogErrorChargeBack(mPaymentCode);
            } else {
                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                // Flags are cleared only when the code is not blocked.
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }
    };

	/**
	 * Loads the mobile-pay order details. On every path the paused-flow flag is cleared and the
	 * progress dialog dismissed, at the end or before the null-JSON early return.
	 */
	private RetrofitCallBack<String> getPaymentDetailsCallBack = new RetrofitCallBack<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			LOG.d(TAG, "ON_SUCCESS");

			if (response.isSuccessful()) {
				saveCookie(getActivity(), response);

				JSONObject jsonObject = getJsonObjectFromResponse(
						PaymentInfoFragment.class, response);

				if (jsonObject == null) {
					showInvalidPaymentCode();
					CommonUtils.showServiceOffDialog(getActivity());
					mIsAppPausedMpayFlow = false;
					dismissProgressDialog();
					return;
				}

				try {
					if (jsonObject.has(getString(R.string.error))) {
						// In the resumed (paused) flow an error closes this screen by popping the
						// tab. Otherwise the screen stays open and is marked as having an invalid
						// payment code.
						if (mIsAppPausedMpayFlow) {
							ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
									.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
							String mErrorMessage = errorModel.getError().getMessage();
							if (TextUtils.isEmpty(mErrorMessage)) {
								CommonUtils.showServiceOffDialog(getContext());
							} else {
								CommonUtils.showServiceOffDialog(getActivity(), mErrorMessage);
							}
							getTabFragmentManager().popFragmentInCurrentTab();
						} else {
							CommonUtils.showServiceOffDialog(getContext());
							showInvalidPaymentCode();
						}
					} else if (jsonObject.has(getString(R.string.subTotal))) {
						MobilePayOrderResponse data =
								CommonUtils.convertJsonToClass(getContext(), jsonObject.toString(), MobilePayOrderResponse.class);
						if (data != null) {
							mMobilePayOrderDetails = data;
							showValidPaymentCode();
							// An order locked for fraud suspicion is not displayed. Confirming the
							// dialog resets the home tab and opens the mobile-pay landing screen.
							if (data.isCheckLockedForFraudSuspicion()) {
								CommonUtils.showServiceOffDialog(
										getActivity(),
										getString(R.string.mobile_pay_charge_back_error_message),
										null,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												getTabFragmentManager().
														clearStackInTabAndSelect(OGTabId.HOME);
												getTabFragmentManager().
														addFragmentInCurrentTab((MobilePayLandingScreenFragment)
																Fragment.instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName()));
											}
										}
								);
							} else {
								showValidPaymentCode();
								// A resumed flow only revalidates the order and does not rebuild
								// the detail views.
								if (!mIsAppPausedMpayFlow) {
									displayMobilePayDetails();
								}
							}
						} else {
							showInvalidPaymentCode();
							dismissProgressDialog();
							CommonUtils.showServiceOffDialog(getContext());
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
				}
			} else if (response.code() == 400) {
				dismissProgressDialog();
				try {
					if (mIsAppPausedMpayFlow) {
						String error = response.errorBody().string();
						com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Response: " + error);
						ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
						String mErrorMessage = errorModel.getError().getMessage();
						if (TextUtils.isEmpty(mErrorMessage)) {
							CommonUtils.showServiceOffDialog(getContext());
						} else {
							CommonUtils.showServiceOffDialog(getActivity(), mErrorMessage);
						}
						getTabFragmentManager().popFragmentInCurrentTab();
					} else {
						CommonUtils.showServiceOffDialog(getContext());
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					CommonUtils.showServiceOffDialog(getContext());
				}
			} else {
				CommonUtils.showServiceOffDialog(getActivity());
			}
			// Clearing the flag here means the next details response is handled as a fresh load.
			mIsAppPausedMpayFlow = false;
			dismissProgressDialog();
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			showInvalidPaymentCode();
			CommonUtils.showServiceFailureAlert(getContext());
			dismissProgressDialog();
			mIsAppPausedMpayFlow = false;
		}
	};

	private RetrofitCallBack<String> sendEmailReceiptCallBack = new RetrofitCallBack<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			onSendEmailSuccess(response);
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			LOG.e(TAG, "Error: ", t.getMessage());
		}
	};

	/**
	 * Applies or removes a coupon. The returned order replaces the cached details either way.
	 */
	private RetrofitCallBack<String> mobilePayApplyCouponCallBack = new RetrofitCallBack<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			Log.d(TAG, "CouponResponse:" + response);
			if (response.isSuccessful()) {
				JSONObject responseJson = getJsonObjectFromResponse(PaymentInfoFragment.class, response);
				if (responseJson == null) {
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getActivity());
					return;
				}
				try {
					if (responseJson.has("error")) {
						ErrorModel errorModel = CommonUtils.convertJsonToClass(getContext(), responseJson.toString(), ErrorModel.class);
						if (errorModel != null && errorModel.getError() != null) {
							String errorMessage = errorModel.getError().getMessage();
							CommonUtils.showServiceOffDialog(getActivity(), errorMessage);
						}
					} else if (responseJson.has("subTotal")) {
						Log.d(TAG, "Remove Coupon Response: " + responseJson.toString());
						MobilePayOrderResponse data =
								CommonUtils.convertJsonToClass(getContext(), responseJson.toString(), MobilePayOrderResponse.class);
						if (data != null) {
							mMobilePayOrderDetails = data;
							// A non-empty coupon discount means a coupon is active. The server's
							// first coupon code is adopted as the applied one. An empty or missing
							// discount is treated as a removal.
							if (mAppliedCouponCode != null && data != null
									&& data.getCouponDiscount() != null && !data.getCouponDiscount().isEmpty()){
								if(!mAppliedCouponCode.equals(data.getCouponCode().get(0))){
									mAppliedCouponCode = data.getCouponCode().get(0);
								}
								displayMobilePayDetails();
							} else {
								displayMobilePayDetailsAfterCouponRemove();
							}
						} else {
							dismissProgressDialog();
							CommonUtils.showServiceOffDialog(getContext());
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
				}

			} else if (response.code() == 400) {
				try {
					String error = response.errorBody().string();
					ErrorModel errorModel = CommonUtils.convertJsonToClass(getContext(), error, ErrorModel.class);
					// For "couponExceptions", an empty message shows the generic not-applicable
					// text. Any other message shows the dedicated coupon dialog instead. Every
					// other error code reports an invalid coupon.
					if (errorModel.getError().getCode().equalsIgnoreCase("couponExceptions")) {
						Log.d(TAG, "Coupon error message: " + errorModel.getError().getMessage());
						if (errorModel.getError().getMessage().equalsIgnoreCase("")) {
							MobilePayUtils.showAlertDialog(null, getString(R.string.message_coupon_not_applicable));
						} else {
							MobilePayUtils.showAlertDialog(getString(R.string.cpn_not_apply), getString(R.string.coupon_not_applicable_dialog));
						}
					} else {
						CommonUtils.showServiceOffDialog(getActivity(), getResources().getString(R.string.invalid_coupon_mobile_pay_msg));
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getContext());
				}
			} else {
				dismissProgressDialog();
				CommonUtils.showServiceOffDialog(getContext());
			}
			// Reached after every response branch, so the progress dialog never outlives a
			// response.
			dismissProgressDialog();
		}

		@Override
		public void onFailure(Call<String> call, Throwable t) {
			LOG.d(TAG, "ON_FAILURE", t);
			CommonUtils.showServiceFailureAlert(getContext());
			dismissProgressDialog();
		}
	};

	public boolean isResetAdapter() {
		return isResetAdapter;
	}

	public void setResetAdapter(boolean resetAdapter) {
		isResetAdapter = resetAdapter;
	}

	public boolean isGiftCardDisable() {
		return isGiftCardDisable;
	}

	public void setGiftCardDisable(boolean giftCardDisable) {
		isGiftCardDisable = giftCardDisable;
	}

	public String getUpdateGiftCardValue() {
		return updateGiftCardValue;
	}

	public void setUpdateGiftCardValue(String updateGiftCardValue) {
		this.updateGiftCardValue = updateGiftCardValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.fragment_payment_info, container, false);
		isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;
		mBundle = getArguments();
		if (mBundle != null) {
			loyalityPhNo = mBundle.getString("loyaltyPhoneNumber");
			isFromMobilePay = mBundle.getBoolean("keys.KEY_IS_MOBILE_PAY");
			Log.d(TAG, "isFromMobilePay: " + isFromMobilePay);
			// Mobile pay inflates its own views before initView. The regular flow builds the
			// create-order model after initView.
			if (isFromMobilePay) {
				mIsFraudProtectMpayEnforceRestaurantEnabled = mBundle.getBoolean("fraudProtectMpayEnforceRestaurantEnabled");
				initMobilePayViews(inflater, container);
				initView();
			} else {
				initView();
				getCreateOrderModel();
			}

		}

		// A stored "No Tip" in English or Spanish maps to the localized no-tip label. With no
		// stored value the tip defaults to ten percent.
		if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
			if (PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()).equalsIgnoreCase(ENG_NO_TIP) ||
					PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()).equalsIgnoreCase(ES_NO_TIP)) {
				value = getActivity().getString(R.string.notip);
			} else {
				value = PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext());
			}
		} else {
			value = getActivity().getString(R.string.ten_per);
		}

		// Mobile pay always starts at twenty percent and writes that back to the tip preference.
		// This overrides whatever was read above.
		if (isFromMobilePay) {
			value = getString(R.string.twenty_per);
			PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), getString(R.string.twenty_per));
		}

		getTipPercentage(value);

		edtTipAmount.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The tip watcher is attached only while the field has focus, so text set while it is
		// unfocused never reaches it. Focusing an empty field resets the tip to 0.
		edtTipAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edtTipAmount.setCursorVisible(true);
					edtTipAmount.addTextChangedListener(tipValueTextWatcher);
					if (edtTipAmount.getText().toString().length() == 0) {
						updateTipAmount(0f);
					}
				} else {
					edtTipAmount.removeTextChangedListener(tipValueTextWatcher);
					hideKeyboard(v);
					edtTipAmount.setCursorVisible(false);

				}
			}
		});

		edtTipAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Enter drops focus, which also detaches the watcher, and the event is
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					edtTipAmount.clearFocus();
					hideSoftKeyboard();
					return true;
				}
				return false;
			}

		});

		mSiteConfig = CommonUtils.getSiteConfig(getActivity());
		restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
				.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
		LOG.e(TAG + "site", mSiteConfig.getCateringPickupPaymentMethod() + " " + mSiteConfig.getTogoPickupPaymentMethod());
		if (restaurantDetail != null)
			LOG.e(TAG + "rest", restaurantDetail.getId() + " " + restaurantDetail.getCateringPickupPaymentMethod() + " " + restaurantDetail.getTogoPickupPaymentMethod() +
					" " + restaurantDetail.isLoyaltyEnabled());

		// Restaurants without loyalty get the plain coupon label. Their loyalty phone number is
		// cleared so it is not sent.
		if (restaurantDetail != null && restaurantDetail.isLoyaltyEnabled()) {
			tvAddCoupon.setText(getString(R.string.add_cpn_reward));
		} else {
			loyalityPhNo = "";
			tvAddCoupon.setText(getString(R.string.add_cpn));
		}

		if (!isFromMobilePay) {
			checkButtonPaymentVisibility();
		}

		// For mobile pay, the restaurant passed in the arguments replaces the one read from
		// preferences. All later Google Pay checks use this restaurant.
		if (isFromMobilePay) {
			restaurantDetail = (RestaurantDetail) mBundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
			if (mSiteConfig != null) {
				// PayPal is hidden for location number "OGC" whatever the site flag says.
				showPayPal = !restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC") ? mSiteConfig.isPaypalAppMobilePayEnabled() : false;
				showGooglePay = mSiteConfig.ismPayAppGooglePay();
			}
			initializeMobilePayModels();
			displayMobilePayDetails();
		}
		setPaymentCardsView();

		// Initialize Google Pay.
		initGooglePay();

		return fragmentView;
	}

	/*
	 * Checks whether Google Pay is available and updates the payment views accordingly
	 */
	private void initGooglePay() {
		// Check Google Pay availability
		paymentsClient = PaymentsUtil.createPaymentsClient(requireActivity());
		// The completion listener is scoped to the activity. It still checks isAdded because the
		// fragment can be detached before the task finishes.
		GooglePay.getInstance().possiblyShowGooglePayButton(paymentsClient).addOnCompleteListener(requireActivity(), new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				if (getActivity() != null && isAdded()){
					if (task.isSuccessful()) {
						setGooglePayAvailable(task.getResult());
					} else {
						setGooglePayAvailable(false);
					}
				}
			}
		});
	}

	/*
	 * Sets Google Pay button availability
	 */
	private void setGooglePayAvailable(boolean isReadyToPay) {

		// The Google Pay button needs a device that is ready to pay and the showGooglePay flag. It
		// also needs the restaurant flag matching the flow.
		if (isReadyToPay && showGooglePay) {
			if (isFromMobilePay && restaurantDetail.ismPayAppGooglePay()) {
				if (mPaymentModeView == null) {
					setPaymentModeView();
				}
				mPaymentModeView.enableGooglePayButton();

			} else if (!isFromMobilePay && restaurantDetail.isAppGooglePay()) {
				// The regular flow also limits Google Pay by pickup date. The threshold is 0 days
				// when no site config model is set. The payment mode view is created lazily before
				// enabling the button.
				if (GooglePay.getInstance().isGPayAllowedForThisDay(createOrders.getPickupDate(), siteConfigModel == null ? 0 : siteConfigModel.getGooglePayThresholdDays())) {
					if (mPaymentModeView == null) {
						setPaymentModeView();
					}
					mPaymentModeView.enableGooglePayButton();
				}
			}
		} else {
			// Without Google Pay the static text is hidden. This includes a device that is ready
			// when the restaurant flag or date check fails in the branches above.
			mTvStaticTxt.setVisibility(View.GONE);
		}

		// Guests always get the no-default-card selection at index 0, whatever the Google Pay
		// outcome.
		if (!isUserLoggedin) {
			setDefault(mNoDefaultCard, 0);
		}
	}


    /**
     * Requires mBundle to be set. The order and order-detail caches are read through the hosting
     * activity.
     */
    private void initializeMobilePayModels() {
        mMobilePayOrderDetails = (MobilePayOrderResponse) mBundle.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
        createOrders = CacheUtils.getOrderCache(getActivity());
        orderModel = CacheUtils.getOrderDetailCache(getActivity());
    }


    /**
     * Swaps the contents of ll_payment_info for the mobile-pay layout. The inflated view is not
     * attached at inflate time, so the findViewById lookups below only succeed after addView.
     */
    private void initMobilePayViews(LayoutInflater inflater, ViewGroup container) {
        final View mobilePaymentInfoLayout = inflater.inflate(
                R.layout.fragment_mobilepay_payment_info, container, false);
        LinearLayout rootLayout = fragmentView.findViewById(R.id.ll_payment_info);
        rootLayout.removeAllViews();
        rootLayout.addView(mobilePaymentInfoLayout);
        mPaymentCodeEt = fragmentView.findViewById(R.id.payment_code_txt);
        mPaymentCodeEt.setEnabled(false);
        mEditImageView = fragmentView.findViewById(R.id.img_payment_code_edit);
        mCancelImageView = fragmentView.findViewById(R.id.img_payment_code_cancel);
        mPaymentInfoListView = fragmentView.findViewById(R.id.payment_info_recycler);
        mPaymentCodeLabel = (CustomTextView) fragmentView.findViewById(R.id.tv_payment_code_label);
        mSendReceiptEmailLayout = fragmentView.findViewById(R.id.send_receipt_email);
        mSendReceiptEmailEditText = fragmentView
                .findViewById(R.id.et_emailid);
        mReceiptEmailErrorMessage = fragmentView.findViewById(R.id.email_inline_error);
        mReceiptEmailIdWrongWarning = fragmentView
                .findViewById(R.id.email_empty_warning);
        // The receipt email field is offered only to guests, because logged-in users stay hidden
        // from it.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
            mSendReceiptEmailLayout.setVisibility(View.GONE);
        } else {
            mSendReceiptEmailLayout.setVisibility(View.VISIBLE);
        }
        mPaymentCode = mBundle.getString("keys.PAYMENT_CODE");
        mPaymentCodeEt.setText(mPaymentCode);
        // The payment code field stays disabled until the edit icon is tapped. Tapping it enables
        // the field, swaps edit for cancel, puts the cursor at the end and opens the keyboard.
        mEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentCodeEt.setEnabled(true);
                mEditImageView.setVisibility(View.GONE);
                mCancelImageView.setVisibility(View.VISIBLE);
                mPaymentCodeEt.setFocusableInTouchMode(true);
                mPaymentCodeEt.setFocusable(true);
                mPaymentCodeEt.requestFocus();
                mPaymentCodeEt.setSelection(mPaymentCodeEt.getText().length());
                showKeyboard(mPaymentCodeEt);
            }
        });

        // Cancel only clears the text. It leaves the field enabled and the cancel icon visible.
        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentCodeEt.setText("");
            }
        });
        setPaymentCodeAutoDash();
        setImeActionDone();
        showReceiptEmailErrorMessage(false, "");
    }


    /**
     * Dashes are inserted at the listed positions, every third index up to 27.
     * paymentCodeTextWatcher is passed as the delegate.
     */
    private void setPaymentCodeAutoDash() {
        // use AutoAddTextWatcher to add dash automatically
        mPaymentCodeEt.addTextChangedListener(new AutoAddTextWatcher(mPaymentCodeEt,
                "-", paymentCodeTextWatcher, new int[]{3, 6, 9, 12, 15, 18, 21, 24, 27}));
    }

    private void displayMobilePayDetails() {
        Log.d(TAG, "displayMobilePayDetails");
        if (mMobilePayOrderDetails != null) {
            mSubTotalAmount = mMobilePayOrderDetails.getSubTotal();
            mTaxAmount = mMobilePayOrderDetails.getTax();

            // Coupon codes are checked for null, but the discount list is then read directly. When
            // codes are present the discount list must be non-null too.
            if(mMobilePayOrderDetails.getCouponCode() != null && mMobilePayOrderDetails.getCouponCode().size()>0) {
                   Log.d(TAG, "CouponDiscount().size(): " + mMobilePayOrderDetails.getCouponDiscount().size());

                    // Discounts are summed from zero on each call, so redisplaying the same
                    // details gives the same total. For example, discounts [2.00, 3.50] give
                    // 5.50.
                    mCouponDiscountAmount = 0.0f;
                    for(int i=0;i<mMobilePayOrderDetails.getCouponDiscount().size();i++){
                        mCouponDiscountAmount += mMobilePayOrderDetails.getCouponDiscount().get(i);
                        Log.d(TAG, "mCouponDiscountAmount: " + mCouponDiscountAmount);
                    }

                    // Each pass overwrites mAppliedCouponCode, so only the last code reaches
                    // addCouponDiscount.
                    for (int i = 0; i < mMobilePayOrderDetails.getCouponCode().size(); i++) {
                        mAppliedCouponCode = mMobilePayOrderDetails.getCouponCode().get(i);
                        Log.d(TAG, "mAppliedCouponCode: " + mAppliedCouponCode);
                    }
                    // Add Coupon Discount
                    addCouponDiscount(mAppliedCouponCode, mCouponDiscountAmount, mTaxAmount);

            }else {
                Log.d(TAG, "getCouponDiscount is null or zero count");
                // Remove Coupon card if coupon is not applied
                removeCouponApplied();
            }

        } else {
            Log.d(TAG, "mMobilePayOrderDetails != null");
        }
        setLayOutPartialPayment();
        updateAmount();
        updatingTipValue(value);
    }

    /**
     * Dereferences mMobilePayOrderDetails without a null check. Total due is balance plus tip:
     * balance 42.50 and tip 7.50 give 50.00. Locale.US keeps '.' as the decimal separator whatever
     * the device locale.
     */
    private void updateAmount() {
        mCheckTotalAmount = mMobilePayOrderDetails.getBalance();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTotalDueAmount)));
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTaxAmount)));
        tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mSubTotalAmount)));
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTipAmount)));
    }

    /**
     * The discount is zeroed first so the refreshed amounts no longer carry the removed coupon.
     */
    private void displayMobilePayDetailsAfterCouponRemove() {
        mCouponDiscountAmount = 0.0f;
        if (mMobilePayOrderDetails != null) {
            mSubTotalAmount = mMobilePayOrderDetails.getSubTotal();
            mTaxAmount = mMobilePayOrderDetails.getTax();
            removeCouponApplied();
        } else {
            Log.d(TAG, "mMobilePayOrderDetails != null");
        }
        updateAmount();
        updatingTipValue(value);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spanish labels get a smaller text size of 9 sp on tvCustom.
        if (getActivity() != null && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .getCurrentLanguage(getActivity()) == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH) {
            tvCustom.setTextSize(9.0f);
        }

        siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);

        // Fraud protection starts only when the site settings parse and either app or mobile-pay
        // protection is on. The session token is requested only when RSA is disabled. A
        // BaseException is logged, and the screen setup continues.
        if (siteConfigModel != null && (siteConfigModel.isFraudProtectAppEnabled() || siteConfigModel.isFraudProtectMpayAppEnabled())) {
            try {
                DynamicsFP.send("P");
                dynamicFPSessionId = DynamicsFP.getSessionId();
                if (!siteConfigModel.isAppRsaEnabled()) {
                    getSessionToken();
                }
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }

        if (isFromMobilePay) {
            mTvStaticTxt.setVisibility(View.GONE);
        } else {
            String warningMessage;
            // A non-zero threshold is shown as days + 1, so a threshold of 2 reads as 3. A zero
            // threshold, or missing site settings, uses the same-day message.
            if (siteConfigModel != null && siteConfigModel.getGooglePayThresholdDays() != 0) {
                warningMessage = String.format(getResources().getString(R.string.gPay_threshold_limit_exceed), siteConfigModel.getGooglePayThresholdDays() + 1);
            } else {
                warningMessage = getResources().getString(R.string.gPay_threshold_limit_exceed_sameday);
            }
            mTvStaticTxt.setText(warningMessage);
        }
    }

    /**
     * Creates mPaymentModeView on first use. Google Pay wins when it is visible and the token is
     * empty or equals the "Default" marker. Any other non-empty token selects the card at
     * position. With no token and no Google Pay, Pay stays disabled.
     */
    private void setDefault(String defaultCCToken, int position) {
        if(mPaymentModeView == null) {
            setPaymentModeView();
        }
        if (mPaymentModeView.ismGPayVisible() && (TextUtils.isEmpty(defaultCCToken) || defaultCCToken.equals(mDefaultCard))){
            mPaymentModeView.selectGooglePay();
        } else if (!TextUtils.isEmpty(defaultCCToken)) {
            onClick(position, true);
        } else {
            disableButton(tvPay);
        }
    }

    /**
     * Keeps only the card-number tail. A number without '-' or ' ' is cut at index 12, and a
     * separated one at 15 to skip three separators. "1234567890123456" and "1234-5678-9012-3456"
     * both yield "3456". Shorter numbers make substring throw.
     */
    private void setTextNoteGC(String gcnumber) {
        if (!(gcnumber.contains("-") || gcnumber.contains(" "))) {
            if (isFromMobilePay) {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_mobilepay, gcnumber.substring(12, gcnumber.length())));
            } else {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_togo, gcnumber.substring(12, gcnumber.length())));
            }
        } else {
            if (isFromMobilePay) {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_mobilepay, gcnumber.substring(15, gcnumber.length())));
            } else {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_togo, gcnumber.substring(15, gcnumber.length())));
            }
        }
    }

    /**
     * currentSection records the last action: 1 is a gift card selected, 2 is a card deselected, 3
     * is a credit card selected. Any exception ends the method in the outer catch, leaving views
     * as they were at that point.
     */
    private void checkCardDetails(int position) {
        try {
            cvvRequiredText.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.GONE);
            if (!listBothCard.get(position).isSelected()) {
                currentSection = 2;
                if (mSelectedGiftCard == null) {
                    // With no gift card held, the amount previously covered by a gift card goes
                    // back onto the total due. It is then zeroed so a second deselect adds
                    // nothing.
                    mTotalDueAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
                    tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                            Locale.US, "%.2f", mTotalDueAmount)));
                    tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                            Locale.US, "%.2f", mTotalDueAmount)));
                    mPayableAmountBySelectedGC=0.0f;
                }
                tvGcLimit.setVisibility(View.GONE);
                mSelectedCreditCard = null;
                // In split gift card mode the held gift card survives deselection.
                if(!splitGiftCard) {
                    mSelectedGiftCard = null;
                }
                llPaymentTextDisplay.setVisibility(View.GONE);
                tvCCUpdateAddress.setVisibility(View.GONE);
                mPaymentAdapter.notifyDataSetChanged();

                if (isResetAdapter()) {
                    setResetAdapter(false);
                }
                tvRemainingAmtMsg.setVisibility(View.GONE);
                disableButton(tvPay);
            } else {
                if (listBothCard.get(position).isGiftCard()) {
                    currentSection = 1;
                    tvCCUpdateAddress.setVisibility(View.GONE);
                    String giftNumber = listBothCard.get(position).getGcModel().getGiftCardNumber();
                    // This substring throws for gift card numbers shorter than 15 characters. That
                    // jumps to the outer catch before anything below runs.
                    LOG.e(TAG + "posi", position + " " + giftNumber + " " + giftNumber.substring(15, giftNumber.length()));
                    // Pay is enabled here, then disabled again by the split and PAY_REST branches.
                    enableButton(tvPay);
                    if (!("PAY_REST".equalsIgnoreCase(checkPymtType))) {
                        if(splitGiftCard) {
                            disableButton(tvPay);
                                // In split mode the first gift card picked becomes the held card.
                                // Only that card, when not carried over from the previous screen,
                                // shows its balance as the remaining amount. Picking any other
                                // card unselects it and shows the gift card limit note.
                                if(mSelectedGiftCard==null){
                                    mSelectedGiftCard = listBothCard.get(position).getGcModel();
                                }
                            try {
                                if (giftNumber.equalsIgnoreCase(mSelectedGiftCard.getGiftCardNumber()) && !mIsSelectedGCFromPrev) {
                                    // Show the remaining amount in split payments.
                                    tvGcLimit.setVisibility(View.GONE);
                                    tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                                    llPaymentTextDisplay.setVisibility(View.VISIBLE);
                                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
                                    setTextNoteGC(giftNumber);
                                } else {
                                    tvGcLimit.setVisibility(View.VISIBLE);
                                    tvRemainingAmtMsg.setVisibility(View.GONE);
                                    llPaymentTextDisplay.setVisibility(View.GONE);
                                    listBothCard.get(position).setSelected(false);
                                }
                            } catch (Exception ex) {
                                LOG.e(TAG, "Error: " + ex);
                            }
                        } else {
                            mSelectedGiftCard = listBothCard.get(position).getGcModel();
                            // Charge is the smaller of card balance and total due. Balance 25.00
                            // against 40.00 due charges 25.00, and balance 60.00 charges 40.00.
                            float chargeAmount = (mSelectedGiftCard.getGiftCardBalance() < mTotalDueAmount)
                                    ? mSelectedGiftCard.getGiftCardBalance()
                                    : mTotalDueAmount;
                            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", chargeAmount)) + " ");
                            setTextNoteGC(giftNumber);
                            llPaymentTextDisplay.setVisibility(View.VISIBLE);
                        }
                        mTaxView.setVisibility(View.GONE);
                        mTaxView.setClickable(true);
                        // The tip stays locked while a split gift card payment has no partial
                        // credit card payment.
                        if (splitGiftCard && !mIsPartialPaymentCC) {
                            setTipClickFalse();
                        } else {
                            setTipClickTrue();
                        }
                    } else {
                        disableButton(tvPay);
                        llPaymentTextDisplay.setVisibility(View.GONE);
                    }
                    mSelectedCreditCard=null;
                } else if (listBothCard.get(position).isCreditCard()) {
                    currentSection = 3;
                    mSelectedCreditCard = listBothCard.get(position).getCcModel();
                    // The CVV prompt shows only for cards not added in this session when CVV
                    // authentication is enabled. Temporary cards and restaurant pay never get it.
                    if (!mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())
                            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication()
                            && !mSelectedCreditCard.getTemporary()
                            && !showRestaurantPay) {
                        cvvRequiredText.setVisibility(View.VISIBLE);
                    }
                    if (!("PAY_REST".equalsIgnoreCase(checkPymtType))) {
                        mTaxView.setVisibility(View.GONE);
                        mTaxView.setClickable(true);
                        tvGcLimit.setVisibility(View.GONE);
                        // The tip is locked when the gift card could not cover the payment.
                        if(mIsGcInsufficientforPayment){
                            setTipClickFalse();
                        }else {
                            setTipClickTrue();
                        }
                        String displayCardType = mSelectedCreditCard.getCardType();
                        // Normalises the card type for display, so "VISA" becomes "Visa". An empty
                        // type throws and ends in the outer catch.
                        String typeOfCard = displayCardType.substring(0, 1).toUpperCase()
                                + displayCardType.substring(1).toLowerCase();
                        llPaymentTextDisplay.setVisibility(View.VISIBLE);
                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                        if (isFromMobilePay) {
                            tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, typeOfCard, mSelectedCreditCard.getCardAlias()));
                        } else {
                            tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, typeOfCard, mSelectedCreditCard.getCardAlias()));
                        }
                        tvRemainingAmtMsg.setVisibility(View.GONE);
                        if(!splitGiftCard){
                            mSelectedGiftCard=null;
                        }
                        enableButton(tvPay);
                        checkFullAVS(listBothCard.get(position));
                    } else {
                        disableButton(tvPay);
                        llPaymentTextDisplay.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            LOG.e(TAG, "Error: "+e);
        }
    }

    /**
     * Runs only when full AVS is enabled. A missing address line, city or country shows the
     * update-address prompt and disables Pay. Empty strings still pass the check.
     */
    private void checkFullAVS(PaymentBothCardModel model) {
        if(CommonUtils.isFullAVSEnabled(getContext())) {
            String address1 = model.getCcModel().getBillingAddress().getAddress1();
            String city = model.getCcModel().getBillingAddress().getCity();
            String country = model.getCcModel().getBillingAddress().getCountry();
                if (address1 != null && city != null && country != null) {
                    tvCCUpdateAddress.setVisibility(View.GONE);

                } else {
                    tvCCUpdateAddress.setVisibility(View.VISIBLE);
                    disableButton(tvPay);
                }
        }
    }

    /**
     * Derives the wallet button flags and the pay-at-restaurant, online or both mode from the site
     * config and the restaurant's pickup payment method.
     */
    private void checkButtonPaymentVisibility() {
        if (mSiteConfig != null) {
            // PayPal is never offered for the OGC location, whatever the site config says. If
            // mSiteConfig is null, both wallet flags keep their earlier values, which start as
            // false.
            showPayPal = !restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC") && mSiteConfig.isPaypalAppToGoEnabled();
            showGooglePay = mSiteConfig.isAppGooglePay();
        }
        if (restaurantDetail != null) {
            String pickupOption = restaurantDetail.getTogoPickupPaymentMethod();
            // Catering orders read the restaurant's catering payment method instead of the to-go
            // one.
            if (isCatering) {
                pickupOption = restaurantDetail.getCateringPickupPaymentMethod();
            }

            // The OGC location only supports paying at the restaurant
            if (restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC")) {
                // This override runs after the catering choice, so OGC pays at the restaurant for
                // catering and to-go orders alike.
                pickupOption = "PAY_REST";
            }

            // If the method is none of the three known values, the show flags and checkPymtType
            // keep whatever they held before. checkPymtType stays null if no call ever matched.
            if ("PAY_REST".equalsIgnoreCase(pickupOption)) {
                showPayAtRestaurantButton();
                checkPymtType = "PAY_REST";
            } else if ("PAY_ONLINE".equalsIgnoreCase(pickupOption)) {
                showPaymentOnlineOnly();
                checkPymtType = "PAY_ONLINE";
            } else if ("BOTH".equalsIgnoreCase(pickupOption)) {
                showBothPaymentButton();
                checkPymtType = "BOTH";
            }
        }
    }

    /**
     * These three methods keep the pay flags mutually exclusive: each one sets exactly one of
     * showPayOnline, showBothPay and showRestaurantPay.
     */
    private void showPaymentOnlineOnly() {
        showPayOnline = true;
        showBothPay = false;
        showRestaurantPay = false;
    }

    private void showBothPaymentButton() {
        showBothPay = true;
        showPayOnline = false;
        showRestaurantPay = false;
    }

    private void showPayAtRestaurantButton() {
        showRestaurantPay = true;
        showBothPay = false;
        showPayOnline = false;
        // Only the pay-at-restaurant path shows the tax view. The other two paths leave it as it
        // is.
        mTaxView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view from fragmentView, so fragmentView must already be inflated. It also wires
     * this fragment as the click listener for every tappable control.
     */
    private void initView() {

        tvHeaderAmount = fragmentView.findViewById(R.id.pymt_header_amount);
        tvSubTotalAmount = fragmentView.findViewById(R.id.txt_pymt_subtotal_amount);
        tvAddCoupon = fragmentView.findViewById(R.id.txt_pymt_addcoupon);
        addCouponIcon = fragmentView.findViewById(R.id.img_add_coupon);
        tvAddCouponLabel = fragmentView.findViewById(R.id.add_cupon_label);
        tvCouponCode = fragmentView.findViewById(R.id.txt_pymt_coupon_code);
        tvCouponAmount = fragmentView.findViewById(R.id.txt_pymt_coupon_amount);
        tvTaxAmount = fragmentView.findViewById(R.id.txt_pymt_tax_amount);

        tvNoTip = fragmentView.findViewById(R.id.txt_notip);
        tvFivePer = fragmentView.findViewById(R.id.txt_five_per);
        tvTenPer = fragmentView.findViewById(R.id.txt_tenPer);
        tvFifteenPer = fragmentView.findViewById(R.id.txt_fifteenper);
        tvEightTeenPer = fragmentView.findViewById(R.id.txt_eightteenper);
        tvTwentyPer = fragmentView.findViewById(R.id.txt_twentyper);

        tvFivePerValue = fragmentView.findViewById(R.id.txt_five_per_value);
        tvTenPerValue = fragmentView.findViewById(R.id.txt_tenPer_value);
        tvFifteenPerValue = fragmentView.findViewById(R.id.txt_fifteenper_value);
        tvEightTeenPerValue = fragmentView.findViewById(R.id.txt_eightteenper_value);
        tvTwentyPerValue = fragmentView.findViewById(R.id.txt_twentyper_value);

        tvCustom = fragmentView.findViewById(R.id.txt_custom);
        fivePerLayout = fragmentView.findViewById(R.id.five_per_layout);
        tenPerLayout = fragmentView.findViewById(R.id.ten_per_layout);
        fifteenPerLayout = fragmentView.findViewById(R.id.fifteen_per_layout);
        eightteenPerLayout = fragmentView.findViewById(R.id.eightteen_per_layout);
        twentyPerLayout = fragmentView.findViewById(R.id.twenty_per_layout);

        tvTipAmount = fragmentView.findViewById(R.id.txt_pymt_tip_amount);
        tvTotalAmount = fragmentView.findViewById(R.id.txt_pymt_total_amount);
        tvTotalAmountText = fragmentView.findViewById(R.id.txt_pymt_total);
        tvPay = fragmentView.findViewById(R.id.txt_pay);
        payPalBtn = fragmentView.findViewById(R.id.payPalBtn);
        mGooglePayBtn = fragmentView.findViewById(R.id.googlePayBtn);
        tvGcDetails = fragmentView.findViewById(R.id.txt_pymt_giftcard_no);
        tvGcAmount = fragmentView.findViewById(R.id.txt_pymt_giftcard_amount);
        tvGcLimit = fragmentView.findViewById(R.id.txt_giftcard_limit);
        tvRemainingAmtMsg = fragmentView.findViewById(R.id.txt_remaining_amount);
        tvAmountDisplayBtm = fragmentView.findViewById(R.id.amount_bottom);
        tvCardDisplayBtm = fragmentView.findViewById(R.id.txt_amountpaid_name);
        tvCCUpdateAddress = fragmentView.findViewById(R.id.txt_cc_fullavs_update);
        edtTipAmount = fragmentView.findViewById(R.id.edit_tip_amt);
        llCoupon = fragmentView.findViewById(R.id.coupon_layout);
        llCouponTip = fragmentView.findViewById(R.id.ll_tip_amt);
        llGcAmt = fragmentView.findViewById(R.id.giftcard_layout);
        llPaymentTextDisplay = fragmentView.findViewById(R.id.ll_pay_bottom);
        cvvRequiredText = fragmentView.findViewById(R.id.txt_cvv_status);
        imgCouponClose = fragmentView.findViewById(R.id.img_pymt_coupon_close);
        imgGcClose = fragmentView.findViewById(R.id.img_pymt_gc_close);
        imgTipInfo = fragmentView.findViewById(R.id.img_tip_info);
        mTaxView = fragmentView.findViewById(R.id.view_tax_fade);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        // Saved cards scroll sideways in one horizontal row.
        mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        savedCardsContainer = fragmentView.findViewById(R.id.saved_cards_container);
        mTvStaticTxt = fragmentView.findViewById(R.id.tv_static_txt);
        mBaggingFeeLayout = fragmentView.findViewById(R.id.txt_bagging_fee_layout);
        tvBagFeeAmount = fragmentView.findViewById(R.id.txt_bagging_fee_amount);
        payPalBtn.setOnClickListener(this);
        mGooglePayBtn.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvAddCoupon.setOnClickListener(this);
        tvNoTip.setOnClickListener(this);
        fivePerLayout.setOnClickListener(this);
        tenPerLayout.setOnClickListener(this);
        fifteenPerLayout.setOnClickListener(this);
        eightteenPerLayout.setOnClickListener(this);
        twentyPerLayout.setOnClickListener(this);
        tvCustom.setOnClickListener(this);
        imgCouponClose.setOnClickListener(this);
        imgGcClose.setOnClickListener(this);
        imgTipInfo.setOnClickListener(this);
        // LinkMovementMethod is needed for the clickable span added below to receive taps.
        tvCCUpdateAddress.setMovementMethod(LinkMovementMethod.getInstance());

        // The font path is read from a string resource and loaded from the app assets.
        Typeface tface = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.lato_regular));
        // Replaces the label's own layout text with a spannable copy. Taps on its clickable part
        // go to this fragment as OnSpannableTextClickListener.
        tvCCUpdateAddress.setText(SpannableTextUtils.addClickablePart(getActivity(),
                tvCCUpdateAddress.getText().toString(), this,
                R.color.green_color_text, true, tface, true, false), TextView.BufferType.SPANNABLE);
    }

    /**
     * Maps a stored tip label back to its view. Any label that matches none of the fixed options,
     * including the custom label, selects the custom view.
     */
    private void getTipPercentage(String tipPercentage) {
        if (tipPercentage.equalsIgnoreCase(getString(R.string.notip))) {
            setSelectedTipUI(tvNoTip);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.five_per))) {
            setSelectedTipUI(fivePerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.ten_per))) {
            setSelectedTipUI(tenPerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            setSelectedTipUI(fifteenPerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            setSelectedTipUI(eightteenPerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.twenty_per))) {
            setSelectedTipUI(twentyPerLayout);
        } else {
            setSelectedTipUI(tvCustom);
        }
    }

    /**
     * Locks the tip options together with coupon add and remove. The tip field is disabled, not
     * just made unclickable, and every part is dimmed to half alpha. setTipClickTrue must undo
     * each line here.
     */
    public void setTipClickFalse() {
        tvNoTip.setClickable(false);
        fivePerLayout.setClickable(false);
        tenPerLayout.setClickable(false);
        fifteenPerLayout.setClickable(false);
        eightteenPerLayout.setClickable(false);
        twentyPerLayout.setClickable(false);
        tvCustom.setClickable(false);
        tvAddCoupon.setClickable(false);
        imgCouponClose.setClickable(false);
        edtTipAmount.setEnabled(false);
        tvTipAmount.setAlpha(.5f);
        fragmentView.findViewById(R.id.txt_pymt_tip).setAlpha(.5f);
        fragmentView.findViewById(R.id.img_tip_info).setAlpha(.5f);
        fragmentView.findViewById(R.id.tip_divider).setAlpha(.5f);
        disableTiptoolkit();
    }


    /**
     * Mirror of setTipClickFalse. It restores clickability, enables the tip field and sets full
     * alpha on the same views.
     */
    public void setTipClickTrue() {
        tvNoTip.setClickable(true);
        fivePerLayout.setClickable(true);
        tenPerLayout.setClickable(true);
        fifteenPerLayout.setClickable(true);
        eightteenPerLayout.setClickable(true);
        twentyPerLayout.setClickable(true);
        tvCustom.setClickable(true);
        tvAddCoupon.setClickable(true);
        imgCouponClose.setClickable(true);
        edtTipAmount.setEnabled(true);
        tvTipAmount.setAlpha(1f);
        fragmentView.findViewById(R.id.txt_pymt_tip).setAlpha(1f);
        fragmentView.findViewById(R.id.img_tip_info).setAlpha(1f);
        fragmentView.findViewById(R.id.tip_divider).setAlpha(1f);
        enableTiptoolkit();
    }

    private void enableTiptoolkit() {
        setAlphaToTiptoolkit(1f);
    }

    private void disableTiptoolkit() {
        setAlphaToTiptoolkit(0.5f);
    }

    /**
     * One alpha for the whole tip and coupon group, so dimming and restoring always cover the same
     * set of views.
     */
    private void setAlphaToTiptoolkit(float tip_alpha) {
        tvNoTip.setAlpha(tip_alpha);
        tvFivePer.setAlpha(tip_alpha);
        tvTenPer.setAlpha(tip_alpha);
        tvFifteenPer.setAlpha(tip_alpha);
        tvEightTeenPer.setAlpha(tip_alpha);
        tvTwentyPer.setAlpha(tip_alpha);
        tvFivePerValue.setAlpha(tip_alpha);
        tvTenPerValue.setAlpha(tip_alpha);
        tvFifteenPerValue.setAlpha(tip_alpha);
        tvEightTeenPerValue.setAlpha(tip_alpha);
        tvTwentyPerValue.setAlpha(tip_alpha);
        tvCustom.setAlpha(tip_alpha);
        tvCouponCode.setAlpha(tip_alpha);
        tvCouponAmount.setAlpha(tip_alpha);
        imgCouponClose.setAlpha(tip_alpha);
        addCouponIcon.setAlpha(tip_alpha);
        edtTipAmount.setAlpha(tip_alpha);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.five_per_layout:
                // The tip value comes from the option's label text, not from a number. The label
                // must stay in step with the string resources that getTipPercentage compares
                // against.
                value = tvFivePer.getText().toString();
                setValueTipSelected(fivePerLayout);
                break;

            case R.id.ten_per_layout:
                value = tvTenPer.getText().toString();
                setValueTipSelected(tenPerLayout);
                break;

            case R.id.fifteen_per_layout:
                value = tvFifteenPer.getText().toString();
                setValueTipSelected(fifteenPerLayout);
                break;

            case R.id.eightteen_per_layout:
                value = tvEightTeenPer.getText().toString();
                setValueTipSelected(eightteenPerLayout);
                break;

            case R.id.twenty_per_layout:
                value = tvTwentyPer.getText().toString();
                setValueTipSelected(twentyPerLayout);
                break;

            // The Pay, PayPal and Google Pay buttons share one flow, so changes to it must be
            // copied to all three. In mobile pay, a logged-in user pays at once. A guest needs a
            // non-empty, valid receipt email, and the inline error is cleared before paying.
            case R.id.txt_pay:
                if (isFromMobilePay) {
                    if (isUserLoggedin) {
                        mobilePayPayment();
                    } else {
                        String emailAddress = mSendReceiptEmailEditText.getText().toString();
                        if (!emailAddress.isEmpty()) {
                            boolean isMatches = ValidationUtils.validateEmail(emailAddress);
                            if (isMatches) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                } else {
                    // Drops any pickup-time dialog from an earlier attempt and raises the
                    // create-order update flag before the pay event runs.
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    payButtonEvent();
                }
                break;

            case R.id.txt_pymt_addcoupon:

                // The analytics event is sent before the coupon popup opens.
                addCouponAnalyticsModal();

                couponPopUp();
                break;

            case R.id.img_pymt_coupon_close:
                // In mobile pay the coupon is removed directly. Otherwise the user must confirm in
                // a dialog first.
                if (isFromMobilePay) {
                    mobilePayRemoveCouponProcess();
                } else {
                    couponRemoveDialog(getString(R.string.remove_coupon), "", true);
                }
                break;

            case R.id.img_pymt_gc_close:
                // Nothing happens when no gift card is selected or its number is empty.
                if (mSelectedGiftCard != null && !TextUtils.isEmpty(mSelectedGiftCard.getGiftCardNumber())) {
                    // Dashes are stripped before the cut, so the dialog shows every digit after
                    // the twelfth. For example, a 16-digit number like 1234-5678-9012-3456 shows
                    // 3456. The number must hold at least 12 digits once dashes are removed.
                    String giftCardNum = mSelectedGiftCard.getGiftCardNumber().replace("-", "");
                    couponRemoveDialog(getString(R.string.giftcard_header), getString(R.string.giftcard_text,
                            giftCardNum.substring(12, giftCardNum.length())), false);
                }
                break;
            case R.id.txt_custom:
            case R.id.txt_notip:
                value = ((TextView) v).getText().toString();
                // Tapping the tip option that is already stored does nothing. The stored value is
                // the tapped view's label text, which getTipPercentage later matches against the
                // string resources.
                if (!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
                    setSelectedTipUI(v);
                    PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);

                }
                break;
            case R.id.img_tip_info:
                // Mobile pay explains the tip in a standard error dialog. Otherwise a small popup
                // is anchored to the info icon and closes on an outside tap.
                if (isFromMobilePay) {
                    CommonUtils.showErrorDialog(getContext(), getString(R.string.gratuity_title), getString(R.string.gratuity_disc), getString(R.string.ok_got_it_btn), "");
                } else {
                    new EasyDialog(getActivity())
                            .setLayoutResourceId(R.layout.layout_tip_info_payment)
                            .setBackgroundColor(Color.WHITE)
                            .setLocationByAttachedView(v)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight((int) getResources().getDimension(R.dimen.dp20), (int) getResources().getDimension(R.dimen.dp70))
                            .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                            .show();
                }
                break;
            case R.id.payPalBtn:
                if (isFromMobilePay) {
                    if (isUserLoggedin) {
                        mobilePayPayment();
                    } else {
                        String emailAddress = mSendReceiptEmailEditText.getText().toString();
                        if (!emailAddress.isEmpty()) {
                            boolean isMatches = ValidationUtils.validateEmail(emailAddress);
                            if (isMatches) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                } else {
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    payPalButtonEvent();
                }
                break;

            case R.id.googlePayBtn:
                if (isFromMobilePay) {
                    if (isUserLoggedin) {
                        mobilePayPayment();
                    } else {
                        String emailAddress = mSendReceiptEmailEditText.getText().toString();
                        if (!emailAddress.isEmpty()) {
                            boolean isMatches = ValidationUtils.validateEmail(emailAddress);
                            if (isMatches) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                } else {
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    googlePayButtonEvent();
                }
                break;
        }

    }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Result of adding a new card. Its token is remembered so payButtonEvent can tell cards
      // added here from saved ones. The payment mode view is cleared even when no data came back.
      case ADD_CC:
        if (data != null && data.getExtras() != null) {
          String newPaymentToken = data.getExtras().getString("newPaymentToken");
          String correlationID = data.getExtras().getString("correlationID");
          String newPaymentCvv = data.getExtras().getString("newPaymentCvv");
          newlyAddedCardNumber = data.getExtras().getString("cardNumber");

          if (!CommonUtils.isEmptyTextOrNull(newPaymentToken)) {
            mNewAddedCardToken.add(newPaymentToken);
            // Keyed by token. A missing correlation ID is stored as an empty string, never null.
            // The CVV is stored as received and may be null.
            mNewAddedCardTokenCorelationID.put(newPaymentToken,
                CommonUtils.isEmptyTextOrNull(correlationID) ? "" : correlationID);
            mNewAddedSavedCardCVV.put(newPaymentToken,newPaymentCvv);

          }
        }
        clearPaymentModeView();
        break;
      // Result of a gift card balance check. Only the card number is taken from the returned JSON.
      case GC_CAPTCHA:
        if (data != null && data.getExtras() != null) {
          String jsonResponse = data.getExtras().getString("jsonResponse");
          if (!CommonUtils.isEmptyTextOrNull(jsonResponse)) {
            Gson gson = new Gson();
            GiftCardBalanceResModel model = gson.fromJson(jsonResponse, GiftCardBalanceResModel.class);
            newlyAddedCardNumber = model.getGiftCardNumber();
          }
        }
        clearPaymentModeView();
        break;
      // Result of the pickup picker opened by getNewPickupTime under request code 111. Clearing
      // the reference first makes showChangeInPickupTimeDialog build a new dialog with the picked
      // date and time instead of reshowing the hidden one.
      case CAPMAN_PICKER_REQ_CODE:
        changePickupTimeDialog = null;
        showChangeInPickupTimeDialog(data.getStringExtra("capmanPickupDate"),
            data.getStringExtra("capmanPickupTime"));
        isCapMan = true;
        isTimeSelected = true;
        break;
    }
  }

  private void showReceiptEmailErrorMessage(boolean status, String errorMsg) {
    if (status) {
      mReceiptEmailErrorMessage.setText(errorMsg);
      mReceiptEmailErrorMessage.setVisibility(View.VISIBLE);
      mReceiptEmailIdWrongWarning.setVisibility(View.VISIBLE);
    } else {
      mReceiptEmailErrorMessage.setText("");
      mReceiptEmailErrorMessage.setVisibility(View.GONE);
      mReceiptEmailIdWrongWarning.setVisibility(View.GONE);
    }
  }

  public void payPalButtonEvent() {
    if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
      if (!isUserInfoMatch()) {
        updateCreateOrderCacheBasedOnUserInfo();
      }
      validateSubmitOrder();
    } else {
      // Lets the idle modal's OK handler skip the card CVV check for this PayPal or Google Pay
      // attempt.
      mSmartPayPaymentInProgress = true;
      showIdleModalPickupTimeDialog();
    }
  }

  public void googlePayButtonEvent() {
    if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
      if (!isUserInfoMatch()) {
        updateCreateOrderCacheBasedOnUserInfo();
      }
      validateSubmitOrder();
    } else {
      mSmartPayPaymentInProgress = true;
      showIdleModalPickupTimeDialog();
    }
  }


  public void payButtonEvent() {
    // Clears any PayPal selection so this submit goes through the card path.
    mSelectedPaypal = null;
    if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
      // With matching user info and no pending order update, only cards added on this screen get
      // the CVV prompt. The other branch prompts for saved cards not added here, and refreshes the
      // cached order before submitting.
      if (isUserInfoMatch() && !needToUpdateCreateOrder) {
        if (mSelectedCreditCard != null
            && mNewAddedCardToken
            .contains(mSelectedCreditCard.getPaymentCardToken())
            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
            .isEnableCVVAuthentication()
            && !Boolean.TRUE.equals(mSelectedCreditCard.getTemporary())) {

          boolean isGuestCheckoutEnabled = mSelectedCreditCard.getTemporary() != null &&
              mSelectedCreditCard.getTemporary();

          // Logged-in users must accept the card acknowledgement before the CVV prompt when the
          // site mandates it. Otherwise acceptance is forced instead of prompting.
          if (isUserLoggedin && !isGuestCheckoutEnabled
              && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())
              && !mSelectedCreditCard.isAccepted()) {
            forceCheckCardAcknowledgement();
          } else {
              controlInputCVVDialog(mSelectedCreditCard.getCardType(),
                  mSelectedCreditCard.getCardAlias(), true, false, false,
                  2);
          }
        } else {
          validateSubmitOrder();
        }
      } else {
        if (mSelectedCreditCard != null
            && !mNewAddedCardToken
            .contains(mSelectedCreditCard.getPaymentCardToken())
            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
            .isEnableCVVAuthentication()
            && !Boolean.TRUE.equals(mSelectedCreditCard.getTemporary())) {

          boolean isGuestCheckoutEnabled = mSelectedCreditCard.getTemporary() != null &&
              mSelectedCreditCard.getTemporary();

          if (isUserLoggedin && !isGuestCheckoutEnabled
              && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())
              && !mSelectedCreditCard.isAccepted()) {
            forceCheckCardAcknowledgement();
          } else {
              controlInputCVVDialog(mSelectedCreditCard.getCardType(),
                  mSelectedCreditCard.getCardAlias(), true, false, true,
                  2);
          }
        } else {
          updateCreateOrderCacheBasedOnUserInfo();
          validateSubmitOrder();
        }
      }
    } else {
      showIdleModalPickupTimeDialog();
    }
  }

  public void handlePaypalResponse(String payerId, String payloadNonce, String conceptCode,
      PayPalAccountNonce payPalAccountNonce) {
    // The nonce is stored before branching so both the PayPal auth path and the mobile pay path
    // can use it. Mobile pay skips the pickup time check.
    this.payPalAccountNonce = payPalAccountNonce;
    mPayloadNonce = payloadNonce;
    if (!isFromMobilePay) {
      if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
        validatePaypalAuth(payerId, payloadNonce, conceptCode);
      } else {
        // The progress dialog is dismissed before the idle modal so the two do not overlap.
        dismissProgressDialog();
        showIdleModalPickupTimeDialog();
      }
    } else {
      mobilePayPayment();
    }
  }

  /**
   * Returns null for a null object, otherwise the Gson JSON form.
   */
  public static <T> String convertClassToJson(T obj) {
    Gson gson = null;
    if (obj != null) {
      gson = new Gson();
      return gson.toJson(obj);
    }
    return null;
  }

  private void checkUnavailableTimeSlot() {

    showLoadingProgressDialog(getActivity());
    String selectedDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());

    String restaurantId = restaurantDetail.getId();
    int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
    try {
      OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId,
          selectedDate, orderType, "DASH", new RetrofitCallBack() {
            @Override public void onResponse(Call call, Response response) {
              // The callback may arrive after the fragment is detached. The UI is touched only
              // while it is still added.
              if(getActivity() != null && isAdded()) {
                if (response.isSuccessful() && response.body() != null) {
                  // Unavailable slots are kept in a field so the dialog built next can grey them
                  // out.
                  unavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
                  // Empty date and time open the dialog without a user-chosen slot.
                  showChangeInPickupTimeDialog("", "");
                } else {
                  CommonUtils.showServiceOffDialog(getContext());
                }
                dismissProgressDialog();
              }
            }

            @Override public void onFailure(Call call, Throwable t) {
              dismissProgressDialog();
              CommonUtils.showServiceOffDialog(getContext());
            }
          });
    } catch (BaseException e) {
      LOG.e(TAG, "Error: ", e);
      dismissProgressDialog();
      CommonUtils.showServiceOffDialog(getContext());
    }
  }

  private void showChangeInPickupTimeDialog(String selectedPickupDate, String selectedAvailableTime) {
    // A new dialog is built only when none is held or its window is gone. Otherwise the dialog
    // hidden by onArrowButton is shown again with its earlier state.
    if (changePickupTimeDialog == null || changePickupTimeDialog.getDialog() == null) {
      String requestedPickuptime = PickupTimeUtil.getMinimumPickupTime(getActivity(),
          restaurantDetail, prepAndCookTime);

      changePickupTimeDialog = new CapManChangePickupTimeDialog();
      changePickupTimeDialog.setContext(getActivity());
      changePickupTimeDialog.setPrepTimd(prepAndCookTime);
      changePickupTimeDialog.setRestaurantDetail(restaurantDetail);
      changePickupTimeDialog.setUnavailableSlots(unavailableSlots);
      changePickupTimeDialog.setMinimumPickupTime(requestedPickuptime);
      changePickupTimeDialog.setSelectedAvailableDate(selectedPickupDate);
      changePickupTimeDialog.setSelectedAvailableTime(selectedAvailableTime);
      changePickupTimeDialog.setCancelable(false);
      // Only a call with both date and time filled in marks the choice as made by the user. The
      // empty strings passed from checkUnavailableTimeSlot never do.
      if(!TextUtils.isEmpty(selectedPickupDate) && !TextUtils.isEmpty(selectedAvailableTime))
        changePickupTimeDialog.setChangeSelectedByUser(true);

      changePickupTimeDialog.setListener(new CapManChangePickupTimeDialog.OnChangePickupTimeButtonListener() {
        // Cancelling keeps the slot the dialog offered so it can be reused later. The reference is
        // dropped so the next call builds a fresh dialog.
        @Override public void onCancel(String newTimeSlot, String newPickupDate) {
          changePickupTimeDialog = null;
          mCachedCapmanNextAvailableTime = newTimeSlot;
          mCachedCapmanNextAvailableDate = newPickupDate;
        }

        // Resets the CapMan flags, then writes the new time locally before sending it to the
        // server. The server call submits the order on success.
        @Override public void onConfirm(String newTimeSlot, String pickUpDate) {
          changePickupTimeDialog = null;
          isCapMan = false;
          isTimeSelected = false;
          isPickupTimeUpdated = true;
          updatePickupTimeAfterCapManModal(newTimeSlot, pickUpDate);
          setPickupOrderAfterCapMan(newTimeSlot, pickUpDate);
        }

        @Override
        public void onArrowButton(String newPickupDateSelectedDefault, String newPickupTimeSelectedDefault) {
          if(changePickupTimeDialog != null) {
            // The dialog is hidden, not dismissed, while the full picker runs as a fragment in the
            // current tab. Its result comes back through onActivityResult with code 111.
            changePickupTimeDialog.hide();
            getNewPickupTime(newPickupTimeSelectedDefault, newPickupDateSelectedDefault);
          }
        }

        @Override
        public void onProgressDialogVisibility(boolean isShow) {
          if(isShow)
            showLoadingProgressDialog(getActivity());
          else
            dismissProgressDialog();
        }
      });

      if (getFragmentManager() != null) {

          // Errors from show are logged and swallowed so the payment screen stays up.
          try {
                changePickupTimeDialog.show(getFragmentManager(), TAG);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
        }

      }
    } else {
      changePickupTimeDialog.reshow();
    }
  }

    private void getNewPickupTime(String newPickupTimeSelectedDefault, String newPickupDateSelectedDefault) {
        showLoadingProgressDialog(getContext());
        PickupDateTimeFragment fragment = new PickupDateTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("CALLCREATEORDER", false);
        bundle.putBoolean("CAPMAN", true);
        bundle.putString("tempPickupTime",newPickupTimeSelectedDefault);
        bundle.putString("tempPickupDate", newPickupDateSelectedDefault);
        fragment.setArguments(bundle);
        // Request code 111 must match the case in onActivityResult that reopens the pickup dialog.
        fragment.setTargetFragment(this, CAPMAN_PICKER_REQ_CODE);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
        isCapMan = true;
        isTimeSelected = false;
        dismissProgressDialog();
    }

  private void updatePickupTimeAfterCapManModal(String pickupTime, String date) {
    // Preferences and the cached order both get the same date and time so later reads agree.
    PreferenceManager.DATE_PICK.setStringValue(getActivity(), date);
    PreferenceManager.TIME_PICK.setStringValue(getActivity(), pickupTime);
    createOrders.setPickupTime(pickupTime);
    createOrders.setPickupDate(date);

    CacheUtils.updateOrder(getActivity(), createOrders);

  }

  private void setPickupOrderAfterCapMan(final String pickupTime, final String date) {
    OrderPickUpReqModel orderPickUpReqModel = new OrderPickUpReqModel();
    orderPickUpReqModel.setRequestedPickupTime(pickupTime);
    orderPickUpReqModel.setRequestedPickupDate(date);
    orderPickUpReqModel.setRestaurantId(restaurantDetail.getId());
    try {
      showLoadingProgressDialog(getActivity());
      OrderService.getInstance().setOrderPickUpDetails(getActivity(), orderPickUpReqModel,
          new RetrofitCallBack<String>() {
            @Override public void onResponse(Call<String> call, Response<String> response) {
              // The body is parsed as JSON first. If that fails, it is decrypted and parsed again.
              // The progress dialog is dismissed here only on the plain JSON path.
              if (response.isSuccessful()) {
                JSONObject jsonObject = null;
                try {
                  jsonObject = new JSONObject(response.body());
                  dismissProgressDialog();
                } catch (JSONException e) {
                  LOG.e(TAG, "Error: ", e);
                  try {
                    jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                  } catch (Exception exception) {
                    LOG.e(TAG, "Error: ", exception);
                  }
                } catch (Exception exception) {
                  LOG.e(TAG, "Error: ", exception);
                  CommonUtils.showServiceOffDialog(getActivity());
                }
                // A body that could not be read either way ends as a service-off dialog, not a
                // submit.
                if (jsonObject == null) {
                  dismissProgressDialog();
                  CommonUtils.showServiceOffDialog(getActivity());
                } else {
                  // A response carrying an "error" key goes to the submit error handler. Any other
                  // successful response submits the order at the new pickup time.
                  if (jsonObject.has("error")) {
                    submitOrderErrorResponseHandler(jsonObject.toString());
                  } else {
                    validateSubmitOrder();
                  }
                }
              } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
              }
            }

            @Override public void onFailure(Call call, Throwable t) {
              dismissProgressDialog();
              CommonUtils.showServiceOffDialog(getActivity());
            }
          });

    } catch (BaseException exception) {
      LOG.e(TAG, "Error: ", exception);
      dismissProgressDialog();
      CommonUtils.showServiceOffDialog(getActivity());
    }
  }

  private void showIdleModalPickupTimeDialog() {
    // The title shows the idle lead time in place of a format argument. The message shows the
    // formatted pickup time.
    int idleOffset = getBaseLeadTimeForIdleModal();
    String pickupTimeFormatMessage = getPickupTimeFormatMessage();
    TalrinoDialog dialog = new TalrinoDialog(getActivity());
    String title = getResources().getString(R.string.idle_modal_title, String.valueOf(idleOffset));
    String msg = getResources().getString(R.string.idle_modal_msg, pickupTimeFormatMessage);
    dialog.createDialog(title, msg, getResources().getString(R.string.ok), null);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
        // The flag set by the smart pay buttons takes this branch first and is cleared so it fires
        // once. The pickup time is updated with false only on the path that goes straight on to
        // the CVV prompt.
        if(mSmartPayPaymentInProgress){
          mSmartPayPaymentInProgress = false;
          updatePickupTimeAfterIdleModal(true);
        } else if (mSelectedCreditCard != null && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())
            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
            .getSiteConfig(getContext()).isEnableCVVAuthentication()) {
          updatePickupTimeAfterIdleModal(false);
          controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(), true, true, true, 2);
        } else updatePickupTimeAfterIdleModal(true);
      }
    });
    // The modal cannot be cancelled or closed by an outside touch. OK is the only way out, so the
    // pickup time update always runs.
    dialog.setCancelAble(false);
    dialog.show();
    TalrinoAnalyticUtils.setModalAnalytic(title, msg);
  }

    private void updatePickupTimeAfterIdleModal(boolean isPaymentFlow) {
        // The shared calendar is moved forward first, and the date and time strings are derived
        // from it afterwards. Swapping these steps would store the old pickup time.
        CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
        String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
        String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);
        createOrders.setPickupTime(pickupTime);
        createOrders.setPickupDate(pickupDate);
        // Stored so later reads of DATE_PICK and TIME_PICK, as in getPickupTimeFormatMessage, see
        // the updated pickup.
        PreferenceManager.DATE_PICK.setStringValue(getContext(), pickupDate);
        PreferenceManager.TIME_PICK.setStringValue(getContext(), pickupTime);

        // When the pickup date falls outside the Google Pay threshold (0 days if site config is
        // missing), Google Pay is disabled and deselected. The method then returns without
        // submitting, even when isPaymentFlow is true.
        if (mPaymentModeView != null && !GooglePay.getInstance().isGPayAllowedForThisDay(pickupDate, siteConfigModel == null ? 0 : siteConfigModel.getGooglePayThresholdDays())) {
            mPaymentModeView.disableGooglePayButton();
            payWithGooglePay(false);
            return;
        }

        if (isPaymentFlow) {
            if (isUserInfoMatch()) {
                validateSubmitOrder();
            } else {
                updateCreateOrderCacheBasedOnUserInfo();
                validateSubmitOrder();
            }
        }
    }

    private String getPickupTimeFormatMessage() {
        Date pickupDate = DateUtils.convertOrderToGoPickupDate(
                PreferenceManager.DATE_PICK.getStringValue(getActivity()),
                PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
        // If the stored date cannot be parsed, the calendar keeps the value returned by
        // instanceCalendarByTimeZone. This same field is later advanced in
        // updatePickupTimeAfterIdleModal.
        calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        if (pickupDate!=null)
        calendar.setTimeInMillis(pickupDate.getTime());
        String pickUpTime = CommonUtils.getIdleTimePickUp(restaurantDetail, getContext(), prepAndCookTime);
        // Writes the field; updatePickupTimeAfterIdleModal uses a local of the same name instead.
        this.pickupDate = CalenderUtils.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), true, getActivity());
        return this.pickupDate + " " + getString(R.string.at) + " " + pickUpTime;

    }

    private int getBaseLeadTimeForIdleModal() {
        int minuteOfBaseLeadTimeToAdd = 0;
        // Reloads orderModel from cache as a side effect, which validatePaypalAuth later relies
        // on. The cache must hold an order.
        orderModel = CacheUtils.getOrderDetailCache(getActivity());
        minuteOfBaseLeadTimeToAdd = CommonUtils.getCurrentBaseLeadTime(getContext(), orderModel.isCartHasCateringItem(), prepAndCookTime);

        return minuteOfBaseLeadTimeToAdd;
    }

    private boolean isUserInfoMatch() {
        boolean isUserInfoMatch = true;
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            // A null profile email becomes "" so the comparison above cannot throw.
            String emailAddress = CommonUtils.isNull(userInfoModel.getEmail()) ? "" : userInfoModel.getEmail();
            String firstName = getFirstName(userInfoModel);
            String lastName = getLastName(userInfoModel);
            String phoneNumber = getPhoneNumber(userInfoModel);
            // Case-insensitive match of email, first name, last name and phone against the cached
            // order. Those order fields must all be non-null. Without a profile this counts as a
            // match.
            if (!createOrders.getUserInfo().getEmail().equalsIgnoreCase(emailAddress)
                    || !createOrders.getUserInfo().getName().getFirstName().equalsIgnoreCase(firstName)
                    || !createOrders.getUserInfo().getName().getLastName().equalsIgnoreCase(lastName)
                    || !createOrders.getUserInfo().getPhone().getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                isUserInfoMatch = false;
            }
        }
        return isUserInfoMatch;
    }

    private String getLastName(UserInfoModel userInfoModel) {
        if (userInfoModel.getName() != null) {
            return userInfoModel.getName().getLastname();
        }
        return "";
    }

    private String getFirstName(UserInfoModel userInfoModel) {
        if (userInfoModel.getName() != null) {
            return userInfoModel.getName().getFirstname();
        }
        return "";
    }

    private void updateCreateOrderCacheBasedOnUserInfo() {
        if (userProfileModel != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            if (userInfoModel != null) {
                String emailAddress = userInfoModel.getEmail();
                String firstName = getFirstName(userInfoModel);
                String lastName = getLastName(userInfoModel);
                String phoneNumber = getPhoneNumber(userInfoModel);
                UserInfo userInfo = new UserInfo();
                NameUserModel nameUserModel = new NameUserModel();
                nameUserModel.setFirstName(firstName);
                nameUserModel.setLastName(lastName);
                userInfo.setName(nameUserModel);
                userInfo.setEmail(emailAddress);
                PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
                // Name and email always come from the profile. The phone keeps the order's own
                // number: it is labelled "Primary" when it equals the profile's, otherwise
                // "Mobile" with an empty extension.
                if (createOrders.getUserInfo().getPhone().getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    phoneNumberModel.setPhoneNumber(phoneNumber);
                    phoneNumberModel.setType("Primary");
                } else {
                    phoneNumberModel.setExtension("");
                    phoneNumberModel.setPhoneNumber(createOrders.getUserInfo().getPhone().getPhoneNumber());
                    phoneNumberModel.setType("Mobile");
                }
                userInfo.setPhone(phoneNumberModel);
                createOrders.setUserInfo(userInfo);
                CacheUtils.setOrderCache(requireContext(), createOrders);
            }
        }
    }

    private String getPhoneNumber(UserInfoModel userInfoModel) {
        // Only the first phone is used. It is formatted so it compares against the already
        // formatted number in the order.
        if (userInfoModel.getPhones() != null && !userInfoModel.getPhones().isEmpty() && userInfoModel.getPhones().size() > 0) {
            PhoneModel phoneModel = userInfoModel.getPhones().get(0);
            return CommonUtils.formatPhoneNumber(phoneModel.getPhoneNumber());
        } else {
            return "";
        }
    }

    /**
     * Picks one payment path in fixed priority: an unsplit gift card, then credit card, then
     * PayPal, then Google Pay, then pay at restaurant. Once a gift card has been split,
     * mSelectedGiftCard stays set but splitGiftCard is true, so the remainder goes to whichever
     * other method is selected.
     */
    private void validateSubmitOrder() {
        if (mSelectedGiftCard != null && !splitGiftCard) {
            // A balance that covers the whole due amount pays by gift card alone. Otherwise the
            // card balance is applied and the rest of the total is left for another method.
            if (mTotalDueAmount <= mSelectedGiftCard.getGiftCardBalance()) {
                payThroughGiftCardPayOnLine(mSelectedGiftCard.getGiftCardNumber());
            } else {
                checkGCBalanceForPaymentProcess();
            }
        } else if (mSelectedCreditCard != null) {
            processOnlinePayment(mSelectedCreditCard.getPaymentCVV());
        } else if (mSelectedPaypal != null) {
            mIsPayPalActive = true;
            MainActivity.mPaypalIsInProgress = true;
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                showLoadingProgressDialog(requireContext());
            }
            // PayPal has three states: no nonce yet starts express checkout for the current due
            // amount, an APPROVED response submits directly, and anything else re-validates the
            // nonce with the server.
            if (payPalAccountNonce == null) {
                mSmartPayPaymentInProgress = true;
                PayPalService.getInstance().setupBraintreeAndStartExpressCheckout("US", amountFormat.format(mTotalDueAmount), requireContext().getString(R.string.app_name), getActivity());

            } else if (paypalResponse != null && paypalResponse.getAuthStatus() != null
                    && paypalResponse.getAuthStatus().equals("APPROVED")) {
                submitOrderWithPayPal(paypalResponse);
            } else {
                validatePaypalAuth(payPalAccountNonce.getPayerId(), mPayloadNonce, "OG");
            }
        } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
            mIsGooglePayActive = true;
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                showLoadingProgressDialog(requireContext());
            }
            if (mGooglePayPaymentData != null) {
                submitOrderWithGooglePay(mGooglePayPaymentData);
            } else {
                mSmartPayPaymentInProgress = true;
                requestPayment();
            }
        } else {
            payAtRestSubmitOrder();
        }

    }

    private void validatePaypalAuth(String payterId, String payload, String conceptCode) {
        // Requires siteConfigModel to be non-null. The RSA token path applies only outside mobile
        // pay.
        if (!isFromMobilePay && siteConfigModel.isAppRsaEnabled()) {
            checkAppRsaEnabled("ToGoRSAToken", "ToGoValidateToken", true, payterId, payload);

        } else {
            Repository repository = Repository.getInstance(Constants.getApiBaseUrl(), false);
            // The request carries the order id from orderModel, so orderModel must already be
            // loaded.
            PaypalRequest smartpayRequest = repository.getPaymentRequest(payterId, PayPalService.getInstance().getDeviceData(), "app", payload, "PAYPAL_TOGO", "PayPal", conceptCode, orderModel.getOrders().getOrderId());
            LOG.e(TAG, "create request for getsmartpayAuth" + CommonUtils.convertClassToJson(smartpayRequest));
            repository.getPaypalResponseFromServer(CommonUtils.getRequestBody(requireContext(), smartpayRequest), this, "", conceptCode);
        }
    }

    private void checkGCBalanceForPaymentProcess() {
        showLoadingProgressDialog(getActivity());
        // A zero balance shows the no-balance error instead of applying the card. The progress
        // dialog is dismissed at the end on both branches.
        if (mSelectedGiftCard.getGiftCardBalance() > 0.0f) {
            String giftCardNumber = mSelectedGiftCard.getGiftCardNumber();
            String cardType = mSelectedGiftCard.getGiftCardName();
            // Capitalises only the first letter, e.g. "OLIVE" becomes "Olive". An empty card name
            // throws here.
            cardType = cardType.substring(0, 1).toUpperCase() + cardType.substring(1).toLowerCase();
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance()) {
                String amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ";
                // With nothing applied from the card yet, the bottom line shows the due total
                // rather than the larger balance.
                if (mPayableAmountBySelectedGC == 0.0f) {
                    amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ";
                }
                tvAmountDisplayBtm.setText(amount);
                enableButton(tvPay);
            } else {
                String amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance()) + " ");
                tvAmountDisplayBtm.setText(amount);
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                tvTotalAmountText.setText(getResources().getString(R.string.remaining_amt_due_colon));
                // Split case. Example: total 50.00 with a 20.00 balance leaves
                // mPayableAmountBySelectedGC at 20.00 and mTotalDueAmount at 30.00. The later
                // PayPal and Google Pay paths then charge only that 30.00.
                splitGiftCard = true;
                llGcAmt.setVisibility(View.VISIBLE);
                tvAddCoupon.setEnabled(false);
                tvAddCoupon.setTextColor(getResources().getColor(R.color.line_view));

                // Shows the tail of the card number. Unseparated numbers are cut from index 12 and
                // numbers with separators from index 15, e.g. "1234 5678 9012 3456" gives "3456".
                // Shorter numbers throw StringIndexOutOfBoundsException.
                if (!(giftCardNumber.contains("-") || giftCardNumber.contains(" "))) {
                    tvGcDetails.setText(cardType + " " + giftCardNumber.substring(12));
                } else {
                    tvGcDetails.setText(cardType + " " + giftCardNumber.substring(15));
                }
                tvGcAmount.setText("-" + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())));
                mPayableAmountBySelectedGC = mSelectedGiftCard.getGiftCardBalance();
                mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
                tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
                tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
                setGiftCardDisable(true);
                setPaymentModeView();

                // Pay stays disabled until a second method is chosen for the remaining amount.
                disableButton(tvPay);
                // In mobile pay, tipping is locked and a dialog reports the amount still owed.
                if (isFromMobilePay) {
                    mIsGcInsufficientforPayment = true;
                    setTipClickFalse();
                    String remainingForPayment = getString(R.string.gc_split_remaining_payment_title, CommonUtils.getAmountFormatInDollars(mTotalDueAmount));
                    String remainingForPaymentMessage = getString(R.string.gc_split_remaining_payment_message);
                    showRemainingForPayment(remainingForPayment, remainingForPaymentMessage);
                }
            }
            if (!(giftCardNumber.contains("-") || giftCardNumber.contains(" "))) {
                if (isFromMobilePay) {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, cardType, giftCardNumber.substring(12, giftCardNumber.length())));
                } else {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, cardType, giftCardNumber.substring(12, giftCardNumber.length())));
                }
            } else {
                if (isFromMobilePay) {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, cardType, giftCardNumber.substring(15, giftCardNumber.length())));
                } else {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, cardType, giftCardNumber.substring(15, giftCardNumber.length())));
                }
            }
        } else {
            String errorMessage = getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message);
            String titleMessage = getActivity().getString(R.string.giftcard_no_balance_error_message);
            checkAndShowErrorMessage(errorMessage, titleMessage);
        }
        dismissProgressDialog();
    }

    private void showRemainingForPayment(String title, String message) {
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, message,
                getResources().getString(R.string.button_text_ok), "");
        // OK is the only way out; it unlocks tip selection again before closing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipClickFalse();

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The Yes button removes the coupon when isCoupon is true, otherwise the selected gift card.
     * The dialog cannot be cancelled by back or outside touch.
     */
    private void couponRemoveDialog(String title, String message, final boolean isCoupon) {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setModalAnalytic(title, message);
        dialog.createDialog(title, message, getString(R.string.yes_button), getString(R.string.no_button));
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCoupon) {
                    addOrRemoveCouponCodePayOnline("", false);
                } else {
                    removeSelectedGiftCard();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void removeSelectedGiftCard() {
        if (isFromMobilePay) {
            showPayOnline = true;
        }
        mIsSplitPaymentCC = false;
        mIsSplitPaymentPP = false;
        mIsSplitPaymentGP = false;
        cvvRequiredText.setVisibility(View.GONE);
        llGcAmt.setVisibility(View.GONE);
        tvAddCoupon.setEnabled(true);
        tvAddCoupon.setTextColor(getResources().getColor(R.color.green_color_text));
        tvRemainingAmtMsg.setVisibility(View.GONE);
        splitGiftCard = false;
        llPaymentTextDisplay.setVisibility(View.GONE);
        // The gift card portion must be added back before mPayableAmountBySelectedGC is zeroed
        // below. Example: 30.00 + 20.00 restores the 50.00 total.
        mTotalDueAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        mPayableAmountBySelectedGC = 0.0f;
        mSelectedGiftCard = null;
        disableButton(tvPay);
        payPalBtn.setVisibility(View.GONE);
        mGooglePayBtn.setVisibility(View.GONE);
        // Both the mode view and the adapter are cleared, so the user must pick a payment method
        // again after removing the card.
        mPaymentModeView.clearSelection();
        setGiftCardDisable(false);
        tvGcLimit.setVisibility(View.GONE);
        setPaymentModeView();
        mPaymentAdapter.clearSelection();
    }

    private void setValueTipSelected(View view) {
        // The tip preference is written only when it differs, ignoring case, from the stored one.
        if (!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
            setSelectedTipUI(view);
            PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);
        }
    }

    public void setSelectedTipUI(View v) {
        //current selection UI
        if (oldView != null)
            oldView.setBackgroundResource(R.drawable.border_amt_tip);
        // The previous view is reset before the new one is painted, so tapping the same view twice
        // (oldView == v) still ends with the gradient background.
        v.setBackgroundResource(R.drawable.bg_tip_gradient);

        // The cases are fixed English labels while updatingTipValue compares against string
        // resources; a value matching none of them, such as "Personalizado", leaves every text
        // colour as it was.
        switch (value) {
            case "Custom":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.white));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "20%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.white));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "18%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "15%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "10%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "5%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.white));
                tvFivePer.setTextColor(getResources().getColor(R.color.white));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "No Gratuity":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }

        // Remembered only after painting, so the next tap can reset this view's background.
        oldView = v;
        //to set tip value
        updatingTipValue(value);
    }

    /**
     * updating tip value
     */
    private void updatingTipValue(String value) {
        Log.d(TAG, "updatingTipValue: " + value);
        edtTipAmount.setVisibility(View.GONE);
        tvTipAmount.setVisibility(View.VISIBLE);
        if (value.equalsIgnoreCase(getString(R.string.five_per))) {
            mappingTipToUi(5);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.ten_per))) {
            mappingTipToUi(10);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            mappingTipToUi(15);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            mappingTipToUi(18);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.twenty_per))) {
            mappingTipToUi(20);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.notip))) {
            mappingTipToUi(0);
            updateTipAmount(mTipValue);
        } else {
            edtTipAmount.setVisibility(View.VISIBLE);
            tvTipAmount.setVisibility(View.GONE);
            // These are the labels of the custom button itself, not an amount, so they are not
            // copied into the field and whatever the user typed is kept; any other value is
            // treated as an amount and written into the field.
            if (!value.equalsIgnoreCase("Personalizado") && !value.equalsIgnoreCase("Custom")) {
                edtTipAmount.setText(value);
            }
            if (!CommonUtils.isEmptyTextOrNull(edtTipAmount.getText().toString())) {
                // The "$" is stripped before parsing, so "$4.50" becomes 4.5f; text that is still
                // not a plain decimal number makes Float.valueOf throw NumberFormatException.
                mTipValue = Float.valueOf(edtTipAmount.getText().toString().replace("$", ""));
                updateTipAmount(mTipValue);
            } else {
                // An empty field passes 0 to updateTipAmount without writing 0 into mTipValue.
                updateTipAmount(0);
            }
        }

        // Locale.US keeps "." as the decimal separator whatever the device locale; 3.456f is shown
        // as "3.46".
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipValue)));
        setValueTip();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (getActivity() != null && isAdded()) { //Checking the activity is not empty and the fragment is added to in that activity
            onAnalyticsStateCalled();
            setHeaderContent(true, getResources().getString(R.string.payment_title), true, false);
            hideFooterMenu();

            // Coming back from the pickup-time screen ends the resume here; both flags are cleared
            // so the dialog is offered at most once per return and the card and tip refresh below
            // is skipped.
            if (isCapMan) {
                isCapMan = false;
                if (!isTimeSelected) {
                    showChangeInPickupTimeDialog("", "");
                }
                isTimeSelected = false;
                return;
            }

            // Read on every resume because the user may have logged in through the LoginFragment
            // opened from this screen.
            isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());

            if (isUserLoggedin) {
                checkCardAcknowledgement();
            }

            // offering the login option to guest users
            if (!isUserLoggedin) {
                setTextLayout(true, getString(R.string.login), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks that login was started from here, so the next resume as a
                        // logged-in user reloads tip and cards.
                        isLoginClick = true;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("FROM_PICKUP", "true");
                        getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), mBundle));
                    }
                });

            }

            if (isUserLoggedin && isLoginClick && CommonUtils.isNetworkAvailable(getActivity())) {
                // When no tip has been chosen yet, 15% is used.
                getTipPercentage(CommonUtils.isEmptyTextOrNull(this.value) ? getString(R.string.fifteen_per) : this.value);
                isLoginClick = false;
                //updating cc data when we click on the login after getting back from the login page
                mSelectedCreditCard = null;
                mSelectedGiftCard = null;
                giftCard = false;
                removeSelectedGiftCard();
                setPaymentCardsView();
            }

            //returning from the PayPal / Google Pay flow
            if (mIsPayPalActive || mIsGooglePayActive) {
                // Flags are cleared before returning so a later resume takes the full path; the
                // early return leaves the card list, tip and payment mode untouched while the
                // PayPal or Google Pay result is pending.
                mIsPayPalActive = false;
                mIsGooglePayActive = false;
                MainActivity.mPaypalIsInProgress = false;
                if (!CommonUtils.isNetworkAvailable(getActivity())) { //dismissing the progress if the network is not there
                    dismissProgressDialog();
                }

                return;
            }

            // The pay-at-restaurant amount is hidden only when no gift card split is active and no
            // card was just added.
            if (!splitGiftCard && TextUtils.isEmpty(newlyAddedCardNumber)) {
                hidePayAtRestAmount();
            }

            if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                // Update payment card view for the newly added card
                setPaymentCardsView();
            }

            mTaxView.setVisibility(View.GONE);
            setTipClickTrue();
            // siteConfigModel must be set before this point; it is dereferenced without a null
            // check.
            isEnableFraudProtectForApp = siteConfigModel.isFraudProtectAppEnabled();
            setValueTip();
            // The payment mode is cleared only when no SmartPay payment is running and none of pay
            // at restaurant, PayPal or Google Pay is selected.
            if (!mSmartPayPaymentInProgress && mPaymentModeView != null) {
                if (!mPaymentModeView.isPayAtRestSelected() && !mPaymentModeView.isPayPalSelected() && !mPaymentModeView.isGooglePaySelected()) {
                    clearPaymentModeView();
                }
            }

            // Resuming a paused mobile pay flow: logged-in users lose the receipt email field,
            // guests fetch payment details again for mPaymentCode.
            if (isFromMobilePay && mIsAppPausedMpayFlow) {
                if (isUserLoggedin) {
                    mSendReceiptEmailLayout.setVisibility(View.GONE);
                } else {
                    checkPaymentDetails();
                }
            }
        }
    }


    private void checkPaymentDetails() {
        startGettingPaymentDetails(mPaymentCode);
    }

    /**
     * Method to set payment cards view
     */
    private void setPaymentCardsView() {
        // All three lists are emptied first so the rebuild below does not duplicate cards.
        listCreditCard.clear();
        listGiftCard.clear();
        listBothCard.clear();
        if (isUserLoggedin) {
            updateUserProfileFromService();
        } else {
            setGuestPaymentCards();
        }
    }

    private void setUserPaymentCards() {
        // Gift card entries are counted afresh on every rebuild.
        giftvalue = 0;
        if (!listGiftCard.isEmpty()) {
            for (int i = 0; i < listGiftCard.size(); i++) {
                // Only gift cards with a positive balance are offered; each is relabelled as a US
                // gift card.
                if (listGiftCard.get(i).getGiftCardBalance() > 0) {
                    GiftCardListModel giftCardListModel = listGiftCard.get(i);
                    giftCardListModel.setCountry("US");
                    giftCardListModel.setGiftCardName(getString(R.string.gift_card));
                    PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                    paymentBothCardModel.setGiftCard(true);
                    paymentBothCardModel.setGcModel(giftCardListModel);
                    listBothCard.add(paymentBothCardModel);
                }
            }
            // If no gift card has a balance the credit cards are shown instead; otherwise
            // setDefaultPaymentMethod takes over and credit cards are not added here.
            if (listBothCard.isEmpty()) {
                populateCreditCardData();
            } else {
                //setting default payment method if we have valid gift card
                setDefaultPaymentMethod();
            }
        } else {
            populateCreditCardData();
        }
    }

    private void populateCreditCardData() {
        if (!listCreditCard.isEmpty()) {
            // Both branches keep the same order: the temporary gift card entry first, saved credit
            // cards next, the temporary credit card entry last.
            addTemporaryGiftCard();
            for (int i = 0; i < listCreditCard.size(); i++) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(listCreditCard.get(i));
                listBothCard.add(paymentBothCardModel);
            }
            addTemporaryCreditCard();
        } else {
            addTemporaryGiftCard();
            addTemporaryCreditCard();
        }
        setRecyclerCardView();
    }

    private void setGuestPaymentCards() {
        addTemporaryGiftCard();
        addTemporaryCreditCard();
        setRecyclerCardView();
    }

    private void setRecyclerCardView() {
        // The adapter is created once; later rebuilds hand it the refreshed list.
        if (mPaymentAdapter == null) {
            mPaymentAdapter = new PaymentRecycleAdapter(getContext(), listBothCard, this);
        } else {
            mPaymentAdapter.setmAryListBothCards(listBothCard);
        }
        setPaymentModeView();
        if (listBothCard.size() > 0) {
            if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                // A newly added card wins over the plain first-card highlight and is also marked
                // selected; with a split gift card the earlier gift card selection is restored as
                // well.
                newlyAddedCardPosition = getNewlyAddedCardPosition(newlyAddedCardNumber);
                listBothCard.get(newlyAddedCardPosition).setHighlighted(true);
                listBothCard.get(newlyAddedCardPosition).setSelected(true);
                if (splitGiftCard) {
                    checkIsGiftCardSelected();
                }
            } else if (splitGiftCard) {
                checkIsGiftCardSelected();
            } else {
                listBothCard.get(0).setHighlighted(true);
            }

            // The first time cards exist the adapter is attached and the newly added card state is
            // left as it is; only on later refreshes does the list scroll, set the default card,
            // and clear that state so the next rebuild does not select the same card again.
            if (mRecyclerView.getAdapter() == null) {
                setAdapter();
            } else {
                mPaymentAdapter.notifyDataSetChanged();
                // newlyAddedCardPosition is 0 when no card was just added, so the list scrolls
                // back to the top.
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, newlyAddedCardPosition);
                setDefault(mNewCard, newlyAddedCardPosition);
                newlyAddedCardPosition = 0;
                newlyAddedCardNumber = null;
            }
            // Saved cards stay hidden while pay at restaurant is shown.
            if (!showRestaurantPay) {
                savedCardsContainer.setVisibility(View.VISIBLE);
            } else {
                savedCardsContainer.setVisibility(View.GONE);
            }
        } else {
            savedCardsContainer.setVisibility(View.GONE);
            // With no cards at all, the default is set to the empty "no default" marker at
            // position 0.
            setDefault(mNoDefaultCard, 0);
        }
    }

    private int getNewlyAddedCardPosition(String newlyAddedCardNumber) {
        for (int i = 0; i < listBothCard.size(); i++) {
            if (listBothCard.get(i).isCreditCard()) {
                String paymentCardToken = listBothCard.get(i).getCcModel().getPaymentCardToken();
                // compare with the token of the most recently added card
                if (paymentCardToken.equalsIgnoreCase(mNewAddedCardToken.get(mNewAddedCardToken.size() - 1))) {
                    return i;
                }
            }
            // Gift cards are matched by exact number, credit cards by token ignoring case.
            if (listBothCard.get(i).isGiftCard()) {
                String giftCardNumber = listBothCard.get(i).getGcModel().getGiftCardNumber();
                if (newlyAddedCardNumber.equals(giftCardNumber)) {
                    return i;
                }
            }
        }
        // No match falls back to index 0, so the first card in the list is then highlighted and
        // selected as if it were the new one.
        return 0;
    }

    /**
     * Restores the gift card chosen before the list was rebuilt; it is highlighted only at index
     * 0, and nothing happens if no gift card was selected or it is no longer listed.
     */
    private void checkIsGiftCardSelected() {
        if (mSelectedGiftCard != null) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isGiftCard()) {
                    String giftCardNumber = listBothCard.get(i).getGcModel().getGiftCardNumber();
                    if (mSelectedGiftCard.getGiftCardNumber().equals(giftCardNumber)) {
                        listBothCard.get(i).setSelected(true);
                        if (i == 0) {
                            listBothCard.get(i).setHighlighted(true);
                        }
                        checkCardDetails(i);
                        return;
                    }
                }
            }
        }
    }

    private void setAdapter() {
        mRecyclerView.setAdapter(mPaymentAdapter);
        // Runs after the first layout pass, when child widths are known. It picks the start
        // position: a newly added card first, then the profile's default credit card token, else
        // position 0.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //Remove listener so that this runs only once.
                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int scrollToPosition = 0;
                        String calledFrom = "";
                        String defaultCard = "";
                        if (TextUtils.isEmpty(newlyAddedCardNumber)) {//on child fragment created first time and on child fragment reopen after close
                            if (userProfileModel != null) {
                                defaultCard = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                            }
                            if (TextUtils.isEmpty(defaultCard)) {
                                calledFrom = mNoDefaultCard;
                                scrollToPosition = 0;
                            } else {
                                scrollToPosition = getDefaultCreditCardPostion(defaultCard);
                                calledFrom = mDefaultCard;
                            }
                        } else {
                            scrollToPosition = newlyAddedCardPosition;
                            calledFrom = mNewCard;
                            //setting selected card null after gettingIt
                            newlyAddedCardPosition = 0;
                            newlyAddedCardNumber = null;
                        }

                        if (mLayoutManager.getItemCount() > 0) {
                            beforeView = mRecyclerView.getChildAt(scrollToPosition);
                            if (beforeView != null) {
                                beforeView.setAlpha(1);
                                int selectedItemPosition = scrollToPosition;
                                View lView = mRecyclerView.getChildAt(selectedItemPosition);
                                int mListItemWidth = lView.getWidth();
                                int mParentWidth = mRecyclerView.getMeasuredWidth();
                                // Centering padding: each side gets half the space the item leaves
                                // free, so with a 1080 px parent and an 800 px item both sides get
                                // 140 px and the snapped item sits in the middle.
                                int sidePadding = (mParentWidth - mListItemWidth) / 2;
                                mRecyclerView.setPadding(sidePadding, 0, sidePadding, 0);
                                mRecyclerView.scrollToPosition(scrollToPosition);
                            }
                        }
                        setDefault(calledFrom, scrollToPosition);

                    }
                });

        // The helper is created and attached only once. A second LinearSnapHelper attached to the
        // same RecyclerView would throw, because each installs its own fling listener.
        if (snapHelper == null) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling stops, so intermediate positions never change opacity
                // or highlight state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(mLayoutManager);
                    if (beforeView != view) {
                        if (view != null) {
                            int position = mLayoutManager.getPosition(view);
                            Log.e("Snapped Item Position:", "" + position);
                            // In split gift-card mode, a gift card that is not selected stays
                            // dimmed even when snapped. Every other snapped card is shown at full
                            // opacity.
                            if (!splitGiftCard || !listBothCard.get(position).isGiftCard() || listBothCard.get(position).isSelected()) {
                                view.setAlpha(1);
                            }

                            listBothCard.get(position).setHighlighted(true);

                            if (beforeView != null) {
                                beforeView.setAlpha((float) 0.5);
                                clearHighlight(position);
                            }

                            // beforeView always tracks the card shown as current, so the next snap
                            // can dim it.
                            beforeView = view;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the index of the first credit card whose token matches, ignoring case, and marks
     * that card selected. It returns 0 when nothing matches, which looks the same as a match at
     * index 0.
     */
    private int getDefaultCreditCardPostion(String defaultCard) {
        int defaultPosition = 0;
        if (!TextUtils.isEmpty(defaultCard)) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isCreditCard() && listBothCard.get(i).getCcModel().getPaymentCardToken().equalsIgnoreCase(defaultCard)) {
                    defaultPosition = i;
                    listBothCard.get(i).setSelected(true);
                    break;
                }
            }
        }
        return defaultPosition;
    }

    /**
     * Leaves exactly one item highlighted, the one at scrollPos. A position outside the list
     * clears every highlight.
     */
    public void clearHighlight(int scrollPos) {

        for (int previousItem = 0; previousItem < listBothCard.size(); previousItem++) {
            if (previousItem != scrollPos)
                listBothCard.get(previousItem).setHighlighted(false);
            else
                listBothCard.get(previousItem).setHighlighted(true);
        }
    }

    /**
     * The view is built and wired once, then refreshed with the current payment flags on every
     * call.
     */
    private void setPaymentModeView() {
        if (mPaymentModeView == null) {
            mPaymentModeView = new PaymentModeView(requireContext());
            mPaymentModeView.initView(fragmentView);
            mPaymentModeView.setClickListener(this);
        }
        mPaymentModeView.setUpView(showPayOnline, showRestaurantPay, showBothPay, showPayPal, isGiftCardDisable());
    }

    private void clearPaymentModeView() {
        if (mPaymentModeView != null) {
            // Fully clears the selected UI only when none of pay-at-restaurant, PayPal or Google
            // Pay is selected. Otherwise it clears just the selection.
            if (!mPaymentModeView.isPayAtRestSelected() && !mPaymentModeView.isPayPalSelected() && !mPaymentModeView.isGooglePaySelected()) {
                mPaymentModeView.clearSelectedUI();
            } else {
                mPaymentModeView.clearSelection();
            }
        }
    }

    private void getCreateOrderModel() {
        try {
            createOrders = CacheUtils.getOrderCache(getActivity());
            orderModel = CacheUtils.getOrderDetailCache(getActivity());
            prepAndCookTime = orderModel.getPrepAndCookTime();
            isCatering = OrderUtils.hasCateringItem(orderModel);

            // Compute the price details
            mTotalDueAmount = orderModel.getOrders().getPricingSummary().getTotal();
            // Keeps the total before any tip change, so updateTipAmount can rebuild the due amount
            // from this base instead of adding tips on top of each other.
            mCheckTotalAmount = mTotalDueAmount;
            mTaxAmount = orderModel.getOrders().getPricingSummary().getTax();
            mSubTotalAmount = orderModel.getOrders().getPricingSummary().getSubTotalWithoutItemDiscount();
            mTipAmount = orderModel.getOrders().getPricingSummary().getTip();
            bagFeeAmount = orderModel.getOrders().getPricingSummary().getBagFee();

            tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTaxAmount)));
            tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
            tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));

            // The bag fee row shows only when the fee is non-zero and the cart actually has a bag.
            if (bagFeeAmount != 0 && orderModel.getOrders().isCartHasBag()) {
                mBaggingFeeLayout.setVisibility(View.VISIBLE);
                tvBagFeeAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", bagFeeAmount)));
            } else {
                mBaggingFeeLayout.setVisibility(View.GONE);
            }


            applyCouponDiscount(orderModel);

        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * Guest-entered credit cards are appended after the saved ones, and their tokens are collected
     * in mNewAddedCardToken.
     */
    private void addTemporaryCreditCard() {
        if (OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity()).size() != 0) {

            for (CreditCardSubmitModel cc : OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity())) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(cc);
                listBothCard.add(paymentBothCardModel);
                mNewAddedCardToken.add(cc.getPaymentCardToken());

            }
        }
    }

    private void addTemporaryGiftCard() {
        if (OliveGardenApplication.getInstance().getGiftCardGuest(getActivity()).size() != 0) {
            for (GiftCardListModel gc : OliveGardenApplication.getInstance().getGiftCardGuest(getActivity())) {
                // Only gift cards with a positive balance that are not already in the list are
                // added.
                if (gc.getGiftCardBalance() > 0) {
                    if (!(isGiftCardAlreadyExist(gc.getGiftCardNumber()))) {
                        PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                        paymentBothCardModel.setGiftCard(true);
                        paymentBothCardModel.setGcModel(gc);
                        listBothCard.add(paymentBothCardModel);
                    }
                }
            }
            setPaymentModeView();
            // giftCard becomes true whenever the guest gift card list is non-empty, even if every
            // card was skipped above.
            giftCard = true;
        } else {
            giftCard = false;
        }
    }

    private void setValueTip() {
        // Fills the five preset tip buttons (5, 10, 15, 18 and 20 percent). Locale.US keeps the
        // decimal separator a dot before dollar formatting.
        float value = mappingTipToUi(5);
        String tipText5 = String.format(Locale.US, "%.2f", value);
        String amountOutput = CommonUtils.getAmountFormatInDollars(tipText5);
        tvFivePerValue.setText(amountOutput);


        float value10 = mappingTipToUi(10);
        String tipText10 = String.format(Locale.US, "%.2f", value10);
        String amountOutput10 = CommonUtils.getAmountFormatInDollars(tipText10);
        tvTenPerValue.setText(amountOutput10);

        float value15 = mappingTipToUi(15);
        String tipText15 = String.format(Locale.US, "%.2f", value15);
        String amountOutput15 = CommonUtils.getAmountFormatInDollars(tipText15);
        tvFifteenPerValue.setText(amountOutput15);

        float value18 = mappingTipToUi(18);
        String tipText18 = String.format(Locale.US, "%.2f", value18);
        String amountOutput18 = CommonUtils.getAmountFormatInDollars(tipText18);
        tvEightTeenPerValue.setText(amountOutput18);


        float value20 = mappingTipToUi(20);
        String tipText20 = String.format(Locale.US, "%.2f", value20);
        String amountOutput20 = CommonUtils.getAmountFormatInDollars(tipText20);
        tvTwentyPerValue.setText(amountOutput20);

    }

    private float mappingTipToUi(int mPercentageValue) {
        // Site config is loaded lazily on first use and reused afterwards.
        if (mSiteConfig == null) {
            mSiteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity());
        }
        // The delivery fee argument is fixed at 0. Whether tax counts toward the tip base comes
        // from site config.
        float mTotalPaymentForTip = CommonUtils.getTotalPaymentForTip(mSubTotalAmount, mTaxAmount, 0,
                mSiteConfig.isIncludeTaxForTip(), mSiteConfig.isIncludeDeliveryFeeForTip());
        // Side effect: mTipValue ends up holding the last percentage computed, which after
        // setValueTip is the 20% value.
        mTipValue = calculateValueFromPercentage(mTotalPaymentForTip, mPercentageValue);
        return mTipValue;
    }

    /**
     * Used to update tip LineItem value.
     *
     * @param mUpdatedPrice updated tip value
     */
    private void updateTipAmount(float mUpdatedPrice) {

        String roundedTip = String.format(Locale.US, "%.2f", mUpdatedPrice);
        // Rounds the tip to two decimals before it is used in the total, so the shown and stored
        // tip match.
        mTipAmount = Float.parseFloat(roundedTip.replace(",", "."));
        // Due amount = check total + tip - amount covered by the selected gift card. For example,
        // 40.00 + 6.00 - 10.00 = 36.00.
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        if (mPayableAmountBySelectedGC > 0) {
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
        }
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));

        // The bottom button shows the due amount unless a gift card is involved. Then it may show
        // the gift card balance instead: in split mode when no other payment method is chosen, or
        // when currentSection is 1.
        if (mSelectedGiftCard == null) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        } else if (splitGiftCard) {
            //if there is single card or two card

            if (mSelectedCreditCard != null || mSelectedPaypal != null || mPaymentModeView.isGooglePaySelected()) {
                tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
            } else {
                tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
            }
        } else if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance() && !splitGiftCard) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        } else if (currentSection == 1) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
        } else {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        }

        // Once the tip change leaves nothing due, the selected gift card is dropped.
        if (mTotalDueAmount <= 0 && mSelectedGiftCard != null) {
            removeSelectedGiftCard();
        }
    }



    private void couponPopUp() {
        final TalrinoEditTextDialog talrinoEditTextDialog = new TalrinoEditTextDialog(getActivity());
        talrinoEditTextDialog.setText("");
        // Coupon codes are capped at 30 characters.
        talrinoEditTextDialog.setEditTextMaxLength(30);
        talrinoEditTextDialog.createDialog(getString(R.string.enter_coupon),
                true, new TalrinoEditTextDialog.onDialogEditTextClick() {
                    @Override
                    public void onClickOk(String text) {

                        // Ignores the click if the fragment is no longer attached, because
                        // getString and the dialogs need a live activity.
                        if (getActivity() != null && isAdded()) {
                            // Whitespace-only input is rejected with an error dialog. Otherwise
                            // the coupon goes to the mobile-pay or pay-online path.
                            if (text.trim().length() > 0) {
                                if (isFromMobilePay) {
                                    mobilePayApplyCouponProcess(text);
                                } else {
                                    addOrRemoveCouponCodePayOnline(text, true);
                                }
                            } else {
                                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");

                            }
                            talrinoEditTextDialog.dismiss();
                        }
                    }

                    @Override
                    public void OnClickCancel() {
                        talrinoEditTextDialog.dismiss();
                    }
                },getActivity().getString(R.string.applyCap));
    }


    private void submitOrderWithPayPal(PaypalResponse paypalResponse) {
        // Without a PayPal nonce there is no payer data, so no order is built and only the generic
        // service dialog is shown.
        if (payPalAccountNonce == null) {
            CommonUtils.showServiceOffDialog(getContext());
            return;
        }
        String loyaltyPointsNumber = loyalityPhNo;

        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        // When the pickup time was updated the payment has already been taken, and the request is
        // flagged so it is not charged again.
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        // Normalises a formatted phone number, so "(123) 456-7890" becomes "123-456-7890": "(" and
        // spaces are dropped and ")" becomes "-".
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", ""));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.paypalPayment_type));
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setMakePayment("true");
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. The auth
        // amount below is total plus tip.
        paymentDetails.setAmount(String.format(Locale.US, "%.2f", orderModel.getOrders()
                .getPricingSummary().getTotal()));
        paymentDetails.setAuthAmount(String.format(Locale.US, "%.2f", (orderModel.getOrders()
                .getPricingSummary().getTotal() + mTipAmount)));
        paymentDetails.setTipAmount(String.format(Locale.US, "%.2f", mTipAmount));


        PayPalPayment payPalPayment = new PayPalPayment();
        payPalPayment.setPaymentCardToken(paypalResponse.getPaypalToken());
        payPalPayment.setCardAlias("");
        payPalPayment.setFirstName(payPalAccountNonce.getFirstName());
        payPalPayment.setLastName(payPalAccountNonce.getLastName());
        payPalPayment.setPhone(payPalAccountNonce.getPhone());
        payPalPayment.setAuthorizationId(paypalResponse.getFdAuthorizationId());

        // Each non-empty part keeps a trailing comma except region, so "1 Main St", "Town", "FL"
        // gives "1 Main St,Town,FL". Empty parts are dropped along with their comma.
        String billingAddress = checkNull(payPalAccountNonce.getBillingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getRegion(), false);

        String shippingAddress = checkNull(payPalAccountNonce.getShippingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getRegion(), false);
        try {
            // URL-encoded so the commas and spaces travel as %2C and +.
            payPalPayment.setBillingAddress(URLEncoder.encode(billingAddress, "UTF-8"));
            payPalPayment.setShippingAddress(URLEncoder.encode(shippingAddress, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithPayPal: " + e);
        }

        payPalPayment.setExpirationMonth(paypalResponse.getExpiryMonth());
        payPalPayment.setExpirationYear(paypalResponse.getExpiryYear());
        payPalPayment.setType(getString(R.string.paypalPayment_type));
        payPalPayment.setEmail(payPalAccountNonce.getEmail());
        if (splitGiftCard) {
            // Tip is split between the gift card and PayPal in proportion to each one's share of
            // the combined amount. Example: due 30, gift card 20, tip 10 gives net 50, a gift card
            // tip share of 20/50*10 = 4, a PayPal tip of 6 and a PayPal amount of 50-(20+6) = 24.
            float netAmount = (mTotalDueAmount + mPayableAmountBySelectedGC);
            float netChargeFromGiftCard = (mPayableAmountBySelectedGC / netAmount) * mTipAmount;
            float netTips = mTipAmount - netChargeFromGiftCard;
            float totalDueAmount = netAmount - (mPayableAmountBySelectedGC + netTips);
            PaymentDetails giftcardPaymentDetails = new PaymentDetails();
            giftcardPaymentDetails.setTransType(getString(R.string.gcb));
            giftcardPaymentDetails.setStatus(getString(R.string.success));
            giftcardPaymentDetails.setAuthTransID("");
            // The gift card amount excludes its tip share, so amount plus tip equals
            // mPayableAmountBySelectedGC. In the example that is 16 + 4 = 20.
            giftcardPaymentDetails.setGiftCard(
                    splitPaymentWithPaypal(mPayableAmountBySelectedGC - netChargeFromGiftCard, netChargeFromGiftCard));
            paymentDetailsList.add(giftcardPaymentDetails);
            // PayPal is charged 24 with tip 6 and auth 30, so both tenders together cover the net
            // 50.
            payPalPayment.setAmount(amountFormat.format(totalDueAmount));
            payPalPayment.setAuthAmount(amountFormat.format(totalDueAmount + netTips));
            payPalPayment.setTipAmount(amountFormat.format(netTips));
        } else {
            payPalPayment.setAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            payPalPayment.setAuthAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount));
            payPalPayment.setTipAmount(amountFormat.format(mTipAmount));
        }

        paymentDetails.setPayPalPayment(payPalPayment);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);

        createOrderBeforeSubmit(submitOrderModel);
    }


    /**
     * Returns "" for null or empty input. Otherwise it returns the value, followed by a comma when
     * isComma is true.
     */
    public String checkNull(String string, boolean isComma) {
        if (TextUtils.isEmpty(string))
            return "";
        return string + (isComma ? "," : "");
    }

    private GiftCardSubmitModel splitPaymentWithPaypal(double subtotalGiftCard, double tip) {
        // Dashes are removed, so the number is sent as plain digits.
        String giftCardNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");

        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        giftCardSubmitModel.setAmount(amountFormat.format(subtotalGiftCard));
        giftCardSubmitModel.setGiftCardNumber(giftCardNumber);
        giftCardSubmitModel.setGiftCardType(getString(R.string.oliusa));
        // Auth amount is the full gift card portion including its tip share, not the tip-free
        // amount set above.
        giftCardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
        giftCardSubmitModel.setTipAmount(amountFormat.format(tip));
        // Same fraud-protection rule as the card paths: correlation id and local time only when
        // enabled for the app.
        if (isEnableFraudProtectForApp) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        return giftCardSubmitModel;
    }


    private void payAtRestSubmitOrder() {
        String loyaltyPointsNumber = loyalityPhNo;
        showLoadingProgressDialog(getContext());
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.instore_payment));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", ""));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.tog));
        // String.valueOf does not pad to two decimals, so 12.5 is sent as "12.5". The tip is
        // always 0.00 when paying in the restaurant.
        paymentDetails.setAuthAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setTipAmount("0.00");

        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        LOG.e(TAG, "create request submit order payatrest" + CommonUtils.convertClassToJson(submitOrderModel));
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Create Order , Calling create Order API
     *
     * @param submitOrderModel
     */

    private void createOrderBeforeSubmit(SubmitOrderModel submitOrderModel) {
        // Stored on the fragment before either asynchronous call starts, so the model outlives
        // this method.
        this.submitOrderModel = submitOrderModel;
        showLoadingProgressDialog(getActivity());
        try {
            // An updated pickup time skips order creation and submits directly. Otherwise the
            // order is created first and the create callback takes it from there.
            if (isPickupTimeUpdated)
                OrderService.getInstance().submitOrders(getContext(), submitOrderModel, createOrders, retrofitCallBackSubmitOrder);
            else
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment", createOrderBeforeSubmitCallback);
        } catch (BaseException e) {
            // A BaseException here is only logged. No request is sent and no dialog is shown from
            // this method.
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handling for create Order Failure or SubmitOrder Failure
     *
     * @param errorMessage
     */
    private void submitOrderErrorResponseHandler(String errorMessage) {
        ErrorModel error = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(errorMessage, ErrorModel.class);
        // An unparsable body or one without an error object falls back to the generic dialog.
        if (error != null && error.getError() != null) {
            String messageError = error.getError().getMessage();
            String messageCode = error.getError().getCode();
            // Checks run in order. A loyalty rejection matches on either the message text or the
            // code, and is handled before the time-slot and fraud codes.
            if ("Invalid Loyalty Rewards Number".equalsIgnoreCase(messageError) || "rewardExceptions".equalsIgnoreCase(messageCode))
                showInvalidLoyaltyPopUp();
            else if ("OrderService-800".equalsIgnoreCase(messageCode))
                checkUnavailableTimeSlot();
            else if ("dfpRejectType".equalsIgnoreCase(messageCode)) {
                // The dedicated fraud-rejection message is shown only when both the app-level and
                // restaurant-level enforcement flags are on. Otherwise the generic dialog appears.
                if (siteConfigModel.isFraudProtectEnforceAppEnabled() && restaurantDetail.isFraudProtectEnforceRestaurantEnabled())
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.message_error_dfpRejectType), getString(R.string.title_modal_error_dfpRejectType));
                else
                    CommonUtils.showServiceOffDialog(getContext());
            } else
                CommonUtils.showServiceOffDialog(getContext(), messageError);
        } else
            CommonUtils.showServiceOffDialog(getContext());
    }

    private void showInvalidLoyaltyPopUp() {
        String title = getString(R.string.invalid_loyalty_number_title),
                content = getString(R.string.invalid_loyalty_number_message);

        // Adding to capture if the Loyalty User Enters Invalid Value
        CommonUtils.showServiceOffDialog(getContext(),
                content,
                title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is cleared in both the field and the stored preference before
                        // retrying, so the retry is sent without the rejected number.
                        loyalityPhNo = "";
                        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getContext(),loyalityPhNo);
                        validateSubmitOrder();
                    }
                });
    }

    private void openOrderConfirmationScreen() {
        // The last order is saved for reorder and lifetime value is tracked before navigating,
        // while orderModel still describes this order.
        CacheUtils.saveLastOrderForReorder(getActivity());
        trackLifetimeValueIncrease();
        UpsellManager.trackUpSellConfirmation(orderModel.getOrders());

        Bundle bundle = new Bundle();
        bundle.putString("keys,KEY_PAYMEN_COUPON_CODE", createOrders.getCouponCode().toUpperCase());
        bundle.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);
        UpsellManager.setIsAlreadySuggest(false);
        getTabFragmentManager().addFragmentInCurrentTab((OrderConfirmationFragment) instantiate
                (getActivity(), OrderConfirmationFragment.class.getName(),
                        bundle));
        trackSuccessPayment();
    }

    private void trackSuccessPayment() {
        //endPurchase in TimeUntilPurchase
        HashMap<String, Object> state = new HashMap<>();
        state.put("talrino.og.traffic.pagename", getString(R.string.order_confirmation));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic("TimeUntilPurchase", state);
        HashMap<String, Object> stateData = new HashMap<>();
        stateData.put("talrino.og.traffic.pagename", getString(R.string.order_confirmation));
        stateData.put("orderType", isCatering ? "Catering Pickup" : "Individual ToGo");
        stateData.put("orderSubtotal", CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
    }

    private void trackLifetimeValueIncrease() {
        HashMap<String, Object> state = new HashMap<>();
        String accountId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        String orderId = orderModel.getOrders().getOrderId();
        // Lifetime value is the pricing summary total plus its tip. The order id is reported under
        // both the order and togo keys.
        double totalValue = orderModel.getOrders().getPricingSummary().getTotal() + orderModel.getOrders().getPricingSummary().getTip();
        state.put("talrino.og.account.atgid", accountId);
        state.put("talrino.og.orderConfirmation.orderID", orderId);
        state.put("talrino.og.orderConfirmation.togoID", orderId);
        TalrinoAnalyticUtils.setLifetimeValueIncrease(totalValue, state);
    }

    private void payWithSavedCard(CreditCardSubmitModel cardSubmitModel, String cvv) {

        try {
            SubmitOrderModel submitOrderModel;
            // Only a logged-in user with a non-temporary card goes through the vaulted-card path.
            // Guests and temporary cards send full card details and a billing address.
            if (isUserLoggedin && !cardSubmitModel.getTemporary())
                submitOrderModel = cardSavedLogin(cardSubmitModel, cvv);
            else // Adding for Temporary Card Support
                submitOrderModel = cardSavedNonLogin(cardSubmitModel);
            LOG.e(TAG, "create request submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitOrderModel);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private SubmitOrderModel cardSavedNonLogin(CreditCardSubmitModel cardSubmitModel) {
        String loyaltyPointsNumber = loyalityPhNo;
        loyaltyPointsNumber = loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber);

        ArrayList<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthTransID("");
        paymentDetails.setValidateBillingAddress("false");
        paymentDetails.setMakePayment("true");

        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmit.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmit.setPaymentCardToken(cardSubmitModel.getPaymentCardToken());
        creditCardSubmit.setCreditCardType(cardSubmitModel.getCardType().toUpperCase());
        creditCardSubmit.setNickName(cardSubmitModel.getNameOnCard().trim());
        creditCardSubmit.setCardAlias(cardSubmitModel.getCardAlias());
        creditCardSubmit.setExpirationMonth(cardSubmitModel.getExpirationMonth());
        creditCardSubmit.setExpirationYear(cardSubmitModel.getExpirationYear());
        // The correlation id and device local time are attached only when fraud protection is
        // enabled for the app.
        if (isEnableFraudProtectForApp) {
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmit.setBillingAddress(mapBillingAddress(cardSubmitModel));
        paymentDetails.setCreditCard(creditCardSubmit);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        return submitOrderModel;
    }

    private BillingAddress mapBillingAddress(CreditCardSubmitModel cardSubmitModel) {
        String firstName, lastName;
        // Splits at the first space only, so "Ann Marie Lee" gives first name "Ann" and last name
        // "Marie Lee". A single word leaves the last name empty.
        String[] names = cardSubmitModel.getNameOnCard().split(" ", 2);


        firstName = names[0];
        lastName = (names.length) > 1 ? names[1] : "";


        String address1 = "", address2 = "", city = "", state = "", postCode = "", country = "";
        // With no billing address, or with empty or null fields, every address value is sent as an
        // empty string rather than null.
        if (cardSubmitModel.getBillingAddress() != null) {
            BillingAddress billingAddress = cardSubmitModel.getBillingAddress();
            address1 = !CommonUtils.isEmptyTextOrNull(billingAddress.getAddress1()) ? billingAddress.getAddress1() : "";
            address2 = !CommonUtils.isEmptyTextOrNull(billingAddress.getAddress2()) ? billingAddress.getAddress2() : "";
            city = !CommonUtils.isEmptyTextOrNull(billingAddress.getCity()) ? billingAddress.getCity() : "";
            state = !CommonUtils.isEmptyTextOrNull(billingAddress.getState()) ? billingAddress.getState() : "";
            postCode = !CommonUtils.isEmptyTextOrNull(billingAddress.getZip()) ? billingAddress.getZip() : "";
            country = !CommonUtils.isEmptyTextOrNull(billingAddress.getCountry()) ? billingAddress.getCountry() : "";
        }
        BillingAddress modifiedBillingAddress = new BillingAddress();
        modifiedBillingAddress.setFirstName(firstName);
        modifiedBillingAddress.setLastName(lastName);
        modifiedBillingAddress.setAddress1(address1);
        modifiedBillingAddress.setAddress2(address2);
        modifiedBillingAddress.setCity(city);
        modifiedBillingAddress.setState(state);
        modifiedBillingAddress.setPostalCode(postCode);
        modifiedBillingAddress.setCountry(country);

        return modifiedBillingAddress;
    }

    private SubmitOrderModel cardSavedLogin(CreditCardSubmitModel cardSubmitModel, String cvv) {
        String loyaltyPointsNumber = loyalityPhNo;
        loyaltyPointsNumber = loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setMakePayment("true");
        paymentDetails.setValidateBillingAddress("false");
        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmit.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmit.setPaymentCardToken(cardSubmitModel.getPaymentCardToken());
        creditCardSubmit.setTax(orderModel.getOrders().getPricingSummary().getTax());
        if (isEnableFraudProtectForApp) {
            if (mNewAddedCardTokenCorelationID.containsKey(cardSubmitModel.getPaymentCardToken()))
                String.valueOf(mNewAddedCardTokenCorelationID.get(cardSubmitModel.getPaymentCardToken()));
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        // A saved card is sent as a vaulted card on file, with tax and without card holder or
        // billing details.
        paymentDetails.setCardOnFile(true);
        paymentDetails.setAcceptClientType("togo-togo-tokenizecard");
        paymentDetails.setVaultedCard(creditCardSubmit);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber);
        return submitOrderModel;
    }

    private void payThroughGiftCardPayOnLine(String mSelectedGiftCardNumber) {
        try {
            // Normalizes the loyalty phone, so "(555) 123-4567" becomes "555-123-4567".
            String ohPhone = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            String giftcardNumber = mSelectedGiftCardNumber.replace("-", "");

            SubmitOrderModel submitobj = new SubmitOrderModel();
            // When the pickup time was changed, the submit marks payment as already processed.
            if (isPickupTimeUpdated) {
                submitobj.setPaymentAlreadyProcessed("true");
            }

            submitobj.setOrderId(orderModel.getOrders().getOrderId());
            submitobj.setPaymentOption(getString(R.string.pay_online));
            submitobj.setCouponCode(mAppliedCouponCode.toUpperCase());
            submitobj.setLoyaltyPhoneNumber(ohPhone);

            ArrayList<PaymentDetails> paymentDetails = new ArrayList<>();
            PaymentDetails giftCard = new PaymentDetails();
            giftCard.setTransType(getString(R.string.gcb));
            giftCard.setStatus(getString(R.string.success));
            giftCard.setAuthTransID("");
            GiftCardSubmitModel giftcardSubmitModel = new GiftCardSubmitModel();
            giftcardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
            giftcardSubmitModel.setGiftCardNumber(giftcardNumber);
            giftcardSubmitModel.setGiftCardType(getString(R.string.oliusa));
            // The amount is the order total and the auth amount adds the tip: a total of 30 and a
            // tip of 5 authorize 35.0. String.valueOf is used here, not amountFormat, so no
            // two-decimal rounding is applied.
            giftcardSubmitModel.setAuthAmount(String.valueOf((orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
            giftcardSubmitModel.setTipAmount(String.valueOf(mTipAmount));

            // Dynamic fraudNet session ID
            if (isEnableFraudProtectForApp) {
                giftcardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftcardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }

            giftCard.setGiftCard(giftcardSubmitModel);
            paymentDetails.add(giftCard);
            submitobj.setPaymentDetails(paymentDetails);
            LOG.e(TAG, "create request giftcard submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitobj);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
        }
    }

    private void addOrRemoveCouponCodePayOnline(String couponCode, boolean isAdd) {
        try {
            // The cached order is the request body. Without one, nothing is sent and no progress
            // dialog is shown.
            createOrders = CacheUtils.getOrderCache(getActivity());
            if (CommonUtils.isNull(createOrders)) {
                return;
            }
            createOrders.setCouponCode(couponCode);
            showLoadingProgressDialog(getActivity());
            // If the pickup time is no longer available, a new one is computed in the restaurant's
            // time zone from its prep and cook time and written into the order.
            if (!isAvailableTimeToOrder(restaurantDetail, orderModel.getPrepAndCookTime())) {
                Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
                String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
                String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);
                createOrders.setPickupTime(pickupTime);
                createOrders.setPickupDate(pickupDate);
            }
            if (isAdd) {
                createOrders.setCouponCode(couponCode);
                createOrders.setRemoveCouponFromOrder(false);
            } else {
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
            }
            // The cache is written before item instructions are cleared below.
            CacheUtils.updateOrder(getActivity(), createOrders);

            // Item instructions are not sent when the restaurant does not enable them
            if (!restaurantDetail.isEnableItemLevelInstructions()) {
                for (int i = 0; i < createOrders.getMenus().size(); i++) {
                    ((OrderMenuItem) createOrders.getMenus().get(i)).setItemInstructions(null);
                }
            }

            // Add and remove use separate callbacks so each can update the totals its own way.
            if (isAdd) {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment",
                        applyCouponPayOnlineCallback);
            } else {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment",
                        removeCouponPayOnlineCallback);
            }
        } catch (Exception ex) {
            // The progress dialog is dismissed here because no callback will run.
            LOG.e(TAG, "Exception: Error: ", ex);
            dismissProgressDialog();
        }
    }

    /**
     * getError() must be non-null. Every branch clears the coupon from the cached order, so the
     * next create order call is sent without it.
     */
    private void checkErrorResponseCreateOrder(ErrorModel errorModel, JSONObject bodyOfError) {
        if (errorModel.getError().getMessage() != null) {
            if (errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_exp))) {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.coupon_is_exp),
                        getString(R.string.coupon_enter_exp), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.coupon_is_exp), getString(R.string.coupon_enter_exp));
                resetCouponPayloadFromOrder();
            } else if (errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.invalid_cpn))
                    || errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_error))
                    || getString(R.string.invalid_coupon_code).equalsIgnoreCase(errorModel.getError().getCode())) {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap),
                        getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg));
                resetCouponPayloadFromOrder();
                // Only the invalid coupon case flags that the order must be created again.
                needToUpdateCreateOrder = true;
            } else {
                resetCouponPayloadFromOrder();
                showErrorCreate(bodyOfError.toString());
            }
        } else {
            resetCouponPayloadFromOrder();
            CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply),
                    getString(R.string.cpn_not_apply_msg), getString(R.string.ok_button), "");
            couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
        }
    }

    /**
     * Requires createOrders to be loaded, as addOrRemoveCouponCodePayOnline does.
     */
    private void resetCouponPayloadFromOrder() {
        createOrders.setCouponCode("");
        createOrders.setRemoveCouponFromOrder(true);
        CacheUtils.updateOrder(getActivity(), createOrders);

    }

    private void applyCouponDiscount(OrdersModel mOrderDetails) {
        // getCouponInfo() and its coupon code must be non-null here, or toUpperCase throws.
        String couponCodeMobilePay = mOrderDetails.getOrders().getCouponInfo().getCouponCode().toUpperCase();

        // A coupon code returned by the server is adopted only when none was entered locally.
        if (CommonUtils.isEmptyTextOrNull(mAppliedCouponCode) &&
                !CommonUtils.isEmptyTextOrNull(couponCodeMobilePay)) {
            mAppliedCouponCode = mOrderDetails.getOrders().getCouponInfo().getCouponCode().toUpperCase();
        }
        // The discount is applied only when some coupon code is known.
        if (!CommonUtils.isEmptyTextOrNull(mAppliedCouponCode)) {
            float couponDiscount = mOrderDetails.getOrders().getPricingSummary().getCouponDiscount();
            float tax = mOrderDetails.getOrders().getPricingSummary().getTax();
            addCouponDiscount(mAppliedCouponCode, couponDiscount, tax);
        }
    }

    /**
     * Validate and verify coupon, applied or not
     *
     * @param mOrderDetails orders
     */
    private void checkCoupon(OrdersModel mOrderDetails) {
        if (mOrderDetails != null && mOrderDetails.getOrders().getCouponInfo() != null) {
            // The popup appears only when the server echoes a coupon code with exactly zero
            // discount while one was applied locally.
            if (!CommonUtils.isEmptyTextOrNull(mOrderDetails.getOrders().getCouponInfo().getCouponCode())
                    && mOrderDetails.getOrders().getPricingSummary() != null &&
                    mOrderDetails.getOrders().getPricingSummary().getCouponDiscount() == 0.0f &&
                    (!mAppliedCouponCode.isEmpty())) {
                showPopUpCouponNotApplicable();
            }
        }
    }

    private void showPopUpCouponNotApplicable() {
        String msg = getString(R.string.coupon_not_applicable_dialog);
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", msg);
        talrinoDialog.createDialog(null, msg, getString(R.string.ok_button), "");
        // The dialog cannot be cancelled, so OK is the only way out, and it clears the applied
        // coupon.
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCouponApplied();
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();

    }


    /**
     * Resets only the coupon views and the local code. Totals and the cached order are left as
     * they are.
     */
    private void removeCouponApplied() {
        // 0 is View.VISIBLE.
        tvAddCoupon.setVisibility(0);
        addCouponIcon.setVisibility(0);
        if (tvAddCouponLabel != null) {
            tvAddCouponLabel.setVisibility(0);
        }
        llCoupon.setVisibility(View.GONE);
        mAppliedCouponCode = "";

    }

    /**
     * Apply coupon discount and update the total
     *
     * @param couponCode     couponCode
     * @param couponDiscount couponDiscount
     * @param tax            tax
     */
    private void addCouponDiscount(String couponCode, float couponDiscount, float tax) {
        // The discount is stored as an absolute value, so a negative discount from the server is
        // still subtracted. Subtotal 40, discount 5, tax 2.80 gives a check total of 37.80. A tip
        // of 6 makes 43.80 due.
        mCouponDiscountAmount = Math.abs(couponDiscount);
        mTaxAmount = tax;
        mCheckTotalAmount = getCheckTotalAmount();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        // A gift card portion is taken off the new total. The gift card selection is then cleared,
        // so a card must be picked again for the changed amount.
        if (mPayableAmountBySelectedGC > 0) {
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }
        tvAddCoupon.setVisibility(View.GONE);
        addCouponIcon.setVisibility(View.GONE);
        if (tvAddCouponLabel != null) {
            tvAddCouponLabel.setVisibility(View.GONE);
        }
        llCoupon.setVisibility(View.VISIBLE);
        if (couponCode != null && !couponCode.isEmpty()) {
            // For mobile pay a generic discount label is shown instead of the code.
            tvCouponCode.setText(getString(R.string.couponcode_display,(isFromMobilePay?
                    getString(R.string.discount):couponCode.toUpperCase())));
        } else {
            tvCouponCode.setText("");
        }
        String amountCoupon = "-" + CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", Math.abs(mCouponDiscountAmount)));
        tvCouponAmount.setText(amountCoupon);

        String amountTotal = CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount));
        tvHeaderAmount.setText(amountTotal);

        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTotalDueAmount)));

        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTaxAmount)));
        // The tip is recomputed against the new total.
        if (value != null) {
            updatingTipValue(value);
        }
    }

    private float getCheckTotalAmount() {
        float checkTotal;
        // mCouponDiscountAmount is only ever set to 0 or an absolute value, so the else branch
        // adds zero. Subtotal 40, discount 5, tax 2.80 gives 37.80.
        if (mCouponDiscountAmount > 0) {
            checkTotal = (mSubTotalAmount - mCouponDiscountAmount) + mTaxAmount;
        } else {
            checkTotal = mSubTotalAmount + mCouponDiscountAmount + mTaxAmount;
        }
        return checkTotal;
    }

    /**
     * Remove coupon applied and update total.
     *
     * @param tax tax
     */
    private void removeCouponDiscount(float tax) {
        mCouponDiscountAmount = 0.0f;
        mTaxAmount = tax;
        // The same check total as getCheckTotalAmount with a zero discount: 40 + 2.80 = 42.80.
        mCheckTotalAmount = mSubTotalAmount - mCouponDiscountAmount + tax;
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        if (mPayableAmountBySelectedGC > 0) {
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }
        tvAddCoupon.setVisibility(0);
        addCouponIcon.setVisibility(View.VISIBLE);
        if (tvAddCouponLabel != null) {
            tvAddCouponLabel.setVisibility(View.VISIBLE);
        }
        llCoupon.setVisibility(View.GONE);
        tvCouponCode.setText(getString(R.string.couponcode_display, ""));
        tvCouponAmount.setText("");
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTaxAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTotalDueAmount)));
        String amountTotal = CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount));
        tvHeaderAmount.setText(amountTotal);
        mAppliedCouponCode = "";
        if (value != null) {
            updatingTipValue(value);
        }
        // The gift card selection is dropped after the totals are recomputed.
        removeSelectedGiftCard();
    }

    private void paymentWithSplit(String savedCVV) {
        try {
            float TotalDueAmount;
            // When splitting, mTotalDueAmount already has the gift card portion subtracted, so it
            // is added back to get the full order total.
            if (splitGiftCard) {
                TotalDueAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            } else {
                TotalDueAmount = mTotalDueAmount;
            }
            // The tip is shared between gift card and credit card in proportion to the gift card amount
            float percentageOfTip = (mPayableAmountBySelectedGC / TotalDueAmount) * mTipAmount;
            float mPercentageCreditCard = mTipAmount - percentageOfTip;
            // The gift card amount excludes its tip share. The auth amount below is the full gift
            // card portion, so 18 plus a tip of 2 gives an auth of 20.
            float mAmountGiftCard = mPayableAmountBySelectedGC - (percentageOfTip);
            // The credit card amount leaves out both the gift card amount and the card's tip
            // share. In the same example it is 50-(20+3) = 27, authorized as 27+3 = 30, and with
            // the gift card's 20 the sum is 50.
            float mAmountCreditCard = TotalDueAmount - (mPayableAmountBySelectedGC + mPercentageCreditCard);

            String giftcardNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");

            LOG.e(TAG + " split ", TotalDueAmount + " " + percentageOfTip + " " + mPercentageCreditCard + " " +
                    mAmountGiftCard + " " + mAmountCreditCard);

            String ohPhone = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            SubmitOrderModel submitobj = new SubmitOrderModel();
            if (isPickupTimeUpdated) {
                submitobj.setPaymentAlreadyProcessed("true");
            }
            submitobj.setOrderId(orderModel.getOrders().getOrderId());
            submitobj.setPaymentOption(getString(R.string.pay_online));
            submitobj.setCouponCode(mAppliedCouponCode.toUpperCase());
            submitobj.setLoyaltyPhoneNumber(ohPhone);

            ArrayList<PaymentDetails> paymentDetails = new ArrayList<>();
            PaymentDetails deatil = new PaymentDetails();
            // Only a logged-in user's non-temporary card is sent as a vaulted card on file with
            // its token. Every other card is sent with full details and its billing address.
            if (isUserLoggedin && !mSelectedCreditCard.getTemporary()) {
                CreditCardSubmitModel creditCardDetails = cardSplitSavedLogin(mAmountCreditCard, mPercentageCreditCard);

                if (isEnableFraudProtectForApp) {
                    if (mNewAddedCardTokenCorelationID.containsKey(mSelectedCreditCard.getPaymentCardToken())) {
                        String correlationId = mNewAddedCardTokenCorelationID.get
                                (mSelectedCreditCard.getPaymentCardToken());
                    }
                    creditCardDetails.setCorrelationId(dynamicFPSessionId);
                    creditCardDetails.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
                }
                deatil.setCardOnFile(true);
                deatil.setAcceptClientType("togo-togo-tokenizecard");
                deatil.setVaultedCard(creditCardDetails);
            } else {
                deatil = cardSplitSavedNonLogin(mAmountCreditCard, mPercentageCreditCard);
            }
            // Set on both branches, so the vaulted card request carries the same flags as the
            // non-login one.
            deatil.setValidateBillingAddress("false");
            deatil.setMakePayment("true");

            PaymentDetails giftCard = new PaymentDetails();
            giftCard.setTransType(getString(R.string.gcb));
            giftCard.setStatus(getString(R.string.success));
            giftCard.setAuthTransID("");
            GiftCardSubmitModel giftcardSubmitModel = new GiftCardSubmitModel();
            giftcardSubmitModel.setAmount(amountFormat.format(mAmountGiftCard));
            giftcardSubmitModel.setGiftCardNumber(giftcardNumber);
            giftcardSubmitModel.setGiftCardType(getString(R.string.oliusa));
            giftcardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
            giftcardSubmitModel.setTipAmount(amountFormat.format(percentageOfTip));

            // Dynamic fraudNet session ID
            if (isEnableFraudProtectForApp) {
                giftcardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftcardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }

            // Creating request for splitPayTransaction
            giftCard.setGiftCard(giftcardSubmitModel);
            // The credit card entry is added before the gift card entry.
            paymentDetails.add(deatil);
            paymentDetails.add(giftCard);
            submitobj.setPaymentDetails(paymentDetails);
            LOG.e(TAG, "create request submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitobj);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
        }
    }

    /**
     * Builds the full card entry, with card type, name, expiry and billing address, for users who
     * are not logged in or use a temporary card.
     */
    private PaymentDetails cardSplitSavedNonLogin(float amt, float tip) {
        PaymentDetails detail = new PaymentDetails();
        detail.setStatus(getString(R.string.success));
        detail.setTransType(getString(R.string.tog));
        detail.setAuthTransID("");
        detail.setValidateBillingAddress("false");
        detail.setMakePayment("true");
        CreditCardSubmitModel creditCardDetails = new CreditCardSubmitModel();
        creditCardDetails.setAmount(amountFormat.format(amt));
        creditCardDetails.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardDetails.setAuthAmount(amountFormat.format(amt + tip));
        creditCardDetails.setTipAmount(amountFormat.format(tip));
        creditCardDetails.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardDetails.setNickName(mSelectedCreditCard.getNameOnCard().trim());
        creditCardDetails.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardDetails.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardDetails.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardDetails.setBillingAddress(mapBillingAddress(mSelectedCreditCard));
        if (isEnableFraudProtectForApp) {
            creditCardDetails.setCorrelationId(dynamicFPSessionId);
            creditCardDetails.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        detail.setCreditCard(creditCardDetails);

        return detail;
    }

    /**
     * A vaulted card needs only the token and amounts. The auth amount is amount plus tip, as in
     * 27 + 3 = 30.
     */
    private CreditCardSubmitModel cardSplitSavedLogin(float amt, float tip) {

        CreditCardSubmitModel creditCardDetails = new CreditCardSubmitModel();
        creditCardDetails.setAmount(amountFormat.format(amt));
        creditCardDetails.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardDetails.setAuthAmount(amountFormat.format(amt + tip));
        creditCardDetails.setTipAmount(amountFormat.format(tip));

        return creditCardDetails;
    }

    private void giftCardSuccessResponse(String response) {
        GiftCardBalanceResModel giftCardBalanceResModel = new Gson().fromJson(response,
                GiftCardBalanceResModel.class);
        // The default payment method is set only for a valid card with a positive balance. The
        // progress dialog is dismissed either way.
        if (giftCardBalanceResModel.isValid() && giftCardBalanceResModel.getBalance() > 0) {
            setDefaultPaymentMethod();
        }
        dismissProgressDialog();

    }

    /**
     * show error message from exception/error
     *
     * @param errorMessage : error message
     */
    private void checkAndShowErrorMessage(final String errorMessage, final String titleMessage) {
        // A null message shows the generic service dialog. The title is used only when both title
        // and message are non-empty, so an empty message with a title falls through to the
        // single-argument dialog. The progress dialog is dismissed on every path.
        if (errorMessage == null) {
            CommonUtils.showServiceOffDialog(getActivity());
        } else if (!CommonUtils.isEmptyTextOrNull(titleMessage) && !CommonUtils.isEmptyTextOrNull(errorMessage)) {
            CommonUtils.showServiceOffDialog(getActivity(), errorMessage, titleMessage);
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), errorMessage);
        }
        dismissProgressDialog();
    }

    /**
     * Enable the Pay Button
     */
    protected void enableButton(TextView textView) {
        textView.setText(getResources().getString(R.string.pay));
        if (textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
        }

        textView.setEnabled(true);
        // Colors and background are applied only while the fragment has a context. Text and
        // enabled state are set regardless.
        if (getContext() != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color));
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
        }
        // The pay button and the PayPal button are alternatives, so enabling one hides the other.
        if (payPalBtn.getVisibility() == View.VISIBLE) {
            payPalBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Disable the Pay Button
     */
    public void disableButton(TextView textView) {
        textView.setText(getResources().getString(R.string.select_payment));
        textView.setEnabled(false);
        if (getContext() != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.line_view));
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pay_drawable));
        }
    }

    /**
     * add credit card
     */
    public void addCreditCard() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putBoolean(ENABLE_BACK_BUTTON, true);
        args.putString("PAGESELECTION", "PAYMENT");
        args.putBoolean(FROM_PAYMENT_FLOW, true);
        args.putBoolean("keys.IS_FROM_MOBILE_PAY", isFromMobilePay);
        // The payment code is only meaningful for mobile pay, so it is added only in that flow.
        if (isFromMobilePay) {
            args.putString("keys.MOBILE_PAY_PAYMENT_CODE", mPaymentCode);
        }
        AddCreditCardFragment fragment = (AddCreditCardFragment) Fragment.instantiate(getActivity(),
                AddCreditCardFragment.class.getName(), args);
        // Request code 888 lets the result handler tell a returning add-card screen apart from the
        // gift-card screen (777).
        fragment.setTargetFragment(PaymentInfoFragment.this, ADD_CC);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Open the gift card screen (with reCAPTCHA)
     */
    public void openGiftCardReCaptcha() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);

        final SiteConfigModel siteSettingsPojo = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                SiteConfigModel.class);
        // True only when the profile reports the gift-card limit exceeded, the site limit is
        // positive, and the saved list has exactly that many cards. With a limit of 3 and three
        // saved cards this is true; with two it is false.
        final boolean isMax3 = (userProfileModel != null && userProfileModel.getUserInfo() != null
                && userProfileModel.getUserInfo().isGCLimitExceeded()
                && siteSettingsPojo.getNumGiftCardsInProfile() > 0)
                && siteSettingsPojo.getNumGiftCardsInProfile() == listGiftCard.size();
        Bundle args = new Bundle();
        args.putBoolean("PAYMENT", true);
        args.putBoolean("MAXTHREESOLD", isMax3);
        GiftCardReCaptchaFragment fragment = (GiftCardReCaptchaFragment) Fragment.instantiate(getActivity(),
                GiftCardReCaptchaFragment.class.getName(), args);
        fragment.setTargetFragment(PaymentInfoFragment.this, GC_CAPTCHA);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    public void payAtRest() {
        // Clear Selected Items
        mSelectedCreditCard = null;
        cvvRequiredText.setVisibility(View.GONE);
        mSelectedGiftCard = null;
        mTaxView.setVisibility(View.VISIBLE);
        mTaxView.setClickable(false);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
        // Selects "no tip" through its click handling before the tip controls are locked. Pay at
        // restaurant therefore always posts a zero tip.
        tvNoTip.performClick();
        String amountDue = getString(R.string.total_prize,"0.00");
        tvTipAmount.setText(amountDue);
        // Locale.US keeps a period as the decimal separator whatever the device locale, so a total
        // of 12.5 formats as "12.50".
        String paymentAmount = " "+CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)+" ");
        tvAmountDisplayBtm.setText(paymentAmount);
        String paymentString= " "+getString(R.string.at_restaurant);
        tvCardDisplayBtm.setText(paymentString);
        setTipClickFalse();
        enableButton(tvPay);
        clearCardView();
    }

    public void payWithGooglePay(boolean flag) {
        if (flag) {
            cvvRequiredText.setVisibility(View.GONE);
            mSelectedCreditCard = null;
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            // The Google Pay button replaces the regular pay button. Card and PayPal state is
            // cleared so only one method stays selected.
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.VISIBLE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String paymentAmount = " "+CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) +" ";
            tvAmountDisplayBtm.setText(paymentAmount);
            String paymentCardGoogle = getString(R.string.pay_to_googlePay);
            tvCardDisplayBtm.setText(paymentCardGoogle);
            clearCardView();
        } else {
            // Drops the Google Pay data and restores the disabled pay button until another method
            // is picked.
            mGooglePayPaymentData = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            // Shows the remaining-amount line again only for a split gift card chosen on this
            // screen. A gift card carried over from an earlier payment is already listed by the
            // saved-payment list.
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard != null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    public void payWithPaypal(boolean flag) {
        if (flag) {
            cvvRequiredText.setVisibility(View.GONE);
            mSelectedCreditCard = null;
            // A non-null mSelectedPaypal is what marks PayPal as the chosen method.
            mSelectedPaypal = new PaypalRequest();
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.VISIBLE);
            mGooglePayBtn.setVisibility(View.GONE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String selAmount = " "+CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount))+" ";
            tvAmountDisplayBtm.setText(selAmount);
            String Paymentcard=getString(R.string.pay_to_payPal);
            tvCardDisplayBtm.setText(Paymentcard);
            clearCardView();
        } else {
            // Clears the request, response and nonce together so no stale PayPal authorization
            // outlives the deselection.
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard != null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    /**
     * Display the selected gift card with its balance
     */
    private void displayGiftCardNumber() {
        // Requires a selected gift card. The displayed amount is the card balance, not the order
        // total.
        String splitGC = mSelectedGiftCard.getGiftCardNumber();
        String selAmount =" "+ CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance()))+" ";
        tvAmountDisplayBtm.setText(selAmount);

        // Keeps only the tail of the card number. A 19-character number with separators such as
        // "1234-5678-9012-3456" gives "3456" from index 15, and a plain 16-digit number gives its
        // last four from index 12. A number shorter than 15 (or 12) characters throws
        // StringIndexOutOfBoundsException.
        if (splitGC.contains("-") || splitGC.contains(" ")) {
            splitGC = " with " + getString(R.string.gift_card) + " " + splitGC.substring(15, splitGC.length());
        } else {
            splitGC = " with " + getString(R.string.gift_card) + " " + splitGC.substring(12, splitGC.length());
        }
        tvCardDisplayBtm.setText(splitGC);
        tvAmountDisplayBtm.setVisibility(View.VISIBLE);
        tvCardDisplayBtm.setVisibility(View.VISIBLE);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * clear radio button selection
     */
    private void clearCardView() {
        // Nothing to clear before the adapter exists.
        if (mPaymentAdapter == null) {
            return;
        }
        // In split mode the gift card already covers part of the total, so only the credit-card
        // choice is cleared. Otherwise both the gift card and any adapter selection are dropped.
        if (splitGiftCard) {
            mPaymentAdapter.clearSelectedCreditCard();
        } else {
            mSelectedGiftCard = null;
            mPaymentAdapter.clearSelection();
        }
    }

    /**
     * Analytic for Add CouponCode Modal
     */
    private void addCouponAnalyticsModal() {
        HashMap<String, Object> analyticHasMap = new HashMap<>();
        analyticHasMap.put("talrino.og.modal.modalname", "enter coupon code");
        analyticHasMap.put("talrino.og.traffic.pagename", "order to go|payment");
        analyticHasMap.put("talrino.og.traffic.linkName", "apply coupon");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|payment", analyticHasMap);
    }

    /**
     * Analytic for Apply coupon failure
     *
     * @param errorCode modal name
     * @param error     error
     */
    private void couponFailure(String errorCode, String error) {
        HashMap<String, Object> analyticHasMap = new HashMap<>();
        analyticHasMap.put("talrino.og.traffic.pagename", "order to go|payment");
        analyticHasMap.put("talrino.og.traffic.linkName", "apply coupon");
        analyticHasMap.put("talrino.og.traffic.linkClick", "1");
        analyticHasMap.put("talrino.og.modal.modalname", errorCode);
        analyticHasMap.put("talrino.og.erroroccured", "1");
        analyticHasMap.put("talrino.og.error", error);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|payment", analyticHasMap);
    }

    /**
     * Analytic for Apply coupon success
     */
    private void couponSuccess() {
        HashMap<String, Object> analyticHasMap = new HashMap<>();
        analyticHasMap.put("talrino.og.traffic.pagename", "order to go|payment");
        analyticHasMap.put("talrino.og.traffic.linkName", "apply coupon");
        analyticHasMap.put("talrino.og.traffic.linkClick", "1");
        analyticHasMap.put("talrino.og.payment.addCoupon", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|payment", analyticHasMap);
    }

    /**
     * send analytic
     */
    private void onAnalyticsStateCalled() {
        HashMap analyticsMap = new HashMap<>();
        boolean isCateringOrder = false;
        String catringOrderitem = "";
        if (orderModel != null && orderModel.getOrders().getItems() != null) {
            List<MenuItemModel> items = orderModel.getOrders().getItems();
            // Builds the products string as ";id" for the first item and ", ;id" for each later
            // one. Ids A and B give ";A, ;B".
            for (int i = 0; i < items.size(); i++) {

                if (i == 0) {
                    catringOrderitem = ";" + items.get(i).getId();
                } else {
                    catringOrderitem += ", ;" + items.get(i).getId();
                }
                LOG.d(TAG, catringOrderitem);
                // Any one catering item marks the whole order as catering, and later items never
                // reset it.
                if (items.get(i).isCateringItem()) {
                    isCateringOrder = items.get(i).isCateringItem();
                }
            }
        }
        if (isCateringOrder) {
            analyticsMap.put("talrino.og.togoFlow.orderType", "catering pickup");
        } else {
            analyticsMap.put("talrino.og.togoFlow.orderType", "order to go");
        }
        analyticsMap.put("&&products", catringOrderitem);
        analyticsMap.put("talrino.og.cart.cartcheckout", "1");
        analyticsMap.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity())?"yes":"no");
        LOG.e(TAG + "analy", analyticsMap.toString());
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "order to go|payment", "order to go", analyticsMap);
    }

    /**
     * This method is used to set the data on the basis of partial payment
     */
    private void setLayOutPartialPayment() {
        // Reset first, so a response without a prior gift-card payment never keeps the flag from
        // an earlier call.
        mIsSelectedGCFromPrev = false;
        if (isFromMobilePay && mMobilePayOrderDetails != null
                && mMobilePayOrderDetails.getSavedPaymentInfo() != null && !mMobilePayOrderDetails.getSavedPaymentInfo().isEmpty()) {

            // Reverses the response's own list in place, so each call flips it again. Together
            // with the reverse layout below, the entries show in the response's original order top
            // to bottom, anchored to the bottom.
            Collections.reverse(mMobilePayOrderDetails.getSavedPaymentInfo());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            mPaymentInfoListView.setLayoutManager(linearLayoutManager);
            mPaymentInfoListView.setHasFixedSize(true);
            mPaymentInfoListView.setVisibility(View.VISIBLE);
            mPaymentInfoListView.setNestedScrollingEnabled(false);
            PaymentInfoAdapter mRewardHistoryAdapter = new PaymentInfoAdapter(getContext(), mMobilePayOrderDetails.getSavedPaymentInfo(), null, true);
            mPaymentInfoListView.setAdapter(mRewardHistoryAdapter);

            // The first gift-card or MOBILEPAY entry switches the screen into split mode with the
            // pay button disabled. The break makes that happen at most once per call.
            for (int i = 0; i < mMobilePayOrderDetails.getSavedPaymentInfo().size(); i++) {
                PaymentInfoModel infoModel = mMobilePayOrderDetails.getSavedPaymentInfo().get(i);
                if ("giftCard".equalsIgnoreCase(infoModel.getType()) || "MOBILEPAY".equalsIgnoreCase(infoModel.getSourceSystem())) {
                    disableButton(tvPay);
                    mIsSelectedGCFromPrev = true;
                    splitGiftCard = true;
                    mIsPartialPaymentCC = true;
                    setGiftCardDisable(true);
                    setResetAdapter(true);
                    break;
                }
            }
        } else if (mPaymentInfoListView != null) {
            // Removes any saved-payment list left from an earlier response.
            mPaymentInfoListView.setAdapter(null);
        }
    }

    /**
     * @param text (like add gift card etc text)
     */
    @Override
    public void OnSpannableTextClick(final String text) {
        // Only the "update" link is handled, and only when a credit card is selected. The card is
        // passed on to the edit screen.
        if (text.equalsIgnoreCase(getString(R.string.update))) {
            if (mSelectedCreditCard != null) {
                Toast.makeText(getContext(), mSelectedCreditCard.getNameOnCard(), Toast.LENGTH_SHORT).show();
                Bundle args = new Bundle();
                args.putSerializable("SelectedCreditCard", mSelectedCreditCard);
                args.putBoolean(FROM_PAYMENT_FLOW, true);
                EditCreditCardFragment fragment = (EditCreditCardFragment) Fragment.instantiate(getActivity(),
                        EditCreditCardFragment.class.getName(), args);
                getTabFragmentManager().addFragmentInCurrentTab(fragment);
            }
        }
    }

    /**
     * handle error while create order
     *
     * @param error error message
     */
    private void showErrorCreate(String error) {
        try {
            String message = null;
            String code = null;
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(error, ErrorModel.class);
            if (errorModel != null) {
                message = errorModel.getError().getMessage();
            }

            if (errorModel != null) {
                code = errorModel.getError().getCode();
            }

            // Coupon errors are recognized by message text, and item-availability errors by code.
            if ("Invalid Coupon Code".equalsIgnoreCase(message) ||
                    "Coupon Expired".equalsIgnoreCase(message)) {
                // Blanks the coupon, flags it for removal and writes the cached order.
                // needToUpdateCreateOrder records that the cached order changed.
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
                CacheUtils.updateOrder(getActivity(), createOrders);
                needToUpdateCreateOrder = true;
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap),
                        getString(R.string.invalid_cpn_msg),
                        getString(R.string.ok_button), "");

            } else if ("itemNotAvailable".equalsIgnoreCase(code) ||
                    "OrderService-601".equalsIgnoreCase(code) || "itemMenuPeriodSwitch".equalsIgnoreCase(code)) {

                // A menu-period switch gets the time-based message; the other two codes get the
                // restaurant-availability message.
                message = "itemMenuPeriodSwitch".equalsIgnoreCase(code) ? getString(R.string.errormsg_item_not_available_time)
                        : getString(R.string.errormsg_item_not_available_restaurant);

                final String finalTitle = getString(R.string.item_not_available);

                handleUnavailableItems(TAG, error);
                CommonUtils.showServiceOffDialog(getActivity(), message, finalTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the dialog opens the shopping cart so the unavailable items
                        // can be changed.
                        if (!CommonUtils.isEmptyTextOrNull(finalTitle)) {
                            getTabFragmentManager().addFragmentInCurrentTab((ShoppingCartFragment) Fragment.instantiate(getActivity(),
                                    ShoppingCartFragment.class.getName()));
                        }
                    }
                });

            } else if (!TextUtils.isEmpty(message)) {
                CommonUtils.showErrorDialog(getContext(), null, message,
                        getString(R.string.ok_button), "");
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * getting PickupDate and Time of order
     */
    private void getPickupDateTime() {
        pickupDate = CalenderUtils.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), true, getActivity());
        pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        // pickupDate is the display form. A "today" or "tomorrow" label is turned into a date
        // computed for the restaurant, and any other value posts the raw stored date.
        if (pickupDate.contains(getString(R.string.today_date))) {
            pickUpDateToPost = CalenderUtils
                    .getCurrentDate(OrderUtils.getRestaurantDetail(getActivity()));
        } else if (pickupDate.contains(getString(R.string.tomorrow_date))) {
            pickUpDateToPost = CalenderUtils
                    .getTomorrowDate(OrderUtils.getRestaurantDetail(getActivity()));
        } else {
            pickUpDateToPost = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        }
    }

    /**
     * Adds the temporary cards and the saved credit cards to the card list and updates the pay button.
     */
    private void setDefaultPaymentMethod() {
        // Order in listBothCard is the temporary gift card first, then the saved credit cards in
        // listCreditCard order, then the temporary credit card.
        addTemporaryGiftCard();
        if ( ! giftCard) {
            // giftCard is true after every call, whatever it was before.
            giftCard = true;
        }
        if ( ! listCreditCard.isEmpty()) {
            for (int j = 0; j < listCreditCard.size(); j++) {
                PaymentBothCardModel model = new PaymentBothCardModel();
                model.setCreditCard(true);
                model.setCcModel(listCreditCard.get(j));
                // Entries are appended without clearing, so a second call adds the same cards
                // again.
                listBothCard.add(model);
            }
            addTemporaryCreditCard();
        } else {
            addTemporaryCreditCard();
        }

        setRecyclerCardView();

        // With no card selected the pay button is disabled. With a selection it is enabled unless
        // checkPymtType is "PAY_REST" (any case), in which case it is left as it was.
        if (listBothCard != null && !isCardSelected()) {
            disableButton(tvPay);
        } else if ( ! "PAY_REST".equalsIgnoreCase(checkPymtType)) {
            enableButton(tvPay);
        }
    }

    /**
     * An empty list returns false.
     */
    private boolean isCardSelected() {
        for (PaymentBothCardModel model : listBothCard) {
            if (model.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void scrollToSelectedPosition(int position) {
        mRecyclerView.getLayoutManager().scrollToPosition(position);
    }

    /**
     * Tries plain JSON first and falls back to decryptMessage only on a JSONException. Returns
     * null when both attempts fail.
     */
    private JSONObject getProfileJson(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException exception) {
            LOG.e(TAG, "Error: ", exception);

            try {
                jsonObject = new JSONObject(CommonUtils.decryptMessage(response, getActivity()));
            } catch (Exception ex) {
                LOG.e(TAG, "Error: ", ex);
            }
        } catch(Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return jsonObject;
    }

    /**
     * The result arrives in getProfileCallBack. Only an exception thrown while starting the
     * request falls back to the guest cards.
     */
    private void updateUserProfileFromService(){
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId userIdModel = new UserId(userId);
        showLoadingProgressDialog(getActivity());
        try {
            AccountService.getInstance().getProfileDetails(getActivity(), userIdModel, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            setGuestPaymentCards();
        }
    }

    /**
     * An empty cached profile shows the guest cards. Any non-empty value shows the user cards even
     * if parsing fails, and then the previous lists stay in place. Each list is replaced only when
     * the profile has a non-null one.
     */
    private void setUpdatedUserProfileToCardView(){
        String strSavedValue = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        LOG.e(TAG+"data", strSavedValue);
        if(!CommonUtils.isEmptyTextOrNull(strSavedValue)) {
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(strSavedValue, UserProfileModel.class);
            if (userProfileModel!=null && userProfileModel.getUserInfo()!=null) {
                LOG.e(TAG + "profile", CommonUtils.convertClassToJson(userProfileModel));
                String defaultPaymentToken = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                if (userProfileModel.getUserInfo().getCardsList() != null) {
                    listCreditCard = sortCreditCardbyDefault(defaultPaymentToken, userProfileModel.getUserInfo().getCardsList());
                }
                if (userProfileModel.getUserInfo().getGiftCards() != null) {
                    listGiftCard = userProfileModel.getUserInfo().getGiftCards();
                }
                LOG.e(TAG + "cc ", CommonUtils.convertClassToJson(userProfileModel.getUserInfo().getCardsList()));
                LOG.e(TAG + "gc ", CommonUtils.convertClassToJson(userProfileModel.getUserInfo().getGiftCards()));
            }
            setUserPaymentCards();
        } else {
            setGuestPaymentCards();
        }
    }

    @Override
    public void onDestroy() {
        destroyChangePickupTimeDialog();
        super.onDestroy();
    }

    /**
     * Marks the mobile pay flow as paused and stops the timer. A cancelled Timer cannot be
     * scheduled again, so a restart needs a new one. Both cached CapMan values must be non-empty
     * before the pickup time is updated from them.
     */
    @Override
    public void onTabPaused() {
        super.onTabPaused();
        mIsAppPausedMpayFlow = true;

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        if (!TextUtils.isEmpty(mCachedCapmanNextAvailableTime) && !TextUtils.isEmpty(mCachedCapmanNextAvailableDate)) {
            updatePickupTimeAfterCapManModal(mCachedCapmanNextAvailableTime, mCachedCapmanNextAvailableDate);
        }
    }

    private void destroyChangePickupTimeDialog() {
        if (changePickupTimeDialog != null && changePickupTimeDialog.getDialog() != null) {
            changePickupTimeDialog.dismiss();
        }
        // Cleared even when nothing was dismissed, so the next use builds a fresh dialog.
        changePickupTimeDialog = null;
    }

    /**
     * Shows the CVV prompt for mSelectedCreditCard. The dialog is built once and reused, so its
     * listener keeps the isFromIdleModal, isCreateOrderFirst and mode values of the first call,
     * and later calls with other values still run the first ones. Mode 2 runs the to-go flow, mode
     * 3 the mobile pay flow, and any other mode only stores the CVV.
     */
    private void controlInputCVVDialog(String type, String alias, boolean showPopup,
                                       final boolean isFromIdleModal, final boolean isCreateOrderFirst, final int mode) {

        // Without a fragment manager the prompt cannot be shown, so no dialog is created.
        if (getFragmentManager() == null){
            return;
        }

        if (inputCVVDialog == null) {
            inputCVVDialog = new InputCVVDialog();
            inputCVVDialog.setValue(type, alias, new InputCVVDialog.OnDialogClickListener() {
                @Override
                public void onClickChangePayment() {
                    dismissProgressDialog();
                    TalrinoAnalyticUtils.callTrackChangePaymentCVVModal("order to go|payment");
                }

                @Override
                public void onClickPay(String cvvCode) {
                    TalrinoAnalyticUtils.callTrackPayCVVModal("order to go|payment");
                    // Stored on the selected card before any flow starts, because
                    // checkAppRsaEnabled reads it back through getPaymentCVV.
                    mSelectedCreditCard.setPaymentCVV(cvvCode);

                    switch (mode) {

                        case 2:
                            // In mode 2 with create order first, the idle modal path goes through
                            // the pickup time update instead. Otherwise the create order cache is
                            // refreshed before validation starts.
                            if (isCreateOrderFirst) {
                                if (isFromIdleModal) {
                                    updatePickupTimeAfterIdleModal(true);
                                } else {
                                    updateCreateOrderCacheBasedOnUserInfo();
                                    checkAppRsaEnabled("ToGoRSAToken",
                                            "ToGoValidateToken", false, null, null);
                                }
                            } else {
                                checkAppRsaEnabled("ToGoRSAToken",
                                        "ToGoValidateToken", false, null, null);
                            }
                            break;

                        case MOBILE_PAY:
                            mSelectedCreditCard.setPaymentCVV(cvvCode);
                            checkAppRsaEnabled("MobilePayRSAToken",
                                    "MobilePayValidateToken", false, null, null);
                            break;

                        default:
                            break;
                    }
                }
            });
            // Not cancelable, so the prompt closes only through pay or change payment.
            inputCVVDialog.setCancelable(false);
        }

        // Calling show on a DialogFragment that is already added throws IllegalStateException, so
        // an open prompt is left alone.
        if (inputCVVDialog != null && inputCVVDialog.isAdded()) {
            return;
        }

        // When showPopup is set, the card type and alias are refreshed from mSelectedCreditCard
        // each time. A failing show is logged and the prompt is skipped.
        if (getFragmentManager() != null && showPopup && inputCVVDialog != null && !inputCVVDialog.isAdded()) {
            try {
                TalrinoAnalyticUtils.trackActionShowingCVVModal("order to go|payment");
                inputCVVDialog.setCardType(mSelectedCreditCard.getCardType());
                inputCVVDialog.setCardAlias(mSelectedCreditCard.getCardAlias());
                inputCVVDialog.show(getFragmentManager(), TAG);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else if (getFragmentManager() != null && inputCVVDialog != null) {
            // Without showPopup, the prompt appears only when the shopping cart preference is
            // true.
            if (!inputCVVDialog.isAdded() && PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())) {
                TalrinoAnalyticUtils.trackActionShowingCVVModal("order to go|payment");
                inputCVVDialog.show(getFragmentManager(), TAG);
            } else {
                inputCVVDialog.dismiss();
            }
        }
    }

    /**
     * Starts card or PayPal validation. With app RSA enabled it fetches a security token, builds a
     * tokenization request and hands it to payeezyServiceCall. Otherwise it skips straight to
     * submitting: "ToGoValidateToken" (any case) validates the to-go order, and any other value
     * submits the pay at restaurant order. payerId and nonce are read only when isPaypal is true.
     */
    private void checkAppRsaEnabled(final String transactionTypeSecurityToken, final String transactionTypeValidateToken,
                                    final boolean isPaypal, final String payerId, final String nonce) {
        try {
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled()) {
                showLoadingProgressDialog(getActivity());
                GetSecurityTokenModel securityTokenModel = new GetSecurityTokenModel();
                securityTokenModel.setTransactionType(transactionTypeSecurityToken);
                securityTokenModel.setCorrelationID("");
                PaymentService.getInstance().getSecurityToken(getContext(), securityTokenModel, new RetrofitCallBack<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (getActivity() != null) {
                            if (response.isSuccessful()) {
                                // Saved before the body is parsed, so the cookie is kept even when
                                // parsing fails.
                                saveCookie(getContext(), response);
                                JSONObject jsonObject = null;
                                try {
                                    // The body may be plain JSON or an encrypted message. Plain
                                    // parsing is tried first, and decryptMessage runs only after a
                                    // JSONException. If both fail, jsonObject stays null.
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);

                                    try {
                                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                    } catch (Exception exception) {
                                        LOG.e(TAG, "Error: ", exception);
                                    }
                                } catch (Exception e) {
                                    LOG.e(TAG, "Error: ", e);
                                }
                                // A body that is neither JSON nor decryptable ends the flow here
                                // with the generic service-off dialog.
                                if (jsonObject == null) {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                    return;
                                }
                                if (jsonObject != null) {
                                    RSATokenModel rsaTokenModel = CommonUtils.convertJsonToClass(jsonObject.toString(), RSATokenModel.class);
                                    // A missing model or a blank public key counts as a failed
                                    // token response.
                                    if (rsaTokenModel != null && !TextUtils.isEmpty(rsaTokenModel.getPublicKey())) {
                                        if (isPaypal) {
                                            PayeezyRequestModel payeezyRequestModel = new PayeezyRequestModel();
                                            AccountModel accountModel = new AccountModel();
                                            accountModel.setType("PAYPAL");
                                            PaypalModel paypalModel = new PaypalModel();
                                            paypalModel.setPayerId(payerId);
                                            paypalModel.setNonce(nonce);
                                            accountModel.setPaypal(paypalModel);
                                            payeezyRequestModel.setAccount(accountModel);
                                            ReferenceToken token = new ReferenceToken();
                                            token.setTokenProvider("TRANS_ARMOR");
                                            token.setTokenType("FORMAT_PRESERVING_MULTI_USE");
                                            payeezyRequestModel.setToken(token);
                                            payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                            payeezyServiceCall(payeezyRequestModel, rsaTokenModel.getApiKey(), rsaTokenModel.getTokenId(), transactionTypeValidateToken, true);
                                        } else {
                                            // The card path reads mSelectedCreditCard and its
                                            // billing address without null checks, so both must be
                                            // set before this flow starts. The card type must be
                                            // non-null for toUpperCase.
                                            String mobileCardType = mSelectedCreditCard.getCardType();
                                            String paymentCVV = mSelectedCreditCard.getPaymentCVV();
                                            String mobileExpirationMonth = mSelectedCreditCard.getExpirationMonth();
                                            String mobileExpirationYear = mSelectedCreditCard.getExpirationYear();

                                            // Falls back to the postal code when zip is empty. For
                                            // example, zip "" and postal code "A1B 2C3" sends "A1B
                                            // 2C3".
                                            String mobileZip = !TextUtils.isEmpty(mSelectedCreditCard.getBillingAddress().getZip()) ? mSelectedCreditCard.getBillingAddress().getZip() : mSelectedCreditCard.getBillingAddress().getPostalCode();
                                            String mobileAddress = mSelectedCreditCard.getBillingAddress().getAddress1();
                                            String mobileCity = mSelectedCreditCard.getBillingAddress().getCity();
                                            String mobileState = mSelectedCreditCard.getBillingAddress().getState();
                                            String mobileCountry = mSelectedCreditCard.getBillingAddress().getCountry();
                                            PayeezyRequestModel payeezyRequestModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(rsaTokenModel, mobileCardType.toUpperCase(), null, null, mSelectedCreditCard.getPaymentCardToken(), paymentCVV, mobileExpirationMonth, mobileExpirationYear, mobileZip, mobileAddress, mobileCity, mobileState, mobileCountry, "CLAIM_CHECK_NONCE");
                                            payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                            payeezyServiceCall(payeezyRequestModel, rsaTokenModel.getApiKey(), rsaTokenModel.getTokenId(), transactionTypeValidateToken, false);
                                        }
                                    } else {
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (getActivity() != null) {
                            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                        }
                    }
                });
            } else {
                /*
                 * App RSA disabled
                 * - continue with the ToGo flow or the pay at restaurant flow
                 */
                if ("ToGoValidateToken".equalsIgnoreCase(transactionTypeValidateToken)) {
                    validateSubmitOrder();
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the flow land here. Exceptions inside the
            // callbacks run later and are not caught by this block.
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String apiKey, final String tokenId, final String transactionTypeValidateToken, final boolean isPaypal) {
        RetrofitServices payeezyRetrofitService = RetrofitNetworkClient.getPayeezyService(getActivity());
        // The id is "MAPP" followed by 14 digits: day, month, four-digit year, 24-hour hour,
        // minute and second in the device's default time zone. Two requests started in the same
        // second share an id.
        String correlationId = "MAPP" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        long requestTimestamp = System.currentTimeMillis();
        // The api key and token id come from the security token response. The token id goes out as
        // a Bearer credential and is passed on to validateToken for cards.
        Call<PayeezyResponseModel> call = payeezyRetrofitService.getPayeezyToken(apiKey, "Bearer " + tokenId, correlationId, requestTimestamp, payeezyRequestModel);
        call.enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                // The reply can arrive after the fragment is detached, when getString and showing
                // dialogs would fail, so both checks are needed.
                if (getActivity() != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // PayPal replies are read from the paypal credit block, while card replies
                        // only need the returned token id. A missing part ends in the service-off
                        // dialog with the spinner dismissed.
                        if (isPaypal) {
                            PayeezyResponseModel payeezyResponseModel = response.body();

                            if (payeezyResponseModel != null && payeezyResponseModel.getPaypal() != null && payeezyResponseModel.getPaypal().getCredit() != null) {

                                PaypalResponse paypalResponse = new PaypalResponse();
                                paypalResponse.setPaypalToken(payeezyResponseModel.getPaypal().getCredit().getToken().getTokenId());
                                paypalResponse.setExpiryMonth(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getMonth());
                                paypalResponse.setExpiryYear(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getYear());

                                submitOrderWithPayPal(paypalResponse);
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } else {
                            if ( (response.body() != null) && (response.body().getToken() != null) ) {
                                // The returned token id is validated together with the saved card
                                // token and the bearer token id.
                                validateToken(transactionTypeValidateToken, tokenId, mSelectedCreditCard.getPaymentCardToken(), response.body().getToken().getTokenId());
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
            }
        });
    }

    /**
     * This function is used to validate token
     *
     * @param transactionType  "ToGoValidateToken" for a to-go order, otherwise pay at restaurant
     * @param tokenId          id of the token to validate
     * @param token            token to validate
     * @param nonce            nonce sent with the token
     */
    private void validateToken(String transactionType, String tokenId, String token, String nonce) {
        ValidateTokenModel validateTokenModel = new ValidateTokenModel();
        validateTokenModel.setTransactionType(transactionType);
        validateTokenModel.setTokenProvider("UCOM");
        validateTokenModel.setTokenType("CLAIM_CHECK_NONCE");
        validateTokenModel.setTokenId(tokenId);
        validateTokenModel.setToken(token);
        validateTokenModel.setNonce(nonce);
        PaymentService paymentService = PaymentService.getInstance();
        try {
            paymentService.validateToken(getContext(), validateTokenModel, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A response that arrives after the fragment has left its activity is dropped,
                    // and no dialog is touched.
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = null;
                            // The cookie is saved before the body is parsed, so it is kept even
                            // when parsing fails.
                            saveCookie(getContext(), response);
                            try {
                                // The body is parsed as plain JSON first. If that throws a
                                // JSONException, it is treated as encrypted and decrypted once
                                // before a second parse.
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                } catch (Exception ex1) {
                                    LOG.e(TAG, "Error: ", ex1);
                                }
                            } catch (Exception e) {
                                // Any other parse failure, such as a null body, is logged and
                                // leaves jsonObject null.
                                LOG.e(TAG, "Error: ", e);
                            }

                            // A body that could not be read as either plain or decrypted JSON ends
                            // the flow with the service error dialog.
                            if (jsonObject == null) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                                return;
                            }

                            if (jsonObject != null) {
                                ValidateTokenReponseModel tokenReponseModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ValidateTokenReponseModel.class);
                                // The constant is compared first, so a null status goes to the
                                // error branch instead of throwing.
                                if ("success".equalsIgnoreCase(tokenReponseModel.getStatus())) {
                                    // The transaction type is matched ignoring case. Any other
                                    // value, including null, takes the pay at restaurant path.
                                    if ("ToGoValidateToken".equalsIgnoreCase(transactionType)) {
                                        validateSubmitOrder();
                                    } else {
                                        submitOrderPayAtRestaurantProcess();
                                    }


                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        } catch (Exception e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }


    public TextView getTvPay() {
        return tvPay;
    }

    public View getmTaxView() {
        return mTaxView;
    }

    private void processOnlinePayment(String savedCVV) {
        // Temporary is a Boolean that may be null, and null counts as a saved card.
        boolean isTempCard = mSelectedCreditCard.getTemporary() != null && mSelectedCreditCard.getTemporary().booleanValue();
        // Acknowledgement is forced only for a logged-in user paying with a saved card while the
        // mandate is on and the card is not yet accepted. In that case no payment is made here.
        if (isUserLoggedin && !isTempCard && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && !mSelectedCreditCard.isAccepted()) {
            forceCheckCardAcknowledgement();
        } else {
            if (!splitGiftCard) {
                payWithSavedCard(mSelectedCreditCard, savedCVV);
            } else {
                paymentWithSplit(savedCVV);
            }
        }
    }


    private void getSessionToken() throws BaseException {
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        SessionTokenReq req = new SessionTokenReq();
        paymentService.getSessionToken(getContext(), req, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() != null && response.isSuccessful()) {
                    JSONObject jsonObject = getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                    if (jsonObject != null) {
                        // This is fully qualified because the imported CommonUtils is a different
                        // class.
                        mSessionTokenModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), SessionTokenModel.class);
                        // This is only set when the response parsed. It is separate from
                        // dynamicFPSessionId, which the mobile pay submissions send.
                        dfpSessionId = mSessionTokenModel.getCorrelationID();
                    }
                    // For a logged-in user the loading dialog is left open here.
                    if (!isUserLoggedin) {
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * When Paypal selected from Modal,
     * Transfer to this method.
     * 1.Construct Submit Order Request Body
     * 2.Form Transaction Details using Paypal Response
     * 3.Perform API Call - Submit Order
     */
    private void submitMobilePayPaymentPayPal() {
        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetailsList = new ArrayList<>();
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetails = new MobilePayPaypalPaymentDetails();
        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();
        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());
        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);
        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());
        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        // Auth amount and amount are both the full balance, with the tip excluded and sent on its
        // own below.
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");
        // The fraud correlation ID and device local time are sent only while the fraud-protect
        // flag is on.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");
        mobilePayPaypalPaymentDetails.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetailsList.add(mobilePayPaypalPaymentDetails);
        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetailsList);

        // The receipt goes to the profile email for a logged-in user with profile info. Otherwise
        // it goes to whatever was typed, which may be empty.
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            // Only the PayPal flag is true, so the callback treats this as a PayPal-only payment.
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * This method will call when paypal and gift cards present in split payment.
     *
     */
    private void submitMobilePayPaymentSplitPayPal() {
        // The tip is split between gift card and PayPal in proportion to the gift card's share of the total
        float mGiftCardTipAmount = (mSelectedGiftCard.getGiftCardBalance() / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;
        // Worked example: gift card 20, balance 80, tip 20. The gift card's tip share is 20 / (80
        // + 20) * 20 = 4, so PayPal's is 16. This assumes balance plus tip is above zero, because
        // float division by zero gives NaN or infinity rather than an exception.
        float creditCardTipAmount = mTipAmount - mGiftCardTipAmount;
        // This is the gift card's share of the bill without its tip: 20 - 4 = 16 in the example.
        // That amount plus its tip always equals the full gift card balance.
        float mGiftCardBalanceTemp = mSelectedGiftCard.getGiftCardBalance() - mGiftCardTipAmount;
        // PayPal covers the rest of the bill: 80 - 16 = 64 in the example. The 64 plus the 16 tip
        // and the gift card's 16 plus 4 add up to balance plus tip, 100.
        float mCreditCardBalance = mMobilePayOrderDetails.getBalance() - mGiftCardBalanceTemp;


        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetailsList = new ArrayList<>();
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetails = new MobilePayPaypalPaymentDetails();
        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();
        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());
        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);
        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());
        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        // PayPal is charged its share of the bill, and its share of the tip goes separately.
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(mCreditCardBalance));
        paypalMobilePayPayment.setAmount(amountFormat.format(mCreditCardBalance));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(creditCardTipAmount));
        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");
        mobilePayPaypalPaymentDetails.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetailsList.add(mobilePayPaypalPaymentDetails);

        // A second payment entry holds the gift card, so the list is PayPal first, then the gift
        // card.
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetails_giftCards = new MobilePayPaypalPaymentDetails();
        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        // The gift card amount leaves out its tip share. Amount plus tip equals the card's
        // balance.
        giftCardSubmitModel.setAmount(amountFormat.format(mGiftCardBalanceTemp));
        giftCardSubmitModel.setAuthAmount(amountFormat.format(mGiftCardBalanceTemp));
        giftCardSubmitModel.setTipAmount(amountFormat.format(mGiftCardTipAmount));
        giftCardSubmitModel.setGiftCardType(getString(R.string.oliusa));
        giftCardSubmitModel.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        mobilePayPaypalPaymentDetails_giftCards.setGiftCard(giftCardSubmitModel);
        mobilePayPaypalPaymentDetailsList.add(mobilePayPaypalPaymentDetails_giftCards);
        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetailsList);

        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            // Both the gift card and PayPal flags are true, marking a split payment for the
            // callback.
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * When Google Pay selected from Modal,
     * Transfer to this method.
     * 1.Construct Submit Order Request Body
     * 2.Form Transaction Details using Google Pay Response
     * 3.Perform API Call - Submit Order
     */

    private void submitMobilePayPaymentGooglePay() {
        // Gson returns null only for empty JSON input. In that case the dialog is closed with no
        // message and nothing is submitted.
        mGooglePaySdkResponse = new GsonBuilder().create().fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }
        TalrinoDigitalWalletMobilePay talrinoDigitalWalletMobilePay = new TalrinoDigitalWalletMobilePay();
        // Google Pay is charged the full balance, with the tip sent separately.
        talrinoDigitalWalletMobilePay.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWalletMobilePay.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWalletMobilePay.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        talrinoDigitalWalletMobilePay.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            talrinoDigitalWalletMobilePay.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWalletMobilePay.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        talrinoDigitalWalletMobilePay.setCurrencyCode("USD");
        talrinoDigitalWalletMobilePay.setSdkVersion("ECv1");
        talrinoDigitalWalletMobilePay.setStatus("SUCCESS");
        talrinoDigitalWalletMobilePay.setTransType("GP");
        try {
            String data = new GsonBuilder().create().toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            // strip the surrounding quotes added by JSON serialization
            data = data.substring(1, data.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: token prepared");
            // The token is replaced in place with its URL-encoded form. UTF-8 is always supported,
            // so the catch below never runs in practice.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        // The encoded token was set on this same payment method data above, so the transaction
        // info carries the encoded token.
        talrinoDigitalWalletMobilePay.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        // The single-argument URLEncoder.encode uses the platform default charset, which is UTF-8
        // on Android. Spaces are encoded as '+'.
        talrinoDigitalWalletMobilePay.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        SubmitMobilePayGooglePayModel submitMobilePayGooglePayModel = new SubmitMobilePayGooglePayModel();
        List<MobilePayGooglePayPaymentDetails> mobilePayGooglePayPaymentDetailsList = new ArrayList<>();
        MobilePayGooglePayPaymentDetails mobilePayGooglePayPaymentDetails = new MobilePayGooglePayPaymentDetails();
        mobilePayGooglePayPaymentDetails.setTalrinoDigitalWallet(talrinoDigitalWalletMobilePay);
        mobilePayGooglePayPaymentDetailsList.add(mobilePayGooglePayPaymentDetails);
        submitMobilePayGooglePayModel.setPaymentDetails(mobilePayGooglePayPaymentDetailsList);

        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayGooglePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayGooglePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            // Only the Google Pay flag is true for the callback.
            mIsMobilePayGooglePayPayment = true;
            MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayGooglePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private void submitMobilePayPaymentSplitGooglePay() {
        // The tip is shared between gift card and Google Pay in proportion to the gift card balance
        float giftCardTipAmount = (mSelectedGiftCard.getGiftCardBalance()
                / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;

        // Worked example: gift card balance 20, order balance 40, tip 8. The gift card tip is 20 /
        // 48 * 8 = 3.33, so the card tip is 8 - 3.33 = 4.67.
        float creditCardTipAmount = mTipAmount - giftCardTipAmount;
        // The gift card pays its whole balance, split into amount and tip: 16.67 + 3.33 = 20. This
        // assumes the gift card balance is below the order balance plus tip; otherwise the card
        // amounts come out zero or negative.
        float giftCardPayAmount = mSelectedGiftCard.getGiftCardBalance() - giftCardTipAmount;
        // The card covers the rest of the order: 40 - 16.67 = 23.33, plus its 4.67 tip. Both sides
        // together pay 48, the order balance plus the tip. Each figure is formatted on its own, so
        // rounded values may differ from the exact sum by a cent.
        float creditCardPayAmount = mMobilePayOrderDetails.getBalance() - giftCardPayAmount;

        // Gson returns null for empty JSON. In that case the progress dialog is closed and nothing
        // is submitted.
        mGooglePaySdkResponse = new GsonBuilder().create().fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if(mGooglePaySdkResponse == null) {
            dismissProgressDialog();

            return;
        }
                TalrinoDigitalWalletMobilePay googlePayData=new TalrinoDigitalWalletMobilePay();
                googlePayData.setAmount(amountFormat.format(creditCardPayAmount));
                googlePayData.setAuthAmount(amountFormat.format(creditCardPayAmount));
                googlePayData.setTipAmountCheckLevel(amountFormat.format(creditCardTipAmount));
                googlePayData.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            googlePayData.setCorrelationId(dynamicFPSessionId);
            googlePayData.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
                googlePayData.setCurrencyCode("USD");
                googlePayData.setSdkVersion("ECv1");
                googlePayData.setStatus("SUCCESS");
                googlePayData.setTransType("GP");
                try {
                    // Gson writes the token as a quoted JSON string with its inner quotes escaped.
                    // The substring below strips only the outer quotes and keeps the escapes.
                    String gData = new GsonBuilder().create().toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
                    // Strip the surrounding quotes of the JSON string
                    gData = gData.substring(1, gData.length() - 1);
                    Log.i(TAG, "submitOrderWithGooglePay: encoding payment token");
                    // The token is URL-encoded in place on the payment method data. If encoding
                    // fails, the token stays as it was and the submission still goes ahead. Java
                    // requires every platform to support UTF-8.
                    mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(gData, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "submitOrderWithGooglePay: ", e);
                }
                // The payment method data passed here holds the URL-encoded token set above.
                googlePayData.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
                // The single-argument URLEncoder.encode uses the platform default charset, not the
                // explicit UTF-8 used for the token.
                googlePayData.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));

                SubmitMobilePayGooglePayModel submitMobilePayModelGooglePay = new SubmitMobilePayGooglePayModel();

                // The wallet entry is added first and the gift card entry second.
                List<MobilePayGooglePayPaymentDetails> listOfPaymentDetails = new ArrayList<>();


                MobilePayGooglePayPaymentDetails paymentDetailsModelGooglePay;
                paymentDetailsModelGooglePay = new MobilePayGooglePayPaymentDetails();
                paymentDetailsModelGooglePay.setTalrinoDigitalWallet(googlePayData);
                listOfPaymentDetails.add(paymentDetailsModelGooglePay);

                MobilePayGooglePayPaymentDetails paymentDetailsModelGiftCard;
                paymentDetailsModelGiftCard = new MobilePayGooglePayPaymentDetails();
                GiftCardSubmitModel giftCardSubmit = new GiftCardSubmitModel();
                giftCardSubmit.setAmount(amountFormat.format(giftCardPayAmount));
                giftCardSubmit.setAuthAmount(amountFormat.format(giftCardPayAmount));
                giftCardSubmit.setTipAmount(amountFormat.format(giftCardTipAmount));
                giftCardSubmit.setGiftCardType(getString(R.string.oliusa));
                giftCardSubmit.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmit.setCorrelationId(dynamicFPSessionId);
            giftCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

                paymentDetailsModelGiftCard.setGiftCard(giftCardSubmit);

                listOfPaymentDetails.add(paymentDetailsModelGiftCard);

                submitMobilePayModelGooglePay.setPaymentDetails(listOfPaymentDetails);

                // A logged-in user with profile info gets the receipt at the profile email.
                // Otherwise the typed email is sent as-is, and it may be empty; it isn't checked
                // here.
                if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
                    submitMobilePayModelGooglePay.setEmailId(userProfileModel.getUserInfo().getEmail());
                } else {
                    submitMobilePayModelGooglePay.setEmailId(mSendReceiptEmailEditText.getText().toString());
                }

                try {
                    // The flags are set before the call so they describe this submission when its
                    // response comes back. If a BaseException is thrown, it is only logged and the
                    // flags stay set.
                    mIsMobilePayCreditCardPayment = false;
                    mIsMobilePayGiftCardPayment = true;
                    mIsMobilePayPaypalPayment = false;
                    mIsMobilePayGooglePayPayment = true;
                    MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModelGooglePay, mPayCardPaymentCallBack);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * Charges the full order balance to the selected credit card, with the whole tip on the card.
     * The amount and the auth amount are both the balance and exclude the tip.
     */
    private void submitMobilePayPaymentCreditCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();

        List<PaymentDetails> listOfPaymentDetails = new ArrayList<>();
        PaymentDetails paymentDetailsModelCC = new PaymentDetails();
        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCardSubmit.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmit.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmit.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardSubmit.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardSubmit.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardSubmit.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardSubmit.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCardSubmit.setTax(null);
        creditCardSubmit.setTemporary(null);
        creditCardSubmit.setIsUsed(null);
        BillingAddress billingAddress = mapBillingAddress(mSelectedCreditCard);
        billingAddress.setSavedAddress(null);
        creditCardSubmit.setBillingAddress(billingAddress);
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmit.setIsDefaultList(null);
        creditCardSubmit.setAccepted(null);

        // A card added during this payment and marked temporary is sent for one-time tokenized use
        // and is not saved to the profile. Any saved card, whether newly added or existing, is
        // sent as a vaulted card on file.
        if(mNewAddedCardToken !=null && mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
            if(mSelectedCreditCard.getTemporary()) {
                creditCardSubmit.setAcceptClientType("app-mobilepay-tokenize");
                creditCardSubmit.setSaveCardToProfile(false);
                creditCardSubmit.setAcceptConceptCode("OG");
                paymentDetailsModelCC.setDefaultCard(false);
                paymentDetailsModelCC.setCreditCard(creditCardSubmit);
            } else {
                paymentDetailsModelCC.setCardOnFile(true);
                paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
            }
        } else {
            paymentDetailsModelCC.setCardOnFile(true);
            paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
        }

        listOfPaymentDetails.add(paymentDetailsModelCC);

        submitMobilePayModel.setPaymentDetails(listOfPaymentDetails);

        if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * Charges the full order balance and the whole tip to the selected gift card. The card's
     * balance is not compared with that total here.
     */
    private void submitMobilePayPaymentGiftCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();

        List<PaymentDetails> listOfPaymentDetails = new ArrayList<>();


        PaymentDetails paymentDetailsModel;
        paymentDetailsModel = new PaymentDetails();
        GiftCardSubmitModel giftCardSubmit = new GiftCardSubmitModel();
        giftCardSubmit.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCardSubmit.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        giftCardSubmit.setGiftCardType(getString(R.string.oliusa));
        giftCardSubmit.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmit.setCorrelationId(dynamicFPSessionId);
            giftCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetailsModel.setGiftCard(giftCardSubmit);

        listOfPaymentDetails.add(paymentDetailsModel);

        submitMobilePayModel.setPaymentDetails(listOfPaymentDetails);

        if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * Splits the payment between the gift card and the credit card. The gift card is used up
     * completely and the credit card pays the remainder; the amounts follow the worked example in
     * the Google Pay split. The credit card entry is added first and the gift card entry second.
     */
    private void submitMobilePayPaymentSplitCC() {
        // The tip is shared between gift card and credit card in proportion to the gift card balance
        float giftCardTipAmount = (mSelectedGiftCard.getGiftCardBalance()
                / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;
        float giftCardPayAmount = mSelectedGiftCard.getGiftCardBalance() - giftCardTipAmount;
        float creditCardPayAmount = mMobilePayOrderDetails.getBalance() - giftCardPayAmount;

        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> listOfPaymentDetails = new ArrayList<>();

        PaymentDetails paymentDetailsModelCC = new PaymentDetails();
        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(amountFormat.format(creditCardPayAmount));
        creditCardSubmit.setAuthAmount(amountFormat.format(creditCardPayAmount));
        // The card tip is what is left of the tip after the gift card's share, so the two tips
        // always add up to mTipAmount.
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount - giftCardTipAmount));
        creditCardSubmit.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmit.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardSubmit.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardSubmit.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardSubmit.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardSubmit.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCardSubmit.setBillingAddress(mapBillingAddress(mSelectedCreditCard));
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmit.setIsDefaultList(null);
        creditCardSubmit.setAccepted(null);

        if(mNewAddedCardToken !=null && mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
            if(mSelectedCreditCard.getTemporary()) {
                creditCardSubmit.setAcceptClientType("app-mobilepay-tokenize");
                creditCardSubmit.setSaveCardToProfile(false);
                creditCardSubmit.setAcceptConceptCode("OG");
                paymentDetailsModelCC.setDefaultCard(false);
                paymentDetailsModelCC.setCreditCard(creditCardSubmit);
            } else {
                paymentDetailsModelCC.setCardOnFile(true);
                paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
            }
        } else {
            paymentDetailsModelCC.setCardOnFile(true);
            paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
        }


        listOfPaymentDetails.add(paymentDetailsModelCC);

        PaymentDetails paymentDetailsModel;
        paymentDetailsModel = new PaymentDetails();
        GiftCardSubmitModel giftCardSubmit = new GiftCardSubmitModel();
        giftCardSubmit.setAmount(amountFormat.format(giftCardPayAmount));
        giftCardSubmit.setAuthAmount(amountFormat.format(giftCardPayAmount));
        giftCardSubmit.setTipAmount(amountFormat.format(giftCardTipAmount));
        giftCardSubmit.setGiftCardType(getString(R.string.oliusa));
        giftCardSubmit.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmit.setCorrelationId(dynamicFPSessionId);
            giftCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetailsModel.setGiftCard(giftCardSubmit);

        listOfPaymentDetails.add(paymentDetailsModel);

        submitMobilePayModel.setPaymentDetails(listOfPaymentDetails);

        if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * The dialog can't be cancelled or closed by tapping outside, so OK is the only way out. For a
     * split gift card payment, OK also fetches the payment details again using the code entered.
     */
    private void showCreditCardValidationFailed() {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(null, getResources().getString(R.string.cc_validation_failed),
                getResources().getString(R.string.button_text_ok), "");
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(splitGiftCard) {
                    startGettingPaymentDetails(mPaymentCodeEt.getText().toString());
                }
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }

    private void showErrorMessageForPaymentCode(ErrorModel errorModel) {
        if(errorModel != null && errorModel.getError() != null) {
            String message = errorModel.getError().getMessage();
            // A lock-order error is matched either as a substring of the message or, ignoring
            // case, against the error code. It shows only the "updated" dialog and does not mark
            // the payment code invalid.
            if(message.contains(getString(R.string.lock_order_error)) ||
                    getString(R.string.lock_order_error).equalsIgnoreCase((errorModel.getError().getCode()))) {
                CommonUtils.showDialog(getActivity(), getString(R.string.payment_checked_has_been_updated_title), getString(R.string.payment_checked_has_been_updated_message),
                        getString(R.string.ok_btn),null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null);
            } else if(message.contains("closed".toLowerCase()) || message.contains("paid".toLowerCase())) {
                CommonUtils.showDialog(getActivity(), getString(R.string.payment_checked_title), getString(R.string.payment_checked_message),
                        getString(R.string.ok_got_it),null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null);
                showInvalidPaymentCode();
            } else {
                showInvalidPaymentCode();
            }

        } else {
            showInvalidPaymentCode();
        }
        // The progress dialog is closed on every path, including when there is no error model.
        dismissProgressDialog();
    }

    private void navigateToOrderConfirmationScreen(MPayOrderPaymentRes mPayResponse) {
        // The stack is cleared before the confirmation fragment is added, so the fragment sits on
        // top of the cleared stack.
        getTabFragmentManager().clearAllStackExceptHome();
        Bundle args = new Bundle();
        args.putSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE", mPayResponse);
        // Paid details for methods that weren't used may be null. The receiving fragment has to
        // allow for that.
        args.putSerializable("keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS", mPaidGiftCardDetails);
        args.putSerializable("keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS", mPaidCreditCardDetails);
        args.putSerializable("keys.MOBILE_PAY_PAID_PAYPAL_DETAILS", mPaidPaypalDetails);
        args.putSerializable("keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS", mPaidGooglePayDetails);
        args.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", mMobilePayOrderDetails);
        // The typed guest email is always passed, even for logged-in users, and may be empty.
        args.putString("keys.MOBILE_PAY_GUEST_EMAIL", mSendReceiptEmailEditText.getText().toString());
        // The float tip widens to a double, so the receiver must read it with getDouble. For
        // example, 2.1f arrives as 2.0999999046325684.
        args.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);
        MobilePayOrderConfirmationFragment mobilePayOrderConfirmationFragment = (MobilePayOrderConfirmationFragment) instantiate(
                getActivity(), MobilePayOrderConfirmationFragment.class.getName(), args);
        getTabFragmentManager().addFragmentInCurrentTab(mobilePayOrderConfirmationFragment);

    }

    /**
     * checks the mobilepay payment .
     */
    private void mobilePayPayment() {
        // Single-method payment is used when the gift card came from the previous screen, when no
        // gift card is selected, or when the card covers balance plus tip. With a balance of
        // 40.00, a tip of 8.00 and a card holding 30.00, 30 < 48, so the split branch below is
        // taken instead.
        if (mIsSelectedGCFromPrev || !(mSelectedGiftCard != null &&
                mSelectedGiftCard.getGiftCardBalance() < mMobilePayOrderDetails.getBalance() + mTipAmount)) {
            if (mSelectedPaypal != null) {
                if (mIsSelectedGCFromPrev) {
                    // The gift card from the previous screen is dropped so
                    // submitOrderPayAtRestaurantProcess takes the PayPal branch instead of its
                    // gift card branch, which is checked earlier.
                    mSelectedGiftCard = null;
                }
                mIsPayPalActive = true;
                MainActivity.mPaypalIsInProgress = true;
                mIsSplitPaymentPP = false;
                checkMobilePayPaypalData();
            }  else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                if (mIsSelectedGCFromPrev) {
                    mSelectedGiftCard = null;
                }
                mIsGooglePayActive = true;
                mIsSplitPaymentGP = false;
                checkMobilePayGooglePayData();
            }
            else {
                if (mIsSelectedGCFromPrev) {
                    mSelectedGiftCard = null;
                }
                mIsSplitPaymentCC = false;
                // CVV is asked for only when the site config enables it and the card was not added
                // during this session, as tracked by its token in mNewAddedCardToken.
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication()
                        && mSelectedCreditCard != null && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(),
                            true, false, false, MOBILE_PAY);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            }
        } else {
            // Any running progress dialog is hidden first. The PayPal and Google Pay checks show
            // it again when the network is available.
            dismissProgressDialog();
            if (mSelectedCreditCard != null) {
                mIsSplitPaymentCC = true;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = false;
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication() &&
                        !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(),
                            true, false, false, MOBILE_PAY);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            } else if (mSelectedPaypal != null) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = true;
                mIsSplitPaymentGP = false;
                checkMobilePayPaypalData();
            } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = true;
                checkMobilePayGooglePayData();
            } else {
                // Reached when the gift card falls short and no other method is selected to cover
                // the rest.
                checkGCBalanceForPaymentProcess();
            }
        }
    }

    /**
     * checks the mobilepay Paypal payment .
     */
    private void checkMobilePayPaypalData() {
        // The loading dialog is shown only when online. The checkout or submission below still
        // runs either way.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }
        // Without a nonce, Braintree express checkout is started for the full due amount in US.
        // With one, the order is submitted directly.
        if (payPalAccountNonce == null) {
            mSmartPayPaymentInProgress = true;
            PayPalService.getInstance().setupBraintreeAndStartExpressCheckout("US", amountFormat.format(mTotalDueAmount),
                    requireContext().getString(R.string.app_name), getActivity());
        } else {
            submitOrderPayAtRestaurantProcess();
        }
    }

    /**
     * checks the mobilepay googlePaypayment .
     */
    private void checkMobilePayGooglePayData() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }
        // Existing Google Pay data is reused. Otherwise a new payment sheet is requested and the
        // smart-pay-in-progress flag is raised.
        if (mGooglePayPaymentData != null) {
            submitOrderPayAtRestaurantProcess();
        } else {
            mSmartPayPaymentInProgress = true;
            requestPayment();
        }
    }

    /**
     * checks the order pay at restaurant payment process .
     */
    private void submitOrderPayAtRestaurantProcess() {
        // Stays 0 when restaurantDetail is null, and 0 skips the limit check. A nonzero restaurant
        // threshold overrides the site-wide one.
        int maxPayLimit = 0;
        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        if (null != restaurantDetail) {
            if (restaurantDetail.getmPayMaxThreshold() != 0) {
                maxPayLimit = restaurantDetail.getmPayMaxThreshold();
            } else {
                maxPayLimit = siteConfig.getmPayMaxThreshold();
            }
        }
        /**
         * displaying the dialog if total due amount is greater
         * than restaurant threshold value*/
        if ((maxPayLimit != 0) && (mTotalDueAmount >= maxPayLimit)) {
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobilepay_total_amt_limit),
                    getString(R.string.ok_button), "");
        } else {
            showLoadingProgressDialog(getActivity());
            // Split flags are checked before the gift card so a split payment is never sent as
            // gift-card-only. Each branch of mobilePayPayment sets these flags first, so stale
            // values from an earlier attempt do not leak in.
            if (mIsSplitPaymentCC) {
                submitMobilePayPaymentSplitCC();
            } else if (mIsSplitPaymentPP) {
                submitMobilePayPaymentSplitPayPal();
            } else if (mIsSplitPaymentGP) {
                submitMobilePayPaymentSplitGooglePay();
            } else if (mSelectedGiftCard != null) {
                submitMobilePayPaymentGiftCard();
            } else if (mIsPayPalActive) {
                submitMobilePayPaymentPayPal();
            } else if (mIsGooglePayActive) {
                submitMobilePayPaymentGooglePay();
            } else {
                submitMobilePayPaymentCreditCard();
            }
        }
    }

    /**
     * Process the applying coupon
     *
     * @param couponCode coupon code to apply
     */
    private void mobilePayApplyCouponProcess(String couponCode) {
        try {
            showLoadingProgressDialog(getActivity());
            MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
            mobilePayCouponReq.setCouponCode(couponCode);
            // isApply is sent as the lowercase string "true"; removal sends "false".
            mobilePayCouponReq.setIsApply(
                    String.valueOf(true).toLowerCase());
            MobilePayPaymentServices.getInstance()
                    .applyCoupon(getActivity(),
                            mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                            mobilePayApplyCouponCallBack);

        } catch (Exception e) {
            LOG.e(TAG, "Error: ",
                    e);
        }
    }

    /**
     * Process the removing coupon
     */
    private void mobilePayRemoveCouponProcess() {
        if (mAppliedCouponCode != null) {
            try {
                showLoadingProgressDialog(getActivity());
                MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
                mobilePayCouponReq.setCouponCode(mAppliedCouponCode);
                mobilePayCouponReq.setIsApply(
                        String.valueOf(false).toLowerCase());
                // The code is cleared before the request is sent, so a second call while this one
                // is pending passes the null check as a no-op.
                mAppliedCouponCode = null;
                MobilePayPaymentServices.getInstance()
                        .applyCoupon(getActivity(),
                                mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                                mobilePayApplyCouponCallBack);

            } catch (Exception e) {
                LOG.e(TAG, "Error: ",
                        e);
            }
        }
    }

    /**
     * Hide the pay at restaurant amount label
     */
    public void hidePayAtRestAmount() {
        llPaymentTextDisplay.setVisibility(View.GONE);
    }

    /**
     * Control when user select the item on recyclerview
     *
     * @param position          selected item position
     * @param isCheckBoxChecked selection state of the item
     */
    @Override
    public void onClick(int position, boolean isCheckBoxChecked) {
        // In split gift card mode the adapter keeps multiple selections, otherwise the selection
        // is single.
        if (splitGiftCard) {
            mPaymentAdapter.clearMultiCreditSelection(position);
        } else {
            mPaymentAdapter.clearSelection(position);
        }

        clearPaymentModeView();
        checkCardDetails(position);
        // A tap scrolls smoothly to the item, while scrollTo below jumps to it immediately.
        mRecyclerView.smoothScrollToPosition(position);
        clearHighlight(position);
        // In split mode a tapped gift card is never left highlighted.
        if (splitGiftCard && listBothCard.get(position).isGiftCard()) {
            listBothCard.get(position).setHighlighted(false);
        }
        // A full refresh is needed because selection, highlight and card details may have changed
        // on several rows.
        mPaymentAdapter.notifyDataSetChanged();
    }

    /**
     * Control scroll while user control the card payment
     *
     * @param position item position to scroll to
     */
    @Override
    public void scrollTo(int position) {
        checkCardDetails(position);
        clearHighlight(position);
        mPaymentAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(position);
    }


    /**
     * Show the payment code field in its invalid state
     */
    private void showInvalidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.mobile_pay_invalid_payment_code));
    }

    /**
     * Show the payment code field in its valid state
     */
    private void showValidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.payment_code));
    }

    /**
     * Show default payment code edit text view
     */
    private void resetToDefaultPaymentETView() {
        // The code field stays read-only until edit mode is entered again with the edit icon.
        mPaymentCodeEt.setEnabled(false);
        mEditImageView.setVisibility(View.VISIBLE);
        mCancelImageView.setVisibility(View.GONE);
    }

    /**
     * To set the keyboard done action
     */
    private void setImeActionDone() {
        mPaymentCodeEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPaymentCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Either the keyboard Done action or an Enter key-down submits. Returning true
                // consumes the event so the keyboard does not act on it again.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    resetToDefaultPaymentETView();
                    String completeCode = mPaymentCodeEt.getText().toString();
                    // Blocked codes go to the lock check and fraud screen instead of fetching
                    // payment details.
                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), completeCode)) {
                        showDialogErrorChargeBack(completeCode);
                    } else {
                        startGettingPaymentDetails(completeCode);
                    }
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * To start the payment detail API.
     *
     * @param completeCode is the full code str.
     */
    private void startGettingPaymentDetails(final String completeCode) {
        // Dashes are stripped only for the emptiness and format checks. The block check and the
        // details request both receive the code as typed.
        String removedDashCode = completeCode.replaceAll("-", "");
        if (!completeCode.isEmpty()) {
            // Codes that begin with a dash take neither the valid nor the invalid path and leave
            // the screen unchanged.
            if (!completeCode.substring(0, 1).equalsIgnoreCase("-")) {
                boolean isLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
                // Guests may continue only when mobile pay authentication is disabled. Logged-in
                // users may continue if their profile allows mobile pay or the chargeback-guest
                // block is off. Anyone else goes to the fraud screen.
                if ((!isLoggedIn && !MobilePayUtils.isAuthenticatedEnabled(getContext())) ||
                   (isLoggedIn && ((userProfileModel != null && userProfileModel.isAllowMobilePay()) || !siteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest()))) {
                    // A code made only of dashes and spaces is shown as invalid.
                    if (!removedDashCode.trim().isEmpty()) {
                        if (MobilePayUtils.validatePaymentCode(removedDashCode)) {
                            SiteConfigModel model = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
                            hideSoftKeyboard();
                            // App pay takes precedence over web pay. With neither enabled, only
                            // the disabled message is shown.
                            if (model.isAppPayEnabled()) {
                                if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), completeCode)) {
                                    showDialogErrorChargeBack(completeCode);
                                } else {
                                    try {
                                        showLoadingProgressDialog(getActivity());
                                        MobilePayPaymentServices.getInstance()
                                                .getPaymentDetails(getActivity(),
                                                        completeCode, getPaymentDetailsCallBack);
                                    }
                                    catch (Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            } else if (model.isWebPayEnabled()) {
                                TalrinoDialog dialog = CommonUtils.showTalrinoDialog(getContext(),
                                        getString(R.string.web_pay_enabled_title), "",
                                        getString(R.string.ok_button), getString(R.string.cancel_btn),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The browser opens only when the user confirms.
                                                // Cancel has no listener and just closes the dialog.
                                                MobilePayUtils.startBrowserMobilePay(completeCode);
                                            }
                                        }, null);
                                dialog.show();
                            }else {
                                CommonUtils.showErrorDialog(getContext(), "",
                                        getString(R.string.web_pay_disabled_title),
                                        getString(R.string.ok_button), "");
                            }
                        } else {
                            showInvalidPaymentCode();
                        }
                    } else {
                        showInvalidPaymentCode();
                    }
                } else {
                    navigateToFraudScenario();
                }
            }
        } else {
            showInvalidPaymentCode();
        }
    }

    /**
     * Callback with the encrypted response string. Decoding the
     * response and convert it to {@link PaypalResponse}
     * smart pay payment process continues .
     *
     * @param response encrypted response body.
     */
    @Override
    public void onSuccess(String response) {
        // The callback may arrive after the fragment is detached, and then there is no context for
        // dialogs, so it is ignored.
        if (getActivity() != null && isAdded()) {
            boolean isPayPalDecrypted = false;
            try {
                JSONObject jsonObj = new JSONObject(CommonUtils.decryptMessage(response, requireContext()));
                paypalResponse = CommonUtils.convertJsonToClass(jsonObj.toString(), PaypalResponse.class);
                // Only an exact, case-sensitive "APPROVED" continues the payment. isFromMobilePay
                // picks the mobile pay flow or the regular PayPal order submit.
                if (paypalResponse.getAuthStatus() != null && paypalResponse.getAuthStatus().equals("APPROVED")) {
                    if (isFromMobilePay) {
                        mobilePayPayment();
                    } else {
                        submitOrderWithPayPal(paypalResponse);
                    }
                    isPayPalDecrypted = true;
                } else if (paypalResponse.getErrorResponse() != null &&
                        paypalResponse.getErrorResponse().getFault() != null &&
                        paypalResponse.getErrorResponse().getFault().getFaultDescription() != null) {
                    DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), paypalResponse.getErrorResponse().
                            getFault().getFaultDescription(), getFragmentManager());
                } else {
                    DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), getString(R.string.server_not_reachable),
                            getFragmentManager());
                }
            } catch (Exception e) {
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), getString(R.string.server_not_reachable),
                        getFragmentManager());
            } finally {
                // The progress dialog stays up only on approval, because the payment submission
                // that follows keeps using it. Every error or exception path hides it here.
                if (!isPayPalDecrypted)
                    dismissProgressDialog();
            }
        }
    }

    /**
     * Handle the failure with error message
     *
     * @param error failure details
     */
    @Override
    public void onFailure(Object error) {
        if (getActivity() != null && isAdded()) {
            dismissProgressDialog();
            DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), getString(R.string.mobile_pay_charge_back_error_message),
                    getActivity().getSupportFragmentManager());
        }
    }

    /**
     * To handle error and show a dialog
     *
     * @param paymentCode payment code to lock
     */
    private void showDialogErrorChargeBack(final String paymentCode) {
        LockCheckRequestModel lockCheckRequestModel = new LockCheckRequestModel();
        lockCheckRequestModel.setPaymentCode(paymentCode);
        // The concept code is always "OG" for this request.
        lockCheckRequestModel.setConceptCode("OG");
        try
        {
            showLoadingProgressDialog(getActivity());
            MobilePayPaymentServices.getInstance()
                    .mobilepayLockCheck(getActivity(),lockCheckRequestModel, new RetrofitCallBack<String>()
        {
            // The lock check outcome does not matter. Success, failure and a thrown BaseException
            // all end in the fraud screen.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                dismissProgressDialog();
                navigateToFraudScenario();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dismissProgressDialog();
                navigateToFraudScenario();
            }
        });
        }
        catch (BaseException e) {
            LOG.e(TAG, "Error: ",
                    e);
            dismissProgressDialog();
            navigateToFraudScenario();
        }
    }

    /***
     * Method to navigate to chargeback scenario
     */
    private void navigateToFraudScenario() {
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
        // The home tab stack is cleared before the landing screen is pushed, so back navigation
        // cannot return to the payment screens.
        getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment)
                instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName()));
    }

    private void sendEmailReceipt(String email) {
        EmailTemplateReq emailTemplateReq = new EmailTemplateReq();
        emailTemplateReq.setEmailId(email);
        // The receipt request uses the check number and order id of the current mobile pay order.
        // A BaseException is only logged, so the user gets no error.
        emailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        try {
            PaymentService.getInstance().sendEmailReceipt(getActivity(), mMobilePayOrderDetails.getOrderId(), emailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handles the send email response; an encrypted body is decrypted before
     * any error it carries is logged.
     *
     * @param response Response<String>
     */
    private void onSendEmailSuccess(Response<String> response) {
        if (response.isSuccessful()) {
            JSONObject resObject = null;
            try {
                // The body is tried as plain JSON first. If that fails, it is treated as
                // encrypted.
                resObject = new JSONObject(response.body());
            } catch (JSONException e) {
                LOG.e(TAG, "Error: ", e);
                String encryptedData = response.body();
                try {
                    resObject = new JSONObject(CommonUtils.decryptMessage(encryptedData, getContext()));
                    LOG.e(TAG, "create response" + resObject);
                } catch (Exception ee) {
                    LOG.e(TAG, "Error: ", ee);
                    // A body that cannot be decrypted either ends handling with only a log entry.
                    return;
                }
            }
            // An error in the body is only logged and never shown to the user. Non-successful
            // responses are ignored.
            if (resObject.has("error")) {
                try {
                    ErrorModel errorModel = CommonUtils.
                            convertJsonToClass(getContext(),
                                    resObject.toString(), ErrorModel.class);
                    if (errorModel != null && errorModel.getError() != null) {
                        LOG.e(TAG, "Error: ", errorModel.getError().getMessage());
                    }
                } catch (JsonSyntaxException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        }
    }

    //GooglePay code
    public void requestPayment() {
        // Disables the button to prevent multiple clicks.
        mGooglePayBtn.setClickable(false);

        String price = amountFormat.format(mTotalDueAmount);
        Optional<JSONObject> paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(price,
                siteConfigModel.getGooglePayConfig());
        // Returning here or on a null request leaves the button unclickable, because only
        // handleGooglePayResponse sets it back.
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        if (request != null) {
            // The result comes back to the activity under request code 991, which must lead to
            // handleGooglePayResponse.
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request), requireActivity(), 991);
        }
    }

    public void handleGooglePayResponse(int resultCode, Intent data) {

        switch (resultCode) {
            case Activity.RESULT_OK:
                mGooglePayPaymentData = PaymentData.getFromIntent(data);
                // Mobile pay skips the pickup-time check that the order path does before
                // submitting.
                if (isFromMobilePay) {
                    mobilePayPayment();
                } else if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
                    showIdleModalPickupTimeDialog();
                } else {
                    submitOrderWithGooglePay(mGooglePayPaymentData);
                }

                break;
            case Activity.RESULT_CANCELED:
                // The user canceled the payment attempt
                dismissProgressDialog();
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title_gpay),
                        getResources().getString(R.string.gpay_cancel_payment), getFragmentManager());
                break;
            case AutoResolveHelper.RESULT_ERROR:
                // Value passed in AutoResolveHelper
                dismissProgressDialog();
                final Status status = AutoResolveHelper.getStatusFromIntent(data);
                googlePayErrorHandle(status.getStatusCode());
                break;
        }
        // Re-enables the Google Pay payment button.
        mGooglePayBtn.setClickable(true);
    }

    private void googlePayErrorHandle(int errorStatusCode) {
        switch (errorStatusCode) {
            case CommonStatusCodes.NETWORK_ERROR:
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                        getResources().getString(R.string.gpay_network_error), getFragmentManager());
                break;
            default:
                // Any other error code gets the generic message.
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                        getResources().getString(R.string.gpay_error), getFragmentManager());
                break;
        }
    }

    private void submitOrderWithGooglePay(final PaymentData paymentData) {
        Gson gson = new GsonBuilder().create();
        mGooglePaySdkResponse = gson.fromJson(paymentData.toJson(),
                GooglePayResponse.class);
        // A response that parses to null ends the flow with the progress dialog dismissed and no
        // message shown.
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }
        String phone = loyalityPhNo;
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        // The order is submitted as not yet charged.
        submitOrderModel.setPaymentAlreadyProcessed("false");
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        // Turns "(555) 123-4567" into "555-123-4567". The default empty string stays empty.
        submitOrderModel.setLoyaltyPhoneNumber(phone.
                replaceAll("\\(", "").replaceAll("\\)", "-")
                .replaceAll(" ", ""));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paypalPaymentDetails = new PaymentDetails();
        TalrinoDigitalWallet googlePay = new TalrinoDigitalWallet();
        googlePay.setSdkVersion("ECv1");
        googlePay.setTransType("GP");

        googlePay.setCurrencyCode("USD");
        googlePay.setStatus("SUCCESS");
        googlePay.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo());
        try {
            String dataString = new GsonBuilder().create() .
                    toJson(mGooglePaySdkResponse.getPaymentMethodData().
                            getTokenizationData().getToken());
            // Strip the surrounding quotes that Gson adds to the token string.
            String enrcyptedData = dataString.substring(1, dataString.length() - 1);
            // The token is re-encoded before the payment method data is attached at 206, so that
            // step reads the encoded token. If encoding throws, the token keeps its earlier value
            // and submission still goes ahead.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().
                    setToken(URLEncoder.encode(enrcyptedData, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        googlePay.setTranscationInfo
                (mGooglePaySdkResponse.getPaymentMethodData());
        googlePay.getTranscationInfo().setDescription(URLEncoder.encode
                (mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        // The correlation id and local time are sent only when both the app flag and the site
        // config enable fraud protection.
        if (isEnableFraudProtectForApp && siteConfigModel.isFraudProtectAppGooglePayEnabled()) {
            googlePay.setCorrelationId(dynamicFPSessionId);
            googlePay.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        if (splitGiftCard) {
            float totalAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            // Tip share proportional to the gift card's part of the total.
            float tipAmountForGC = mPayableAmountBySelectedGC / totalAmount * mTipAmount;
            float tipAmountForPaypal = mTipAmount - tipAmountForGC;
            // Google Pay amount after the gift card share.
            double amount = totalAmount - (mPayableAmountBySelectedGC + tipAmountForPaypal);

            PaymentDetails payementDetailsGC = new PaymentDetails();
            payementDetailsGC.setTransType(getString(R.string.gcb));
            payementDetailsGC.setStatus(getString(R.string.success));
            payementDetailsGC.setAuthTransID("");
            // The gift card gets its amount minus its tip share, plus that tip share. In the
            // example that is 9 and 1.
            payementDetailsGC.setGiftCard(splitPaymentWithPaypal((mPayableAmountBySelectedGC - tipAmountForGC), tipAmountForGC));
            paymentDetailsList.add(payementDetailsGC);
            googlePay.setAmount(amountFormat.format(amount));
            googlePay.setAuthAmount(amountFormat.format(amount));
            googlePay.setTipAmountCheckLevel(amountFormat.format(tipAmountForPaypal));

        } else {
            // Without a gift card split, the order's pricing summary total is sent, not
            // mTotalDueAmount.
            googlePay.setAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            googlePay.setAuthAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            googlePay.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        }
        paypalPaymentDetails.setTalrinoDigitalWallet(googlePay);
        paymentDetailsList.add(paypalPaymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Example: value 50 and percentage 20 give 10.
     */
    private float calculateValueFromPercentage(float value, int percentage) {
        return ((value / 100) * percentage);

    }
}
