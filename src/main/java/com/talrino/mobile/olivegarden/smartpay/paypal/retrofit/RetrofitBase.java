package com.talrino.mobile.olivegarden.smartpay.paypal.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client of the PayPal Repository. With timeout the connect, read and write
 * timeouts are 60 s, as on the app's other clients; otherwise OkHttp's defaults apply.
 */
public class RetrofitBase {

    private static final long TIMEOUT_SECONDS = 60;

    public static Retrofit getClient(String baseUrl, boolean timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (timeout) {
            builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
