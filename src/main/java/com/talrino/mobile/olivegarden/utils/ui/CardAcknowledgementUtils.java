/*
 * Finds saved payment cards the user has not accepted and lets the user accept or delete all of
 * them. Card state is read from the stored user profile through CommonUtils, and
 * hasNotAcceptedCard and getNotAcceptedCards inspect it. showPaymentSettingsDialog makes the user
 * continue to the payment settings screen. acceptAllCards and deleteAllCards build a
 * CreditDebitCardDetails request and send it through AccountService. Results come back only
 * through the caller's RetrofitCallBack.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.TabFragmentManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardUserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Transaction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentSettingsFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class CardAcknowledgementUtils {

    /**
     * Returns null, not an empty list, when the context, profile, user info or card list is
     * missing or the list is empty, so callers must check for null.
     */
    public static List<CreditCardSubmitModel> getCreditCardList(Context context) {
        UserProfileModel userProfileModel = CommonUtils.getUserProfile(context);
        return (context != null
                && userProfileModel != null
                && userProfileModel.getUserInfo() != null
                && userProfileModel.getUserInfo().getCardsList() != null
                && !userProfileModel.getUserInfo().getCardsList().isEmpty()) ?
                userProfileModel.getUserInfo().getCardsList()
                : null;
    }

    /**
     * Returns true at the first non-null card that is not accepted. isCardAcknowledgementMandate
     * returns true for every context, so the card list is always checked.
     */
    public static boolean hasNotAcceptedCard(Context context) {
        if (!isCardAcknowledgementMandate(context)) {
            return false;
        }
        List<CreditCardSubmitModel> cardList = getCreditCardList(context);
        if (cardList != null && !cardList.isEmpty()) {
            for (CreditCardSubmitModel creditCardSubmitModel : cardList) {
                if (creditCardSubmitModel != null && !creditCardSubmitModel.isAccepted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The dialog can be left only through its button: back presses and outside touches don't
     * cancel it, and the key listener handles no key itself.
     */
    public static void showPaymentSettingsDialog(Context context, final TabFragmentManager fragmentManager,
                                                 final PaymentSettingsFragment paymentSettingsFragment) {
        final TalrinoDialog dialog = new TalrinoDialog(context);
        String title = context.getResources().getString(R.string.card_acknowledgement_dialog_title);
        String message = context.getResources().getString(R.string.card_acknowledgement_dialog_message);
        String buttonText = context.getResources().getString(R.string.continuetext);
        dialog.createDialog(title, message, buttonText, null);
        dialog.setButtonTextAllCaps(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is added to the current tab before the dialog is dismissed.
                fragmentManager.addFragmentInCurrentTab(paymentSettingsFragment);
                dialog.dismiss();
            }
        });
        dialog.setOnBackButtonClickListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Unlike getCreditCardList this never returns null; with no cards it gives an empty list.
     */
    public static List<CreditCardSubmitModel> getNotAcceptedCards(Context context) {
        List<CreditCardSubmitModel> cardList = getCreditCardList(context);
        List<CreditCardSubmitModel> notAcceptedCardList = new ArrayList<CreditCardSubmitModel>();
        if (cardList != null && !cardList.isEmpty()) {
            for (CreditCardSubmitModel creditCardSubmitModel : cardList) {
                if (!creditCardSubmitModel.isAccepted()) {
                    notAcceptedCardList.add(creditCardSubmitModel);
                }
            }
        }
        return notAcceptedCardList;
    }

    /**
     * Marks every saved card as accepted in one request; the outcome arrives on retrofitCallBack.
     */
    public static void acceptAllCards(Context context, RetrofitCallBack retrofitCallBack) {
        CreditDebitCardDetails requestdata = getRequestDataForAcceptAllCard(context);
        callUpdateCardService(context, requestdata, retrofitCallBack);
    }

    public static void deleteAllCards(Context context, RetrofitCallBack retrofitCallBack) {
        CreditDebitCardDetails requestdata = getRequestDataForDeleteAllCard(context);
        callUpdateCardService(context, requestdata, retrofitCallBack);
    }

    /**
     * The transaction action is the constant lowercased, so "UpdateAllCards" becomes
     * "updateallcards". accepted is sent as the string "true", and the client type tags the
     * profile card-edit flow.
     */
    private static CreditDebitCardDetails getRequestDataForAcceptAllCard(Context context) {
        CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
        String userEmail = CommonUtils.getUserEmail(context);
        CardUserInfo cardUserInfo = new CardUserInfo();
        cardUserInfo.setEmail(userEmail);
        Transaction acceptTransaction = new Transaction();
        acceptTransaction.setAction(UPDATE_ALL_CARD.toLowerCase());
        acceptTransaction.setAccepted("true");
        acceptTransaction.setAcceptClientType(AcceptClientType.PROFILE_EDIT_CARD);
        UserProfileModel userProfileModel = CommonUtils.getUserProfile(context);
        // userId is set only when the profile has a non-empty one; otherwise the request carries
        // just the email.
        if (userProfileModel != null && !CommonUtils.isEmptyTextOrNull(userProfileModel.getUserId())) {
            creditDebitCardDetails.setUserId(userProfileModel.getUserId());
        }
        creditDebitCardDetails.setUserInfo(cardUserInfo);
        creditDebitCardDetails.setTransaction(acceptTransaction);
        return creditDebitCardDetails;
    }

    /**
     * Same shape as the accept request, but the transaction carries only the action
     * "deleteallcards", with no accepted flag or client type.
     */
    private static CreditDebitCardDetails getRequestDataForDeleteAllCard(Context context) {
        String userEmail = CommonUtils.getUserEmail(context);
        CardUserInfo cardUserInfo = new CardUserInfo();
        cardUserInfo.setEmail(userEmail);
        Transaction deleteTransaction = new Transaction();
        deleteTransaction.setAction(DELETE_ALL_CARD.toLowerCase());
        CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
        UserProfileModel userProfileModel = CommonUtils.getUserProfile(context);
        if (userProfileModel != null && !CommonUtils.isEmptyTextOrNull(userProfileModel.getUserId())) {
            creditDebitCardDetails.setUserId(userProfileModel.getUserId());
        }
        creditDebitCardDetails.setUserInfo(cardUserInfo);
        creditDebitCardDetails.setTransaction(deleteTransaction);
        return creditDebitCardDetails;
    }

    /**
     * A BaseException raised while starting the request is logged and turned into onFailure with
     * an empty message, so callers see both kinds of failure on the same callback.
     */
    private static void callUpdateCardService(Context context, CreditDebitCardDetails requestdata,
                                              RetrofitCallBack retrofitCallBack) {
        try {
            AccountService.getInstance().updateCardDetails(context, requestdata, retrofitCallBack);
        } catch (BaseException e) {
            LOG.e("ContentValues", "Error: ", e);
            retrofitCallBack.onFailure("");
        }
    }


    /**
     * Stored in mixed case; the request builders send them lowercased.
     */
    public static final String UPDATE_ALL_CARD = "UpdateAllCards";
    public static final String DELETE_ALL_CARD = "DeleteAllCards";

    /**
     * Values for a transaction's accept client type; within this class only PROFILE_EDIT_CARD is
     * used.
     */
    public static class AcceptClientType {
        public static final String PROFILE_EDIT_CARD = "app-profile-editcard";
        public static final String PROFILE_ADD_CARD = "app-profile-addcard";
        public static final String GIFTCARD_SAVED_CARD = "app-giftcard-savedcard";
        public static final String GIFTCARD_NEW_CARD = "app-giftcard-newcard";
        public static final String TOGO_SAVED_CARD = "app-togo-savedcard";
        public static final String TOGO_NEW_CARD = "app-togo-newcard";
    }

    /**
     * Ignores its argument and returns true.
     */
    public static boolean isCardAcknowledgementMandate(Context c){
        return true;
    }
}
