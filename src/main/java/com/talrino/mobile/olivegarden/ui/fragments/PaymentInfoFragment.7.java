package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderPickUpReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This Fragment used To provide payment card details
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
    SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

  private static final String TAG = PaymentInfoFragment.class.getSimpleName();

  private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
  private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<>();
  private HashMap<String,String> mNewAddedSavedCardCVV = new HashMap<>();
  private CreditCardSubmitModel mSelectedCreditCard;
  private PaypalRequest mSelectedPaypal;
  private String mPayloadNonce; // Use for paypal value
  private boolean isFromMobilePay;
  private boolean mSmartPayPaymentInProgress = false;
  private TextView mReceiptEmailErrorMessage;
  private ImageView mReceiptEmailIdWrongWarning;
  private PayPalAccountNonce payPalAccountNonce;
  private boolean needToUpdateCreateOrder;
  private boolean isUserLoggedin;
  private CreateOrders createOrders;
  private RestaurantDetail restaurantDetail;
  private long prepAndCookTime;
  private String newlyAddedCardNumber;
  private String mCachedCapmanNextAvailableDate;
  private String mCachedCapmanNextAvailableTime;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Result of adding a new card. Its token is remembered so payButtonEvent can tell cards
      // added here from saved ones. The payment mode view is cleared even when no data came back.
      case 888:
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
      case 777:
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
      case 111:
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
            && !mSelectedCreditCard.getTemporary()) {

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
            && !mSelectedCreditCard.getTemporary()) {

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

  private CapManChangePickupTimeDialog changePickupTimeDialog;
  private List<AvailableSlotsItem> unavailableSlots;
  private boolean isPickupTimeUpdated;
  private boolean isCapMan;
  private boolean isTimeSelected;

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
        fragment.setTargetFragment(this, 111);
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
}
