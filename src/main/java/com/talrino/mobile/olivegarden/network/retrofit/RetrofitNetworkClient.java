/*
 * Builds and caches Retrofit service proxies for several back ends, all on OkHttp clients that
 * share one interceptor stack for logging, endpoint rewriting, environment query parameters and a
 * User-Agent header. Static setters supply the base URLs, debug flags, context, dispatcher, client
 * certificate and passphrase, and must run before the matching getter first builds a client,
 * because each cached client captures those values when it is built. The secure variants add a
 * PKCS12 client certificate to TLS. enqueue wraps caller callbacks so that responses from the
 * listed main hosts refresh the stored cookie, and failed or error-bearing responses are reported
 * to Crashlytics when reporting is enabled.
 */
package com.talrino.mobile.olivegarden.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.ServiceException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.service.retrofit.ToStringConverterFactory;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Every member is static, so all callers in the process share these cached clients and settings.
 */
public class RetrofitNetworkClient extends NetworkClient {
    /**
     * Lazily built default client and its service proxy; getClient and getServices fill them on
     * first use, and restartService clears them.
     */
    private static Retrofit retrofit = null;
    private static RetrofitServices services = null;

    /**
     * Each of the following pairs caches one client and its proxy for a single back end;
     * restartService does not clear these three pairs.
     */
    private static Retrofit retrofitCorsSSL = null;
    private static RetrofitServices servicesCorsSSL = null;

    private static Retrofit retrofitPayeezySSL = null;
    private static RetrofitServices servicesPayeezySSL = null;

    private static Retrofit retrofitDistanceMatrixSSL = null;
    private static RetrofitServices servicesDistanceMatrixSSL = null;

    /**
     * Client-certificate client for the main base URL, built by getSSLClient and cleared by
     * restartService.
     */
    private static Retrofit retrofitSSL = null;
    private static RetrofitServices servicesSSL = null;
    private static String apiBaseUrl;
    private static String debugEnvironment;
    /**
     * When this is 0 and an environment name is known, getOkHttpClientBuilder adds the environment
     * query parameter to every request.
     */
    private static int debugEnvironmentType;
    /**
     * Handed only to the default and custom non-SSL clients, so those clients share one request
     * queue and its limits.
     */
    private static Dispatcher retrofitDispatcher;
    private static InputStream clientCert;
    /**
     * Cached copy of the certificate stream's bytes; the stream can be read only once, but several
     * clients need to load the certificate.
     */
    private static byte[] clientCertBytes;
    private static String keystorePhrase;
    private static boolean isDebug;
    private static final String TAG = "RetrofitNetworkClient";
    /**
     * Used by the User-Agent interceptors and by enqueue for cookie saving; set it through
     * setContext before any request is sent.
     */
    private static Context mContext;
    /** Reference for FirebaseCrashlytic*/
    private static FirebaseCrashlytics firebaseCrashlyticInstance;
    private static String corsApiUrl;
    private static String payeezyApiUrl;
    /**
     * Gates every Crashlytics report made by sendErrorLogToCrashlytics; defaults to false, so
     * nothing is recorded until it is enabled.
     */
    private static boolean needToLogNonFatalCrashlytics;

    /**
     * Drops the default and SSL caches so the next getter rebuilds them with the current base URL
     * and settings; nulling the proxies as well as the clients is needed, since the proxy getters
     * check only their own field.
     */
    public static void restartService() {
        services = null;
        retrofit = null;
        servicesSSL = null;
        retrofitSSL = null;
    }
    public static Retrofit getRetrofit() {
        return retrofit;
    }
    public static void setNeedToLogNonFatalCrashlytics(boolean isNeedToLog) {
        needToLogNonFatalCrashlytics = isNeedToLog;
    }
    /**
     * Routes to the cached client-certificate proxy when secure, otherwise to the cached default
     * proxy.
     */
    public static RetrofitServices getServices(Context context, boolean isSecure) {
        if (isSecure) {
            return getSSLServices(context);
        } else {
            return getServices(context);
        }
    }
    /**
     * Unlike getServices, both paths build a new client and proxy on every call, so each call
     * costs a full OkHttp and Retrofit setup.
     */
    public static RetrofitServices getServicesCustom(Context context, boolean isSecure, String apiBaseUrl) {
        if (isSecure) {
            return getSSLServicesCustom(context, apiBaseUrl);
        } else {
            return getServicesCustom(context,apiBaseUrl);
        }
    }
    public static RetrofitServices getCorsService(Context context) {
        return getSSLServicesCors(context);
    }
    public static RetrofitServices getPayeezyService(Context context) {
        return getSSLServicesPayeezy(context);
    }
    public static RetrofitServices getDistanceMatrixService(Context context) {
        return getSSLServicesDistanceMatrix(context);
    }

