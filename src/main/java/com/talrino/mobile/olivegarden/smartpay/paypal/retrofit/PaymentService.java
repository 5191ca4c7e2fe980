package com.talrino.mobile.olivegarden.smartpay.paypal.retrofit;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * PayPal payment API, relative to the ".../api/" base URL given to RetrofitBase.
 */
public interface PaymentService {

    @POST("v1/paypal/transactions")
    Call<String> doPaymentTranscation(@Header("conceptCode") String conceptCode, @Header("language") String language,
                                      @Query("channel") String channel, @Body RequestBody body);
}
