// Stand-in for Google Pay's PaymentsClient (play-services-wallet is not served): no Google Pay account here, so it answers unpaid.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * There is no Google Pay service or account on this device: isReadyToPay completes with false,
 * and loadPaymentData ends as cancelled, as when the user closes the payment sheet.
 */
public class PaymentsClient {

    /**
     * Set only by test code: while it holds a PaymentData JSON (what the payment sheet would
     * return), the client reports ready and loadPaymentData completes with that data.
     */
    public static volatile String testPaymentDataJson;

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(testPaymentDataJson != null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        String json = testPaymentDataJson;
        return json == null ? Tasks.<PaymentData>forCanceled() : Tasks.forResult(new PaymentData(json));
    }
}