    /**
     * Returns true only for a request whose host equals one of the five listed hosts, ignoring
     * case, and whose full URL does not contain "stateslist"; for example, a states-list URL on
     * main.example gives false, so its cookies are not saved.
     */
    private static boolean isMainServiceURL(Response response) {
        if ((response.request() != null && response.request().url() != null)) {
            if (!TextUtils.isEmpty(response.request().url().host())) {
                String host = response.request().url().host();
                if (!response.request().url().toString().contains("stateslist")) {
                    if (host.equalsIgnoreCase("main.example")
                            || host.equalsIgnoreCase("main-stg.example")
                            || host.equalsIgnoreCase("origin-main-stg.example")
                            || host.equalsIgnoreCase("main-test.example")
                            || host.equalsIgnoreCase("main-devel.example")) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Wraps the caller's callback: cookies and error reporting are handled first, then every event
     * is passed on to the wrapped callback.
     */
    public static <T> void enqueue(final Call<T> call,
                                   final RetrofitCallBack<T> retrofitCallBack) {
        // The URL is captured before enqueuing so that failure reports can name it even when no
        // response exists.
        final String finalURL = call.request().url() != null ? call.request().url().toString() : "";
        call.enqueue(new RetrofitCallBack<T>() {
            @Override
            public void saveLogInCookie(Context context, retrofit2.Response response) {
                retrofitCallBack.saveLogInCookie(context, response);
            }

            @Override
            public void saveCookie(Context context, retrofit2.Response response) {
                retrofitCallBack.saveCookie(context, response);
            }

            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                // Starts empty and stays empty only when the response has no headers; the empty
                // value makes the report omit the header section.
                String responseHeader = "";
                if(response.headers() != null) {
                    responseHeader = response.headers().toString();
                }
                // Cookies are saved only when setContext was called and the raw response came from
                // one of the main hosts.
                if (mContext != null) {
                    if (response != null) {
                        if ((response.raw() != null)
                                && (response.raw().headers() != null)) {
                            if (isMainServiceURL(response.raw())) {
                                Headers headers = response.raw().headers();
                                CommonUtils.saveLatestCookie(mContext, headers);
                            }
                        }
                    }
                }

                // For an error status the body is read from a clone, so the wrapped callback can
                // still read errorBody afterwards.
                if (!response.isSuccessful()) {
                    String message = getClonedBody(response.errorBody());
                    sendErrorLogToCrashlytics(responseHeader, message, finalURL);
                } else {
                    // Only String bodies are inspected; a body is treated as failed when it parses
                    // as JSON, directly or after decryptMessage, and has an "error" key.
                    if (response.body() instanceof String) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body().toString());
                        } catch (JSONException exception) {
                            LOG.e(TAG, "Error: ", exception);
                            // A body that is not plain JSON is assumed to be encrypted; if
                            // decrypting or parsing still fails, jsonObject stays null and nothing
                            // is reported.
                            try {
                                String decodedString = CommonUtils.decryptMessage(response.body().toString(), mContext);
                                jsonObject = new JSONObject(decodedString);
                            } catch (Exception exceptionEncrypt) {
                                LOG.e(TAG, "Error: ", exceptionEncrypt);
                            }
                        } catch (Exception exception) {
                            LOG.e(TAG, "Error: ", exception);
                        }
                        if(jsonObject != null && jsonObject.has("error")) {
                            sendErrorLogToCrashlytics(responseHeader, jsonObject.toString(), finalURL);
                        }
                    }
                }
                // The wrapped callback runs after cookie saving, so it sees the refreshed cookie.
                retrofitCallBack.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Failures are passed to the caller before reporting, with a null header, so the
                // report holds only the URL and the message.
                retrofitCallBack.onFailure(call, t);
                sendErrorLogToCrashlytics(null, t.getLocalizedMessage(), finalURL);
            }

            @Override
            public void onFailure(String errorMessage) {
                retrofitCallBack.onFailure(errorMessage);
                sendErrorLogToCrashlytics(null, errorMessage, finalURL);
            }
        });

    }

    /**
     * Reads an error body as UTF-8 without consuming it.
     */
    private static String getClonedBody(ResponseBody responseBody) {
        String bodyString = "";
        BufferedSource source = responseBody.source();
        try {
            // Requesting Long.MAX_VALUE bytes makes the source buffer the whole body; on an
            // IOException, whatever was already buffered is still read below.
            source.request(Long.MAX_VALUE);     // getting all the bytes , Long.MAX_VALUE means all
        } catch (IOException e) {
            LOG.e(TAG, "Error: ", e);
        }
        // Reading the clone leaves the source's own buffer intact, so later readers still get the
        // full body.
        Buffer bufferClone = source.buffer().clone();   //clone buffer before reading from it
        bodyString = bufferClone.readString(StandardCharsets.UTF_8);
        return bodyString;
    }


