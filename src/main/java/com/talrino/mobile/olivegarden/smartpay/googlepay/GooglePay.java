package com.talrino.mobile.olivegarden.smartpay.googlepay;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Process-wide singleton for the Google Pay readiness check and the pickup-date rule. Creation is
 * not synchronized.
 */
public class GooglePay {

    private static final String TAG = "GooglePay";
    private static GooglePay instance;
    public static GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * Checks whether the user is able to pay with the Google Pay API.
     * Returns null if the request could not be built.
     */
    public Task<Boolean> possiblyShowGooglePayButton(PaymentsClient paymentsClient) {
        // The call to `isReadyToPay` asynchronously determines whether the user
        // is able to make payments using the Google Pay API.
        Optional<JSONObject> isReadyToPayJson = PaymentsUtil.getIsReadyToPayRequest();
        // This returns null rather than a task when the request JSON cannot be built, so callers
        // must null-check before adding listeners.
        if (!isReadyToPayJson.isPresent()) {
            return null;
        }
        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.get().toString());

        return paymentsClient.isReadyToPay(request);
    }

    /**
     * Returns true if the given date (MM/dd/yyyy) is no more than the given number of days after today.
     * @param dateVal the pickup date
     * @param gPayThreshold the maximum allowed number of days ahead
     * @return whether Google Pay is allowed for the date
     */
    public boolean isGPayAllowedForThisDay(String dateVal, int gPayThreshold) {

        boolean result = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String checkDateVal = null;
        Date current = null;
        Date checkDate = null;

        if(dateVal != null) {
            try {
                Date date = Calendar.getInstance().getTime();
                checkDateVal = simpleDateFormat.format(date);

                // Formatting today and parsing it back drops the time of day, so both dates are
                // midnight and the difference counts whole days. For example, 3 pm on 05/12
                // checked against 05/14 gives 2.
                current = simpleDateFormat.parse(checkDateVal);
                checkDate = simpleDateFormat.parse(dateVal);

                long checkVal = daysDiffCheck(current, checkDate);

                // A date before today gives a negative difference, which also passes. A parse
                // failure or a null date leaves the result false.
                if (checkVal <= gPayThreshold) {
                    result = true;
                }

            } catch (ParseException e) {
                Log.e(TAG, "isGPayAllowedForThisDay: ", e);
            } catch (Exception e) {
                Log.e(TAG, "isGPayAllowedForThisDay: ", e);
            }
        }
        return result;
    }

    /**
     * A helper method that is used to find the diff in whole days between the current date and the PU date
     */
    public long daysDiffCheck(Date oldDate, Date newDate) {

        // Divides by 86,400,000 ms and rounds to the nearest whole day, so an hour gained or lost to
        // daylight saving does not change the count. For example, 172,800,000 ms gives 2.
        return (int) Math.round((newDate.getTime() - oldDate.getTime()) / (double) (24 * 60 * 60 * 1000));

    }



}
