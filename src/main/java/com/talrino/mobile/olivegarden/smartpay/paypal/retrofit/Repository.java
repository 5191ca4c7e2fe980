/*
 * Sends PayPal payment data to the server through a Retrofit PaymentService and relays the outcome
 * to an ApiResponseListener, while getPaymentRequest fills a PaypalRequest with the fields it
 * needs. Each Repository builds its service once from RetrofitBase, and getInstance shares one
 * lazily made instance.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.retrofit;

import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Repository {

    private static Repository repo;

    private final PaymentService paymentService;

    /**
     * Sent as the language argument of every payment call; being static, a change applies to all
     * Repository instances.
     */
    protected static String languageValue = "en_US";


    public Repository(String baseUrl, boolean timeout) {
        paymentService = RetrofitBase.getClient(baseUrl, timeout).create(PaymentService.class);
    }


    /**
     * The first call fixes baseUrl and timeout; later calls return that same instance and ignore
     * their arguments.
     */
    public static Repository getInstance(String baseUrl, boolean timeout) {
        if (repo == null) {
            repo = new Repository(baseUrl, timeout);
        }
        return repo;
    }


    public void getPaypalResponseFromServer(RequestBody requestBody,
                                               final ApiResponseListener apiResponseListener , String channel, String conceptCode) {

        Call<String> call = paymentService.doPaymentTranscation(
                conceptCode, languageValue, channel,requestBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                // Only status 200 counts as success; any other answered status, including other
                // 2xx codes, goes to onFailure with the body, which Retrofit leaves null for
                // non-2xx responses.
                if (response.code() == 200) {
                    apiResponseListener.onSuccess(response.body());
                } else {
                    apiResponseListener.onFailure(response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                apiResponseListener.onFailure(t);
                call.cancel();
            }
        });
    }

    public PaypalRequest getPaymentRequest(String payerId,String deviceData,String channelcode,String    payloadNonce,
            String transactionType, String paymentMethod, String conceptCode, String orderID) {


        PaypalRequest request = new PaypalRequest();
        request.setPayerId(payerId);
        request.setDeviceData(deviceData);
        request.setChannel(channelcode);
        request.setPayLoadNonce(payloadNonce);
        request.setTransactionType(transactionType);
        request.setPaymentMethod(paymentMethod);
        request.setConceptCode(conceptCode);
        request.setOrderID(orderID);

        return   request;
    }
}
