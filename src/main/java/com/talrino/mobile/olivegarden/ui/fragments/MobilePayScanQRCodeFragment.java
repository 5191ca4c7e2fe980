/*
 * Reads a payment code from a camera QR scan, checks it, and looks up the check before opening the
 * payment screen. QRScanner's result handler stores the last path segment of the scanned text in
 * mPaymentCode. It then either rejects a blocked code or calls gettingPaymentDetails, which checks
 * the code's format and the site settings and requests the payment details.
 * getPaymentDetailsCallBack parses that reply, stores orderModel and starts a restaurant lookup,
 * whose callback checks app pay, the fraud lock and the balance threshold before adding
 * PaymentInfoFragment. Each alert stops the camera, and its buttons restart it, while camera
 * permission gates scanning on create and on tab resume.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.zxing.Result;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MobilePayScanQRCodeFragment extends OGBaseTabFragment {

	
	/**
	 * String.matches needs the whole code to fit: three hyphen-separated groups of three digits,
	 * then a group of one to three digits. So "123-456-789-5" and "123-456-789-123" pass, but
	 * "123-456-789-1234" fails.
	 */
	public static final String VALID_PAYMENT_CODE_REGEX = "[0-9]{3}-[0-9]{3}-[0-9]{3}-[0-9]{1,3}";
	
	private final String TAG = MobilePayScanQRCodeFragment.class.getSimpleName();

	private View mFragmentView;

	private LinearLayout mQRScannerLayout;

	private SiteConfigModel mSiteConfigModel;

	private UserProfileModel mUserProfileModel;
	
	private QRScanner mQrScanner;

	private String mPaymentCode;

	/**
	 * Compared in onRequestPermissionsResult, so only the camera request made by checkPermission
	 * is handled there.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 200;

	/**
	 * Filled by the payment-details callback and read by the restaurant-details callback, which
	 * runs only after the first has set it.
	 */
	private MobilePayOrderResponse orderModel;

	/**
	 * A successful body is parsed as JSON, and again after decryption if plain parsing fails. An
	 * "error" key picks an alert by its message, "subTotal" starts the restaurant lookup, and
	 * anything else shows the not-recognized alert.
	 */
	private RetrofitCallBack<String> getPaymentDetailsCallBack = new RetrofitCallBack<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {

			if (response.isSuccessful()) {
				saveCookie(getActivity(), response);
				JSONObject successResponse = null;
				try {
					successResponse = new JSONObject(response.body());
				} catch (JSONException je) {
					/*
					Description: The response body is not plain JSON, so try to decrypt it first.
					 */
					LOG.e(TAG, "Error: ", je);
					try {
						successResponse = new JSONObject(CommonUtils.decryptMessage(response.body(),getActivity()));
					} catch (Exception e) {
						LOG.e(TAG, "Error: ", e);
					}

				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
				}

				// Null here means neither the plain nor the decrypted body parsed. The progress
				// dialog is closed because no restaurant request will follow.
				if (successResponse == null) {
					//Description: This is last block to check the error response or parsing exception
					dismissProgressDialog();
					showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
					return;
				}
				try {
					LOG.d(TAG, "Response: " + successResponse.toString());
					// A success status can still carry an "error" object, which is routed through
					// the same message rules used for failed responses below.
					if (successResponse.has("error")) {
						 dismissProgressDialog();
						ErrorModel error = CommonUtils.convertJsonToClass(successResponse.toString(), ErrorModel.class);
						if (error != null && error.getError() != null) {
							String errorMessage = error.getError().getMessage();

							// The message is lowercased too, so "Closed" and "Paid" also match the
							// lowercase literals and lead to the already-paid alert.
							if (errorMessage.toLowerCase().contains("Closed".toLowerCase()) || errorMessage.toLowerCase().contains("paid".toLowerCase()) ) {
								showPaymentCheckedAlert();

							} else if (errorMessage.contains("Generic system error")) {
								// A null title with this message shows the charge-back text with
								// no heading.
								showAlertDialog(null, getString(R.string.mobile_pay_charge_back_error_message));

							} else {
								showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
							}

						} else {
							showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
						}


					} else if (successResponse.has("subTotal")) {

						orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(successResponse.toString(), MobilePayOrderResponse.class);
						orderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(successResponse.toString(), MobilePayOrderResponse.class);
						// The restaurant id is needed for the second request. The progress dialog
						// stays open so getRestaurantDetailsCallBack can close it when that
						// request ends.
						if (orderModel != null && !TextUtils.isEmpty(orderModel.getRestaurantId())) {
							LocationService.getInstance().getRestaurantDetails(getContext(),orderModel.getRestaurantId(),getRestaurantDetailsCallBack);
						} else {
							/*
							Description: Order is null or restaurant id is empty.
							 */
							dismissProgressDialog();
							CommonUtils.showErrorDialog(getContext(), "", getString(R.string.web_pay_disabled_title), getString(R.string.ok_button),"");
						}


					} else {
						dismissProgressDialog();
						showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
					}
				} catch (Exception e) {
					LOG.e(TAG, "Error: ", e);
					dismissProgressDialog();
					showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));

				}

			} else {
				// For a non-success status, the error body is read into ErrorModel. If reading or
				// parsing throws, error stays null and the generic not-recognized alert is shown.
				dismissProgressDialog();
				ErrorModel error = null;
				try {
					error = CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class);
				} catch (Exception e) {
					LOG.e(TAG, "ON_FAILURE", e);
				}

				if (error != null && error.getError() != null) {
					String errorMessage = error.getError().getMessage();
					if (errorMessage.toLowerCase().contains("Closed".toLowerCase()) || errorMessage.toLowerCase().contains("paid".toLowerCase())  ) {
						showPaymentCheckedAlert();
					} else if (errorMessage.contains("Generic system error")) {
						showAlertDialog(null, getString(R.string.mobile_pay_charge_back_error_message));
					} else {
						showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
					}
				} else {
					showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
				}

			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable throwable) {

			// The alert stops the scanner, and its OK button restarts it, so the user can scan
			// again.
			showAlertDialog(getActivity().getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
			dismissProgressDialog();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		// initViews must run before checkPermission, because checkPermission may call
		// mQrScanner.startScanning, which needs both the scanner and mQRScannerLayout.
		// mSiteConfigModel is loaded here because gettingPaymentDetails reads it once a scan
		// arrives.
		mFragmentView = inflater.inflate(R.layout.fragment_mobile_pay_scan_qr_code, container, false);
		mSiteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
		initViews();
		checkPermission();
		onAnalyticsStateCalled();
		return mFragmentView;
	}

	private void onAnalyticsStateCalled() {
		TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check|scan qr code", "mobile pay");
	}

	private void initViews() {
		mQRScannerLayout = (LinearLayout) mFragmentView.findViewById(R.id.ll_qr_scanner);
		mQrScanner = new QRScanner();
		mFragmentView.findViewById(R.id.qr_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
		addQRCodeBackgroundImage();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			HashMap<String, Object> actionAnalyticWithParam = new HashMap<>();
			// An empty grantResults array, as from an interrupted request, counts as a denial and
			// leaves the screen.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				mQrScanner.startScanning();
				actionAnalyticWithParam.put( "talrino.og.traffic.linkName", "Ok");
			}else {
				getActivity().onBackPressed();
				actionAnalyticWithParam.put( "talrino.og.traffic.linkName", "Don't allow");
			}
			// The page name and click flag are sent together with whichever linkName the branch
			// above recorded.
			actionAnalyticWithParam.put("talrino.og.traffic.pagename", "mobile pay|pay your check");
			actionAnalyticWithParam.put("talrino.og.traffic.linkClick", "1");
			TalrinoAnalyticUtils.setActionAnalyticWithParam( "mobile pay|pay your check|scan qr code",actionAnalyticWithParam);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		hideFooterMenu();
	}

	@Override
	public void onTabStarted() {
		super.onTabStarted();
	}

	@Override
	public void onTabResumed() {
		super.onTabResumed();
		// The profile is re-read on every resume, so the charge-back check in
		// gettingPaymentDetails sees the current login.
		if (isUserLoggedIn()) {
			getUserProfile();
		}
		// Scanning restarts only if permission is already granted; no request is made here, unlike
		// checkPermission.
		int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			mQrScanner.startScanning();
		}
	}

	@Override
	public void onTabStopped() {
		super.onTabStopped();
		// Stopping releases the camera while the tab is hidden; onTabResumed starts it again.
		mQrScanner.stopScanning();
	}

	@Override
	public void onTabPaused() {
		super.onTabPaused();
		mQrScanner.stopScanning();
	}

	/**
	 * There are three outcomes: a granted permission starts scanning, the rationale case offers
	 * Settings or Cancel, and otherwise the system request is made, with the answer arriving in
	 * onRequestPermissionsResult.
	 */
	private void checkPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			mQrScanner.startScanning();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				CommonUtils.showDialog(getActivity(), getString(R.string.camera_access_alert_title), getString(R.string.camera_access_alert_message),
									   getString(R.string.settings), getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stack is cleared to home before the app's settings page
								// opens, so coming back does not land on this screen.
								getTabFragmentManager().clearAllStackExceptHome();
								Intent intent = new Intent();
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								// The URI is built from the package_txt scheme and the app's
								// package name, which is the data the app-details settings screen
								// expects.
								intent.setData(Uri.fromParts(getString(R.string.package_txt), getActivity().getPackageName(), null));
								startActivity(intent);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								getActivity().onBackPressed();
							}
						});
			}
		} else {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
		}
	}


	/**
	 * Placeholder shown in the scanner area until startScanning swaps it for the camera view.
	 * removeAllViews keeps the layout to a single child.
	 */
	public void addQRCodeBackgroundImage() {

		ImageView img = new ImageView(getContext());
		img.setImageResource(R.drawable.bg_qrcode);
		// setPadding takes pixels, so the image is inset 150 px on each side whatever the screen
		// density.
		img.setPadding(150, 150, 150, 150);
		mQRScannerLayout.removeAllViews();
		mQRScannerLayout.addView(img);
	}

	private void getUserProfile() {

		String userProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		if (!TextUtils.isEmpty(userProfile)) {
			mUserProfileModel = CommonUtils.convertJsonToClass(userProfile, UserProfileModel.class);
		}
	}


	private void gettingPaymentDetails() {

		// For example, "123-456-789-12" continues, while null, "" or "ABC" shows the
		// not-recognized alert and returns before any request.
		if (mPaymentCode == null || mPaymentCode.isEmpty() || !mPaymentCode.matches(VALID_PAYMENT_CODE_REGEX)) {
			showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
			return;
		}

		hideSoftKeyboard();
		if(mSiteConfigModel.isAppPayEnabled()) {
			boolean isLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
			// The charge-back error shows when (logged in or authenticated pay enabled) and
			// (logged out, or the profile is missing or disallows mobile pay while the site
			// disables it for charge-back guests). A logged-out user with authenticated pay
			// enabled gets the error. A logged-out user with it disabled proceeds. A logged-in
			// user whose profile allows mobile pay proceeds.
			if ((isLoggedIn || MobilePayUtils.isAuthenticatedEnabled(getContext())) && (!isLoggedIn || ((mUserProfileModel == null || !mUserProfileModel.isAllowMobilePay()) && mSiteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest()))) {
				showCustomErrorDialog("", getString(R.string.mobile_pay_charge_back_error_message),false);
			} else {
				if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
					try {
						// The progress dialog stays up until a callback closes it, or until the
						// catch below runs if the request cannot start.
						showLoadingProgressDialog(getContext());
						MobilePayPaymentServices.getInstance().getPaymentDetails(getContext(),MobilePayUtils.formatPaymentCode(mPaymentCode),getPaymentDetailsCallBack);
					} catch (BaseException e) {
						LOG.e(TAG, "Error: ", e);
						dismissProgressDialog();
						showAlertDialog(getString(R.string.qr_code_not_recognized), getString(R.string.qr_code_not_recognised_disc));
					}
				} else {
					CommonUtils.showServiceOffDialog(getContext());
				}
			}

		}else if(mSiteConfigModel.isWebPayEnabled()){
			// Web pay only: OK opens the browser with the raw scanned code, and Cancel restarts
			// the scanner this dialog stopped.
			showAlertDialog(getString(R.string.web_pay_enabled_title), null, getString(R.string.ok_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					MobilePayUtils.startBrowserMobilePay(mPaymentCode);
				}
			}, getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mQrScanner.startScanning();
						}
					});
		}else {
			showErrorDialog("",getString(R.string.web_pay_disabled_title),getString(R.string.ok_button),"");
		}
	}


	/**
	 * finish decides whether the button leaves the screen or resumes scanning. The Back key always
	 * leaves and consumes the event.
	 */
	private void showCustomErrorDialog(String title, String message, final boolean finish) {
		mQrScanner.stopScanning();
		CommonUtils.showServiceOffDialog(getActivity(), message,title,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(finish){
					getActivity().onBackPressed();
				}else {
					mQrScanner.startScanning();
				}
			}
		}, new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					getActivity().onBackPressed();
					return true;
				}
				return false;
			}
		},true);
	}

	private void showPaymentCheckedAlert() {
		showErrorDialog(getString(R.string.payment_checked_title),
				getContext().getString(R.string.payment_checked_message),
				getContext().getString(R.string.ok_got_it_btn), null);
	}
	/**
	 * A null description falls back to please_try_again. There is no negative button, and OK
	 * restarts the scanner.
	 */
	private void showAlertDialog(String title, String discription) {
		mQrScanner.stopScanning();
		CommonUtils.showDialog(getActivity(), title, discription == null ? getString(R.string.please_try_again) : discription,
				getString(R.string.ok_btn), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mQrScanner.startScanning();
					}
				}, null);
	}

	/**
	 * Stops the scanner like the two-argument version, but restarting is left to the listeners
	 * passed in.
	 */
	private void showAlertDialog(String title, String discription,String positiveLabel,DialogInterface.OnClickListener positiveButton,String negativeLabel,DialogInterface.OnClickListener negetiveButton) {
		mQrScanner.stopScanning();
		CommonUtils.showDialog(getActivity(), title,discription,positiveLabel,negativeLabel,
				positiveButton, negetiveButton);
	}
	/**
	 * An empty title is reported to analytics as "NULL". The dialog cannot be cancelled, so
	 * scanning resumes only through its buttons, and both of them restart it.
	 */
	public void showErrorDialog(String title,String disc,String postive,String negative){
		mQrScanner.stopScanning();
		TalrinoAnalyticUtils.setErrorAnalytic(!TextUtils.isEmpty(title) ? title : "NULL",disc);
		final TalrinoDialog talrinoDialog = new TalrinoDialog(getContext());
		talrinoDialog.createDialog(title,disc,postive,negative);
		// The case-insensitive match on this label turns off all-caps, so the text keeps its own
		// casing.
		if(postive.equalsIgnoreCase("OK, got it")){
			talrinoDialog.getmPositiveButton().setAllCaps(false);
		}

		talrinoDialog.setCancelAble(false);
		talrinoDialog.setCanceledOnTouchOutside(false);
		talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				talrinoDialog.dismiss();
				mQrScanner.startScanning();
			}
		});
		talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				talrinoDialog.dismiss();
				mQrScanner.startScanning();
			}
		});

		talrinoDialog.show();
	}

	//<editor-fold desc="Class QRScanner">

	private class QRScanner {

		/**
		 * A single scanner view is built once and reused. The isScanning flag keeps repeated start
		 * or stop calls from re-adding the view or reopening the camera.
		 */
		private ZXingScannerView mScannerView;
		private boolean isScanning;

		private QRScanner() {
			mScannerView = new ZXingScannerView(getActivity());
			mScannerView.setFlash(true);
		}

		/**
		 * Replaces the placeholder image and background with the camera view and installs the
		 * result handler, and does this only while the camera is stopped.
		 */
		private void startScanning() {
			if (!isScanning()) {
				mQRScannerLayout.removeAllViews();
				mQRScannerLayout.setBackground(null);
				mQRScannerLayout.addView(mScannerView);
				mScannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
					@Override
					public void handleResult(Result rawResult) {
						// The payment code is the last path segment of the scanned text
						String[] rawResultArray = rawResult.getText().split("/");
						// For "a/b/123-456-789-12", the code is "123-456-789-12", and text with no
						// slash is used whole. The length check covers text like "/", which splits
						// to an empty array.
						if(rawResultArray.length > 0) {
							mPaymentCode = rawResultArray[rawResultArray.length - 1];//getting Mobile pay code;
							LOG.d(TAG, "Payment Code from QR Code: " + mPaymentCode);
						}
						PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
						// A blocked code gets the charge-back message without any network request.
						if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
							showCustomErrorDialog("", getString(R.string.mobile_pay_charge_back_error_message),false);
							getActivity().onBackPressed();
						}else {
							//Getting payment details if payment code is not blocked;
							gettingPaymentDetails();
						}
					}
				});
				mScannerView.startCamera(); // Start camera
				// The flag is set only after the camera starts, so stopScanning skips a camera
				// that was never opened.
				isScanning = true;
			}
		}

		private void stopScanning() {
			if (isScanning()) {
				mScannerView.stopCamera(); // Stop camera
				isScanning = false;
			}
		}

		private boolean isScanning() {
			return isScanning;
		}
	}
	//</editor-fold>



	private RetrofitCallBack<String> getRestaurantDetailsCallBack=new RetrofitCallBack<String>() {

		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			// This callback ends the two-request chain, so the progress dialog opened before the
			// first request is closed here.
			dismissProgressDialog();
			if (response.isSuccessful()) {
				RestaurantDetail details = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
				if(details != null && details.getIsAppPayEnabled()){

					// The fraud lock on the order is checked only once the restaurant is known to
					// allow app pay.
					if(orderModel.isCheckLockedForFraudSuspicion()){
						CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message),
											   getString(R.string.ok_button), "");
						return;
					}
					// A nonzero restaurant threshold wins, otherwise the site's is used, and zero
					// means no limit. With restaurant 0, site 500 and a balance of 600, the
					// threshold alert shows; with a balance of 499, the payment screen opens.
					int payMaxThreshold = details != null && details.getmPayMaxThreshold() != 0 ? details.getmPayMaxThreshold() : mSiteConfigModel.getmPayMaxThreshold();
					if (payMaxThreshold != 0 && orderModel.getBalance() >= payMaxThreshold) {
						showAlertDialog("", getString(R.string.mobile_pay_threshold));
					} else {
						Bundle bundle = new Bundle();
						// The code, the order, the restaurant and its fraud flag are passed to
						// PaymentInfoFragment under these keys.
						bundle.putString("keys.PAYMENT_CODE", mPaymentCode);
						bundle.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", orderModel);
						bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", details);
						bundle.putBoolean("fraudProtectMpayEnforceRestaurantEnabled", details.isFraudProtectMpayEnforceRestaurantEnabled());
						bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
						// Static flags set around the navigation: the flow is marked as not coming
						// from add-card, and "QR code" is recorded as the payment prompt.
						Constants.setIsFromAddCard(false);
						getTabFragmentManager().addFragmentInCurrentTab((PaymentInfoFragment) Fragment.instantiate(getActivity(), PaymentInfoFragment.class.getName(), bundle));
						Constants.setKeyAnalyticsPaymentPrompt("QR code");
					}

				}else {
					// With app pay off, web pay is offered through the browser if enabled;
					// otherwise the web-pay-disabled alert is shown.
					if(details != null && details.isWebPayEnabled()){
						dismissProgressDialog();
						View.OnClickListener positiveButton = new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								MobilePayUtils.startBrowserMobilePay(mPaymentCode);
							}
						};
						CommonUtils.showTalrinoDialog(getContext(), "", getString(R.string.mobile_pay_disable), getString(R.string.web_pay_enabled_title), getString(R.string.cancel_btn), positiveButton, null).show();
					}else{
						showAlertDialog("",getString(R.string.web_pay_disabled_title));
						dismissProgressDialog();
					}
				}
			} else {
				// A null description makes showAlertDialog use the please_try_again text.
				showAlertDialog("", null);
			}
		}

		@Override
		public void onFailure(Call<String> call, Throwable throwable) {
			// On a failed request the service-off dialog is shown instead of a scan alert.
			CommonUtils.showServiceOffDialog(getContext());
			dismissProgressDialog();
		}
	};
}
