package com.talrino.mobile.olivegarden.ui.fragments;

import android.util.Log;
import android.view.View;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment screen fragment; holds the Retrofit callbacks for submitting the order, applying and
 * removing a coupon, and refreshing the user profile.
 */
public class PaymentInfoFragment extends PaymentFragment implements
		View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener,
		ViewPagerClickListener {
	private final static String TAG = PaymentInfoFragment.class.getSimpleName();

	private UserProfileModel userProfileModel;
	private boolean isFromMobilePay;
	private RestaurantDetail restaurantDetail;
	private boolean needToUpdateCreateOrder;
	private OrdersModel orderModel;
	private boolean mIsAppPausedMpayFlow;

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
				if (profileDataJson.has("userId")) {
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

}
