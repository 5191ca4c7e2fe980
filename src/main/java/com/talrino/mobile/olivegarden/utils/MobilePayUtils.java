/*
 * Supports mobile payment by payment code. It counts failed attempts per code in a Room database
 * named "blocked-payment-code", storing an error count and the time of the last error. It treats a
 * code as blocked once that count reaches the site-configured threshold, after first purging
 * entries past a one-day cutoff. It also checks and formats codes, opens the code's payment page
 * in a browser, and shows dialogs on the current activity. Each database method builds its own
 * instance with main-thread queries allowed and closes it before returning.
 */
package com.talrino.mobile.olivegarden.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.room.Room;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobilePayUtils {

    private static final String TAG = MobilePayUtils.class.getSimpleName();

    /**
     * 86,400,000 ms. The product fits in an int before it is widened to long.
     */
    public static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;

    public static void showPaymentCheckedAlert() {
        Context context = CommonUtils.getActivity();
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showErrorDialog(context, context.getString(R.string.payment_checked_title), context.getString(R.string.payment_checked_message), context.getString(R.string.ok_got_it_btn), null);
    }

    public static void paymentCodeLockedAlert() {
        Context context = CommonUtils.getActivity();
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showErrorDialog(context, "", context.getString(R.string.mobile_pay_charge_back_error_message), context.getString(R.string.ok_button), "");
    }

    /**
     * The first error for a code inserts a row with count 1. Each later error adds one to the
     * count and resets errorTime to now.
     */
    public static void setErrorMobilePayToDatabase(Context context, String barcode) {
        AppDatabase db = Room.databaseBuilder(context, AppDatabase.class, "blocked-payment-code").allowMainThreadQueries().build();
        BlockedPaymentCode blockedPaymentCode = db.blockedPaymentCodeDAO().loadByCode(barcode);
        if (blockedPaymentCode != null) {
            blockedPaymentCode.errorCount++;
            blockedPaymentCode.errorTime = Calendar.getInstance().getTimeInMillis();
            db.blockedPaymentCodeDAO().update(blockedPaymentCode);
        } else {
            blockedPaymentCode = new BlockedPaymentCode();
            blockedPaymentCode.code = barcode;
            blockedPaymentCode.errorCount = 1;
            blockedPaymentCode.errorTime = Calendar.getInstance().getTimeInMillis();
            db.blockedPaymentCodeDAO().insert(blockedPaymentCode);
        }
        db.close();
    }

    /**
     * Passes a cutoff 24 hours before now to the DAO's expiry delete before looking the code up,
     * so only rows that survive that delete can block. For example, with the default threshold of
     * 3, a code with 3 recorded errors is blocked and one with 2 is not.
     */
    public static boolean isPaymentCodeBlocked(Context context, String barcode) {
        AppDatabase db = Room.databaseBuilder(context, AppDatabase.class, "blocked-payment-code").allowMainThreadQueries().build();
        long blockTime = Calendar.getInstance().getTimeInMillis();
        db.blockedPaymentCodeDAO().deleteExpiredCode(blockTime - ONE_DAY_IN_MILLIS);
        BlockedPaymentCode blockedPaymentCode = db.blockedPaymentCodeDAO().loadByCode(barcode);
        boolean isBlocked = false;
        if (blockedPaymentCode != null) {
            if (blockedPaymentCode.errorCount >= getAttemptThreshold(context)) {
                isBlocked = true;
            }
        }
        db.close();
        return isBlocked;
    }

    /**
     * A missing site config, or a configured value of 0, falls back to 3 attempts.
     */
    public static int getAttemptThreshold(Context context) {
        final SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getSiteConfig(context);
        int payAttemptsThreshold = 3;
        if (siteConfigModel != null && siteConfigModel.getmPayAttemptsThreshold() != 0) {
            payAttemptsThreshold = siteConfigModel.getmPayAttemptsThreshold();
        }
        return payAttemptsThreshold;
    }

    /**
     * The OK button's listener is empty, and the dialog is built on the activity from
     * CommonUtils.getActivity().
     */
    public static void showAlertDialog(String title, String description) {
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showDialog
                (CommonUtils.getActivity(), title, description, CommonUtils.getActivity().getString(R.string.ok_btn), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, null);
    }

    /**
     * paymentCode must not be null, because trim() is called on it first.
     */
    public static boolean validatePaymentCode(String paymentCode) {
        return !TextUtils.isEmpty(paymentCode.trim()) && validate(paymentCode);
    }

    /**
     * The pattern needs ten repetitions of one or more digits, so it matches any run of at least
     * ten digits and nothing else. "1234567890" passes, "123456789" fails, and a code with
     * untrimmed spaces fails the match.
     */
    public static boolean validate(String gmcNumber) {
        if (TextUtils.isEmpty(gmcNumber.trim())) {
            return false;
        }
        Pattern pattern = Pattern.compile("^([0-9]+){10}$");
        return isPatternValid(gmcNumber, pattern);
    }

    public static boolean isPatternValid(String strValue, Pattern pattern) {
        Matcher matcher = pattern.matcher(strValue);
        return matcher.matches();
    }

    /**
     * Appends the code to a fixed base address and opens it with ACTION_VIEW from the current
     * activity.
     */
    public static void startBrowserMobilePay(String paymentCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.dining.example/mobile-pay/" + paymentCode));
        CommonUtils.getActivity().startActivity(intent);
    }

    /**
     * Defaults to true and is false only when a site config exists and its mobile-pay section
     * reports that it is not enabled for authenticated users.
     */
    public static boolean isAuthenticatedEnabled(Context context) {
        final SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getSiteConfig(context);
        boolean isAuthenticatedEnabled = true;
        if (siteConfigModel != null && !siteConfigModel.getMobilePay().isEnabledForAuthenticated()) {
            isAuthenticatedEnabled = siteConfigModel.getMobilePay().isEnabledForAuthenticated();
        }
        return isAuthenticatedEnabled;
    }

    /**
     * Codes up to 12 characters are split 3-3-3-rest, for example "123456789012" becomes
     * "123-456-789-012". Longer codes are returned unchanged.
     */
    public static String formatPaymentCode(String paymentCode) {
        String formatedPaymentCode = paymentCode;
        MessageFormat messageFormat = new MessageFormat("{0}-{1}-{2}-{3}");
        if(paymentCode.length() <= 12) {
            formatedPaymentCode = messageFormat.format(new String[]{paymentCode.substring(0, 3), paymentCode.substring(3, 6), paymentCode.substring(6, 9), paymentCode.substring(9)});
        }
        return formatedPaymentCode;
    }
}
