package com.talrino.mobile.olivegarden.common.ocfframework.common.callback;

import android.content.Context;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback of the app. Besides onResponse/onFailure it keeps the session cookie: the
 * services send PreferenceManager.SAVED_APP_COOKIE as the Cookie header of every call, and
 * saveCookie/saveLogInCookie store the Set-Cookie headers of a response into it.
 */
public abstract class RetrofitCallBack<T> implements Callback<T> {

    /**
     * Merges the cookies a response sets into the saved session cookie. Cookies the response
     * expires are dropped; a response without Set-Cookie leaves the saved value unchanged.
     */
    public void saveCookie(Context context, Response<?> response) {
        storeCookies(context, response, false);
    }

    /**
     * A sign-in starts a new session: the cookies of the login response replace the saved ones.
     */
    public void saveLogInCookie(Context context, Response<?> response) {
        storeCookies(context, response, true);
    }

    /**
     * Failure reported by the app itself (no HTTP call was made or it could not be used). It is
     * handed to onFailure(Call, Throwable) without a call, so the caller's failure handling runs.
     */
    public void onFailure(String errorMessage) {
        onFailure(null, new IOException(errorMessage));
    }

    /**
     * Writes the Set-Cookie headers of the response to SAVED_APP_COOKIE as "name=value; ...".
     * With newSession the previously saved cookies are discarded first.
     */
    public static void storeCookies(Context context, Response<?> response, boolean newSession) {
        if (context == null || response == null) {
            return;
        }
        List<Cookie> cookies = Cookie.parseAll(response.raw().request().url(), response.headers());
        if (cookies.isEmpty()) {
            return;
        }
        Map<String, String> jar = new LinkedHashMap<>();
        String saved = PreferenceManager.SAVED_APP_COOKIE.getStringValue(context);
        if (!newSession && !TextUtils.isEmpty(saved)) {
            for (String pair : saved.split(";")) {
                int separator = pair.indexOf('=');
                if (separator > 0) {
                    jar.put(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
                }
            }
        }
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            if (cookie.expiresAt() <= now) {
                jar.remove(cookie.name());
            } else {
                jar.put(cookie.name(), cookie.value());
            }
        }
        StringBuilder value = new StringBuilder();
        for (Map.Entry<String, String> entry : jar.entrySet()) {
            if (value.length() > 0) {
                value.append("; ");
            }
            value.append(entry.getKey()).append('=').append(entry.getValue());
        }
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(context, value.toString());
    }
}