    public static void setFirebaseCrashlyticInstance(FirebaseCrashlytics instance) {
        firebaseCrashlyticInstance = instance;
    }

    /**
     * Does nothing unless reporting is enabled; when it is, the Crashlytics instance must already
     * be set.
     */
    private static void sendErrorLogToCrashlytics(String headerMessageString, String errorMessageString, String completeUrl) {
        if(!needToLogNonFatalCrashlytics) {
            return;
        }
        // A null or empty header gives a message with only the URL and body sections; otherwise
        // the header section sits between them.
        if (CommonUtils.isEmptyTextOrNull(headerMessageString)) {
            firebaseCrashlyticInstance.recordException(new ServiceException("\n\nURL : " + completeUrl + "=====\n\nResponse Body :\n" + errorMessageString));
        } else {
            firebaseCrashlyticInstance.recordException(new ServiceException("\n\nURL : " + completeUrl + "=====\n\nResponse Header :\n" + headerMessageString + "=====\n\nResponse Body :\n" + errorMessageString));
        }
    }

    /**
     * Builds the default proxy on first use and then returns the same instance.
     */
    private static RetrofitServices getServices(Context context) {
        if (services == null) {
            services = getClient(context).create(RetrofitServices.class);
        }
        return services;
    }
    /**
     * Uncached: a new client and proxy are built for every call, with the XML Content-Type
     * interceptor.
     */
    private static RetrofitServices getServicesCustom(Context context, String apiBaseUrl) {
        return getClientCustom(context, apiBaseUrl).create(RetrofitServices.class);
    }

    /**
     * Builds the client-certificate proxy on first use.
     */
    private static RetrofitServices getSSLServices(Context context) {
        if (servicesSSL == null) {
            servicesSSL = getSSLClient(context).create(RetrofitServices.class);
        }
        return servicesSSL;
    }
    private static RetrofitServices getSSLServicesCustom(Context context, String apiBaseUrl) {
        return getSSLClientCustom(context,apiBaseUrl).create(RetrofitServices.class);
    }
    /**
     * The next three getters each cache one proxy for their own back end.
     */
    private static RetrofitServices getSSLServicesCors(Context context) {
        if (servicesCorsSSL == null) {
            servicesCorsSSL = getCorpSSLClient(context).create(RetrofitServices.class);
        }
        return servicesCorsSSL;
    }
    private static RetrofitServices getSSLServicesPayeezy(Context context) {
        if (servicesPayeezySSL == null) {
            servicesPayeezySSL = getPayeezySSLClient(context).create(RetrofitServices.class);
        }
        return servicesPayeezySSL;
    }
    private static RetrofitServices getSSLServicesDistanceMatrix(Context context) {
        if (servicesDistanceMatrixSSL == null) {
            servicesDistanceMatrixSSL = getDistanceMatrixSSLClient(context).create(RetrofitServices.class);
        }
        return servicesDistanceMatrixSSL;
    }

