package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.googlepay.GooglePay;
import com.talrino.mobile.olivegarden.smartpay.googlepay.PaymentsUtil;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentsClient;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment screen for both the mobile-pay flow (argument "keys.KEY_IS_MOBILE_PAY") and the regular
 * order flow. It handles tip entry, coupons, payment cards, PayPal and Google Pay.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener,
		ApiResponseListener, ViewPagerClickListener {
	private static final String TAG = "PaymentInfoFragment";
	private View fragmentView;
	private EditText edtTipAmount;
	private String ENG_NO_TIP = "No Tip";
	private String ES_NO_TIP = "Sin Propina";
	private int width, height;

	String pickupDate;
	private RestaurantDetail restaurantDetail;
	private SiteConfigModel siteConfigModel;
	private TextView mTvStaticTxt;
	private PaymentsClient paymentsClient;

	private boolean isUserLoggedin;
	private PaymentModeView mPaymentModeView;
	private CreateOrders createOrders;
	private Bundle mBundle;
	private boolean isFromMobilePay;
	private boolean showPayPal = false;
	private boolean showGooglePay = false;
	private String mAppliedCouponCode = "";
	private SiteConfigModel mSiteConfig;
	private MobilePayOrderResponse mMobilePayOrderDetails;
	private boolean mIsAppPausedMpayFlow;
	private boolean mIsFraudProtectMpayEnforceRestaurantEnabled;
	private String value = "";
	private String loyalityPhNo = "";
	private TextView tvAddCoupon;
	private boolean isResetAdapter = false;
	private boolean isGiftCardDisable = false;
	private String updateGiftCardValue;
	private String mNoDefaultCard = "";

	/**
	 * Loads the mobile-pay order details. On every path except the null-JSON early return, the
	 * paused-flow flag is cleared and the progress dialog dismissed at the end.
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

}
