/*
 * Builds, caches and uses two Retrofit clients kept in static fields. The plain client adds a
 * Content-Type interceptor and uses the to-string and Gson converters. The secured client loads a
 * PKCS12 client key into an SSLContext for mutual TLS. Both start from getOkHttpClientBuilder,
 * which adds logging, 60-second timeouts and a URL-rewriting interceptor. Set the base URL,
 * dispatcher, debug fields, certificate and keystore phrase before the first getServices call,
 * because each client is built once and later changes to these apply only after restartService
 * clears the cache. enqueue wraps callbacks so failed or error-bearing responses can go to
 * Crashlytics.
 */
package com.talrino.mobile.olivegarden.network.retrofit;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.ServiceException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.service.retrofit.ToStringConverterFactory;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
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
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SpecialNetworkClient extends NetworkClient
{
    private static final String TAG                               = "SpecialNetworkClient";
    /**
     * Gate checked by sendErrorLogToCrashlytics; it is false by default, so nothing is recorded
     * until setNeedToLogNonFatalCrashlytics(true) is called.
     */
    private static       boolean needToLogNonFatalCrashlytics     = false;
    /**
     * Value 0, which is also the default for an unset int, selects the interceptor that adds the
     * environment query parameter; any other value skips it.
     */
    private static       int     debugEnvironmentType;
    private static       String  debugEnvironment;
    /**
     * Read at request time by the URL interceptors for the User-Agent header and by enqueue for
     * decryption, not when a client is built.
     */
    private static       Context mContext;
    private static       boolean isDebug;
    private static       String  apiBaseUrl;

    private static RetrofitServices servicesSSL;
    private static Retrofit         retrofit;
    private static RetrofitServices services;
    private static Dispatcher       retrofitDispatcher;
    private static Retrofit         retrofitSSL;
    private static InputStream      clientCert;
    /**
     * Cached contents of clientCert, so each secured build gets a fresh stream over the same
     * bytes; setClientCert resets it to null.
     */
    private static byte[]           clientCertBytes;
    private static String           keystorePhrase;

    /**
     * Clears both clients and both service proxies so the next getServices call rebuilds them from
     * the current settings; clientCertBytes is kept, so the certificate is reused.
     */
    public static void restartService()
    {
        services = null;
        retrofit = null;
        servicesSSL = null;
        retrofitSSL = null;
    }

    /**
     * Returns only the plain client, which is null until getServices has been called with
     * isSecured false, and null again after restartService.
     */
    public static Retrofit getRetrofit()
    {
        return retrofit;
    }

    public static void setNeedToLogNonFatalCrashlytics(boolean isNeeded)
    {
        needToLogNonFatalCrashlytics = isNeeded;
    }

    public static RetrofitServices getServices(Context context, boolean isSecured)
    {
        if (isSecured)
        {
            // The secured path goes to the client built with the client certificate.
            return getSSLServices(context);
        }

        return getServices(context);
    }

    public static <T> void enqueue(Call<T> call, final RetrofitCallBack<T> callBack)
    {
        // The URL is captured before enqueueing so every callback can report it; it falls back to
        // an empty string when the request has no URL.
        final String completeUrl = call.request().url() != null ? call.request().url().toString() : "";
        call.enqueue(new RetrofitCallBack<T>()
        {

            @Override
            public void saveLogInCookie(Context context, Response response)
            {
                // Cookie callbacks pass straight through to the caller's callback without
                // reporting.
                callBack.saveLogInCookie(context, response);
            }

            @Override
            public void saveCookie(Context context, Response response)
            {
                callBack.saveCookie(context, response);
            }

            @Override
            public void onResponse(Call call, Response respons)
            {
                // An empty header makes sendErrorLogToCrashlytics use its header-less message
                // format.
                String responseHeader = "";

                if (respons.headers() != null)
                {
                    responseHeader = respons.headers().toString();
                }

                // A non-2xx response is always reported with a copy of its error body; a
                // successful String body is parsed only to see whether it carries an "error" key.
                if (!respons.isSuccessful())
                {
                    sendErrorLogToCrashlytics(responseHeader, getClonedBody(respons.errorBody()), completeUrl);
                }
                else if (respons.body() instanceof String)
                {
                    JSONObject jsonObject = null;
                    try
                    {
                        // Plain JSON is tried first; a JSONException means the body is treated as
                        // encrypted, decrypted with mContext and parsed again.
                        jsonObject = new JSONObject(respons.body().toString());
                    }
                    catch (JSONException e)
                    {
                        LOG.e(TAG, "Error: ", e);
                        try
                        {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(respons.body().toString(), mContext));
                        }
                        catch (Exception ec)
                        {
                            // If decryption or parsing fails, jsonObject stays null and nothing is
                            // reported for this response.
                            LOG.e(TAG, "Error: ", ec);
                        }
                    }
                    catch (Exception e)
                    {
                        LOG.e(TAG, "Error: ", e);
                    }

                    if (jsonObject != null && jsonObject.has("error"))
                    {
                        sendErrorLogToCrashlytics(responseHeader, jsonObject.toString(), completeUrl);
                    }
                }

                // The caller's onResponse runs after any reporting, for both successful and error
                // responses.
                callBack.onResponse(call, respons);
            }

            @Override
            public void onFailure(Call call, Throwable throwable)
            {
                callBack.onFailure(call, throwable);
                // The failure is forwarded first and then reported with a null header, so the
                // header-less message format is used.
                sendErrorLogToCrashlytics(null, throwable.getLocalizedMessage(), completeUrl);
            }

            @Override
            public void onFailure(String s)
            {
                callBack.onFailure(s);
                sendErrorLogToCrashlytics(null, s, completeUrl);
            }
        });
    }

    /**
     * Requesting Long.MAX_VALUE bytes makes the source buffer the whole body up to its end.
     * Reading from a clone leaves the original buffer full, so the caller can still read
     * errorBody. On IOException, whatever was already buffered is returned.
     */
    private static String getClonedBody(ResponseBody errorBody)
    {
        BufferedSource source = errorBody.source();
        try
        {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        }
        catch (IOException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        final Buffer buffer = source.buffer();
        final Buffer clone = buffer.clone();

        return clone.readString(Charset.forName("UTF-8"));
    }

    /**
     * Builds a ServiceException whose message carries the URL, the header only when it is
     * non-empty, and the reason, then records it as a non-fatal.
     */
    private static void sendErrorLogToCrashlytics(String responseHeader, String reason, String completeUrl)
    {
        if (needToLogNonFatalCrashlytics)
        {

            if (CommonUtils.isEmptyTextOrNull(responseHeader))
            {
                FirebaseCrashlytics.getInstance().recordException(new ServiceException("\n\nURL : " + completeUrl + "=====\n\nResponse Body :\n" + reason));
            }
            else
            {
                FirebaseCrashlytics.getInstance().recordException(new ServiceException("\n\nURL : " + completeUrl + "=====\n\nResponse Header :\n" + responseHeader + "=====\n\nResponse Body :\n" + reason));
            }
        }
    }

    private static RetrofitServices getServices(Context context)
    {
        // Created lazily from the plain client and reused until restartService sets it to null.
        if (services == null)
        {
            services = getClient(context).create(RetrofitServices.class);
        }
        return services;
    }

    private static RetrofitServices getSSLServices(Context context)
    {
        if (servicesSSL == null)
        {
            servicesSSL = getSSLClient(context).create(RetrofitServices.class);
        }
        return servicesSSL;
    }

    public static void setRetrofitDispatcher(Dispatcher retrofitDispatcher)
    {
        SpecialNetworkClient.retrofitDispatcher = retrofitDispatcher;
    }

    public static void setApiBaseUrl(String URL)
    {
        apiBaseUrl = URL;
    }

    /**
     * Create Retrofit Object  .
     *
     * @return retrofit object
     */
    private static Retrofit getClient(Context context)
    {
        // Built on first use only. The Content-Type interceptor is added after the URL
        // interceptors, so it sees the rewritten request.
        if (retrofit == null)
        {
            OkHttpClient.Builder httpClient = getOkHttpClientBuilder(context);
            httpClient.addInterceptor(getInterceptor(context));
            // The dispatcher given to setRetrofitDispatcher is used, so it must be set before this
            // first build.
            httpClient.dispatcher(retrofitDispatcher);

            // Retrofit asks converter factories in registration order, so ToStringConverterFactory
            // gets the first chance at each type before Gson.
            retrofit = new Retrofit.Builder().baseUrl(apiBaseUrl).addConverterFactory(new ToStringConverterFactory()).addConverterFactory(GsonConverterFactory.create()).client(httpClient.build()).build();
        }
        return retrofit;
    }

    /**
     * Create Retrofit Object  .
     *
     * @return retrofit object
     */
    private static Retrofit getSSLClient(Context context)
    {
        // The secured client has no Content-Type interceptor. The scalars converter comes before
        // Gson, so String and primitive bodies are passed through as raw text.
        if (retrofitSSL == null)
        {
            OkHttpClient client = getOkHttpClient(context);

            retrofitSSL = new Retrofit.Builder().baseUrl(apiBaseUrl).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        }
        return retrofitSSL;
    }

    public static void setIsDebug(boolean isDebug)
    {
        SpecialNetworkClient.isDebug = isDebug;
    }

    public static void setDebugEnvironment(String debugEnvironment)
    {
        SpecialNetworkClient.debugEnvironment = debugEnvironment;
    }

    public static void setDebugEnvironmentType(int debugEnvironmentType)
    {
        SpecialNetworkClient.debugEnvironmentType = debugEnvironmentType;
    }

    private static OkHttpClient.Builder getOkHttpClientBuilder(final Context context)
    {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // In debug, the later setLevel call wins and leaves the level at BODY. Otherwise the
        // interceptor keeps OkHttp's default level, NONE, and logs nothing.
        if (isDebug)
        {
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // 60 * 1000 ms is 60 seconds, used for both connect and read timeouts.
        httpClient.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        httpClient.addInterceptor(logging);

        // The stored preference takes priority; debugEnvironment is used only when the preference
        // is empty or null.
        String finalEnvironmentOption = PreferenceManager.ENVIRONMENT_OPTION_TYPE.getStringValue(context);

        if (CommonUtils.isEmptyTextOrNull(finalEnvironmentOption))
        {
            finalEnvironmentOption = debugEnvironment;
        }

        // Example: with type 0 and an option value X, a request to /path becomes
        // /path?environment=X&upgradeCommonCert=true. That string is then passed through
        // AEPUtils.appendToURL and the result becomes the request URL.
        if (debugEnvironmentType == 0 && !CommonUtils.isEmptyTextOrNull(finalEnvironmentOption))
        {
            // The anonymous interceptor can only capture a final local, so the value is copied
            // once here.
            final String finalEnvironmentOption1 = finalEnvironmentOption;
            httpClient.interceptors().add(new Interceptor()
            {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException
                {
                    Request request = chain.request();
                    HttpUrl url = request.url()
                                         .newBuilder()
                                         .addQueryParameter("environment", finalEnvironmentOption1)
                                         .addQueryParameter("upgradeCommonCert", "true")
                                         .build();

                    String newUrl = AEPUtils.appendToURL(url.toString());

                    // header() replaces any User-Agent already on the request; the value is
                    // generated anew for each request from mContext.
                    request = request.newBuilder()
                                     .header("User-Agent", CommonUtils.generateRequestHeader(mContext))
                                     .url(newUrl)
                                     .build();

                    return chain.proceed(request);
                }
            });
        }
        else
        {
            // This branch is taken when the type is not 0 or no environment option is available,
            // so only upgradeCommonCert is added.
            httpClient.interceptors().add(new Interceptor()
            {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException
                {
                    Request request = chain.request();
                    HttpUrl url = request.url()
                                         .newBuilder()
                                         .addQueryParameter("upgradeCommonCert", "true")
                                         .build();

                    String newUrl = AEPUtils.appendToURL(url.toString());

                    request = request.newBuilder()
                                     .header("User-Agent", CommonUtils.generateRequestHeader(mContext))
                                     .url(newUrl)
                                     .build();
                    return chain.proceed(request);
                }
            });
        }
        return httpClient;
    }

    /**
     * Any exception during certificate setup is logged and swallowed. The client is then still
     * built, but without the client-certificate socket factory.
     */
    private static OkHttpClient getOkHttpClient(final Context context)
    {
        final OkHttpClient.Builder httpClient = getOkHttpClientBuilder(context);
        try
        {

            // Make sure the security provider is up to date
            ProviderInstaller.installIfNeeded(context);
            // Load the client private key and certificate from the keystore
            KeyStore clientStore = KeyStore.getInstance("PKCS12");
            // The certificate bytes are read once and a fresh stream is given to each SSL client
            // build, so a rebuild after restartService still carries the certificate.
            InputStream configInputStream = getClientCertStream();
            char[] password = getKeystorePhrase();
            // If no certificate was set, the stream is null, and KeyStore.load with a null stream
            // creates an empty store. The key managers then hold no client key.
            clientStore.load(configInputStream, password);


            KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            // The same phrase unlocks both the store and the private key inside it.
            kmf.init(clientStore, password);
            KeyManager[] keyManagers = kmf.getKeyManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null for trust managers and randomness lets the SSLContext use the platform
            // defaults for those parts.
            sslContext.init(keyManagers, null, null);
            httpClient.sslSocketFactory(sslContext.getSocketFactory(), trustManager);


        }
        catch (KeyStoreException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (CertificateException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (IOException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (UnrecoverableKeyException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (KeyManagementException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (GooglePlayServicesNotAvailableException e)
        {
            LOG.e(TAG, "Error: ", e);
        }
        catch (GooglePlayServicesRepairableException e)
        {
            LOG.e(TAG, "Error: ", e);
        }

        // This runs after the try in every case, so a usable client is returned even when TLS
        // setup failed.
        final OkHttpClient connectionBuilder = httpClient.build();

        return connectionBuilder;
    }

    private static Interceptor getInterceptor(final Context context)
    {
        Interceptor headerInterceptor = new Interceptor()
        {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException
            {
                // The encryption flag is read for every request, so changing the preference
                // switches the header without rebuilding the client.
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();

                if (PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(context))
                {
                    // XML Header
                    LOG.d("RetrofitNetworkClient", "Adding XML header");
                    builder.header("Content-Type", "application/xml");
                }
                else
                {
                    // JSON Header
                    LOG.d("RetrofitNetworkClient", "Adding JSON header");
                    builder.header("Content-Type", "application/json");
                }

                // The method and body are kept as they are; only the Content-Type header changes.
                Request newRequest = builder.method(request.method(), request.body()).build();
                return chain.proceed(newRequest);
            }
        };
        return headerInterceptor;
    }

    public static void setClientCert(InputStream inputStream)
    {
        // Clearing the cached bytes makes the next secured build read this new stream instead of
        // the old certificate.
        clientCert = inputStream;
        clientCertBytes = null;
    }

    private static InputStream getConfigInputStream()
    {
        return clientCert;
    }

    /**
     * Synchronized so concurrent builds read the source stream only once. The source is fully
     * consumed on the first read and never read again; each call wraps the cached bytes in a new
     * stream because KeyStore.load consumes it. It returns null, without caching anything, when no
     * certificate was set.
     */
    private static synchronized InputStream getClientCertStream() throws IOException
    {
        if (clientCertBytes == null)
        {
            InputStream source = getConfigInputStream();
            if (source == null)
            {
                return null;
            }
            clientCertBytes = new Buffer().readFrom(source).readByteArray();
        }
        return new ByteArrayInputStream(clientCertBytes);
    }

    public static void setKeystorePhrase(String phrase)
    {
        keystorePhrase = phrase;
    }

    private static char[] getKeystorePhrase()
    {
        // A new char array is made from the stored phrase on each call, and it is used both to
        // load the store and to initialise the KeyManagerFactory.
        return keystorePhrase.toCharArray();
    }

    /**
     * @param context the application context
     */
    public static void setContext(Context context)
    {
        // Interceptors and enqueue read this at request time, so clients that are already built
        // also use the new context.
        mContext = context;
    }

}