    /**
     * The builder gets the shared interceptors first and then the Content-Type interceptor, so the
     * JSON or XML header is set after the URL rewriting.
     */
    private static Retrofit getClient(Context context) {
        OkHttpClient.Builder builder;
        if (retrofit == null) {
            builder = getOkHttpClientBuilder(context);
            builder.addInterceptor(getInterceptor(context));
            builder.dispatcher(retrofitDispatcher);
            // Retrofit tries converter factories in the order they are added, so
            // ToStringConverterFactory gets the first chance at each type, and the lenient
            // SimpleXml converter is the last one tried.
            retrofit = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .addConverterFactory(new ToStringConverterFactory())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                    .client(builder.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Must be called before the first getClient or getClientCustom, since those pass the stored
     * dispatcher to their builders.
     */
    public static void setRetrofitDispatcher(Dispatcher retrofitDisp) {
        retrofitDispatcher = retrofitDisp;
    }

    /**
     * Like getClient, but for a caller-given base URL, with Content-Type always set to
     * application/xml, and never cached.
     */
    private static Retrofit getClientCustom(Context context, String apiBaseUrl) {
        OkHttpClient.Builder builder = getOkHttpClientBuilder(context);
        builder.addInterceptor(getInterceptorXML(context));
        builder.dispatcher(retrofitDispatcher);

        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .client(builder.build())
                .build();
    }
    public static void setApiBaseUrl(String apiBaseUrl) {
        RetrofitNetworkClient.apiBaseUrl = apiBaseUrl;
    }
    public static void setDebugEnvironmentType(int type) {
        debugEnvironmentType = type;
    }

    /**
     * Uses the client-certificate OkHttp client, which has no Content-Type interceptor and no
     * shared dispatcher.
     */
    private static Retrofit getSSLClient(Context context) {
        if (retrofitSSL == null) {
            OkHttpClient client = getOkHttpClient(context);

            retrofitSSL = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .addConverterFactory(new ToStringConverterFactory())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                    .client(client)
                    .build();
        }

        return retrofitSSL;
    }
    /**
     * Uncached client-certificate client for a caller-given base URL, with the same converters as
     * getSSLClient.
     */
    private static Retrofit getSSLClientCustom(Context context, String apiBaseUrl) {
        OkHttpClient client = getOkHttpClient(context);

        return new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .client(client)
                .build();
    }
    public static void setCorsApiUrl(String corsApiUrl) {
        RetrofitNetworkClient.corsApiUrl = corsApiUrl;
    }
    public static void setPayeezyApiUrl(String payeezyApiUrl) {
        RetrofitNetworkClient.payeezyApiUrl = payeezyApiUrl;
    }
    /**
     * Built from the plain shared builder with no client certificate, only the scalars and Gson
     * converters, and no Content-Type interceptor; corsApiUrl must be set before the first call.
     */
    private static Retrofit getCorpSSLClient(Context context) {
        if (retrofitCorsSSL == null) {
            LOG.d(TAG, "API Base URL: " + apiBaseUrl);
            LOG.d(TAG, "COS_API " + corsApiUrl);
            retrofitCorsSSL = new Retrofit.Builder()
                    .baseUrl(corsApiUrl)
                    .client(getOkHttpClientBuilder(context).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            LOG.d(TAG, "API Base URL: " + retrofitCorsSSL.baseUrl());
        }
        return retrofitCorsSSL;
    }
    /**
     * Same construction as the CORS client but with payeezyApiUrl, which must be set before the
     * first call.
     */
    private static Retrofit getPayeezySSLClient(Context context) {
        if (retrofitPayeezySSL == null) {
            LOG.d(TAG, "API Base URL: " + apiBaseUrl);
            LOG.d(TAG, "COS_API " + payeezyApiUrl);
            retrofitPayeezySSL = new Retrofit.Builder()
                    .baseUrl(payeezyApiUrl)
                    .client(getOkHttpClientBuilder(context).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            LOG.d(TAG, "API Base URL: " + retrofitPayeezySSL.baseUrl());
        }
        return retrofitPayeezySSL;
    }
    /**
     * Fixed public Maps API base URL with only Gson conversion, cached after the first call.
     */
    private static Retrofit getDistanceMatrixSSLClient(Context context) {
            if(retrofitDistanceMatrixSSL == null) {
            retrofitDistanceMatrixSSL = new Retrofit.Builder()
                    .baseUrl("https://maps.googleapis.com/maps/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getOkHttpClientBuilder(context).build())
                    .build();
        }
            return retrofitDistanceMatrixSSL;
    }



    public static void setIsDebug(boolean isDebuggable) {
        isDebug = isDebuggable;
    }
    public static void setDebugEnvironment(String environment) {
        debugEnvironment = environment;
    }
    /**
     * Creates the builder shared by every client, with interceptors added in this order: logging,
     * endpoint rewrite, then environment and User-Agent.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder(Context context) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Logging is raised to full bodies only in debug; otherwise the interceptor keeps its
        // default level of NONE and logs nothing.
        if (isDebug) {
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 60000 ms gives a 60-second limit for connecting and for each read.
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(httpLoggingInterceptor);
        // Replaces each request URL with Constants.followEndpoint's result before the query
        // parameters are added, so those parameters land on the rewritten URL.
        builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(Constants.followEndpoint(chain.request().url().toString())).build()));

        // The stored preference takes priority; the value from setDebugEnvironment is used only
        // when the preference is null or empty.
        String environmentType = PreferenceManager.ENVIRONMENT_OPTION_TYPE.getStringValue(context);
        if (CommonUtils.isEmptyTextOrNull(environmentType)) {
            environmentType = debugEnvironment;
        }
        // Copied into a final local so the anonymous interceptor below can capture it.
        final String finalEnvironmentOption = environmentType;
        // With an environment named "qa", for example, a request gets
        // "environment=qa&upgradeCommonCert=true" appended to its query; otherwise only
        // upgradeCommonCert is added.
        if (debugEnvironmentType == 0 && !CommonUtils.isEmptyTextOrNull(finalEnvironmentOption)) {
            builder.interceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("environment", finalEnvironmentOption)
                            .addQueryParameter("upgradeCommonCert", "true")
                            .build();
                    // The User-Agent comes from mContext rather than the context argument, so
                    // setContext must have been called before requests go out.
                    request = request.newBuilder().header("User-Agent", CommonUtils.generateRequestHeader(mContext)).url(url).build();
                    return chain.proceed(request);
                }
            });
        } else {
            builder.interceptors().add(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("upgradeCommonCert", "true")
                            .build();
                    request = request.newBuilder().header("User-Agent", CommonUtils.generateRequestHeader(mContext)).url(url).build();
                    return chain.proceed(request);
                }
            });
        }
        return builder;
    }

    // Builds a client that presents the configured PKCS12 client certificate; falls back to a plain client on error.
    private static OkHttpClient getOkHttpClient(final Context context) {
        OkHttpClient.Builder builder;

        builder = getOkHttpClientBuilder(context);

        try {
            // Updates the platform security provider through Google Play services before the TLS
            // context is created; if Play services is missing or needs repair, the fallback client
            // is returned.
            ProviderInstaller.installIfNeeded(context);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");

            // Gets a fresh stream over the cached certificate bytes; with no certificate set, this
            // is null, and KeyStore.load(null, ...) leaves an empty key store.
            InputStream inputStream = getClientCertStream();
            // setKeystorePhrase must run first: a null phrase throws a NullPointerException, which
            // none of the catch blocks below handle.
            char[] passPhrase = getKeystorePhrase();

            keyStore.load(inputStream, passPhrase);

            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("X509");
            keyFactory.init(keyStore, passPhrase);

            KeyManager[] keyManagers = keyFactory.getKeyManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // Null trust managers and random source mean the platform defaults are used, so only
            // the client's own key material is customised.
            sslContext.init(keyManagers, null, null);
            // On success the client presents the certificate during the TLS handshake.
            return builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();

        } catch (KeyStoreException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (CertificateException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (NoSuchAlgorithmException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (IOException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (UnrecoverableKeyException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (KeyManagementException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            LOG.e(TAG, "Error: ", e);
        } catch (GooglePlayServicesRepairableException e) {
            LOG.e(TAG, "Error: ", e);
        }

        // Fallback path: the shared builder without the client-certificate socket factory.
        return builder.build();
    }
    /**
     * Sets Content-Type per request from the CONFIG_MSG_ENCRYPTION_ENABLED preference, read on
     * each call, so changing the preference takes effect without rebuilding the client.
     */
    private static Interceptor getInterceptor(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                if (PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context)) {
                    LOG.d(TAG, "Adding XML header");
                    requestBuilder.header("Content-Type", "application/xml");
                } else {
                    LOG.d(TAG, "Adding JSON header");
                    requestBuilder.header("Content-Type", "application/json");
                }
                // The original method and body are passed back in, so only the header changes.
                Request request = requestBuilder.method(original.method(), original.body()).build();

                return chain.proceed(request);
            }
        };
    }
    /**
     * Always forces application/xml, whatever the preference says.
     */
    private static Interceptor getInterceptorXML(final Context context) {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Content-Type", "application/xml");
                Request request = requestBuilder.method(original.method(), original.body()).build();

                return chain.proceed(request);
            }
        };
    }

    /**
     * Clearing the cached bytes makes the next getClientCertStream read the new stream; clients
     * built before this keep the old certificate.
     */
    public static void setClientCert(InputStream cert) {
        clientCert = cert;
        clientCertBytes = null;
    }
    private static InputStream getConfigInputStream() {
        return clientCert;
    }
    /**
     * Synchronized so that two clients being built at once cannot both read the one-shot source;
     * the first call drains it into clientCertBytes, and each call returns its own independent
     * stream over those bytes.
     */
    private static synchronized InputStream getClientCertStream() throws IOException {
        if (clientCertBytes == null) {
            InputStream source = getConfigInputStream();
            if (source == null) {
                return null;
            }
            clientCertBytes = new Buffer().readFrom(source).readByteArray();
        }
        return new ByteArrayInputStream(clientCertBytes);
    }
    public static void setKeystorePhrase(String phrase) {
        keystorePhrase = phrase;
    }
    /**
     * Returns a new char array on each call, taken from the stored phrase.
     */
    private static char[] getKeystorePhrase() {
        return keystorePhrase.toCharArray();
    }

    public static void setContext(Context context) {
        mContext = context;
    }

}
