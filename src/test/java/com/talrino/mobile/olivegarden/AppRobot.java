package com.talrino.mobile.olivegarden;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: lets the main looper run until the backend's answers have arrived, follows started activities, and
 * calls the backend replacement directly (set-up and read-back of the server's state).
 */
public final class AppRobot {
    private AppRobot() {
    }

    /** Device state of a returning user: onboarding seen, location granted, last fix in downtown Orlando. */
    public static void returningUserInOrlando() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.5383);
        location.setLongitude(-81.3792);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper for a while, so that calls to the backend replacement come back and are handled. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles the activity and follows the activities it starts; returns the one left in front. */
    public static Activity settle(Activity activity) {
        idle(1500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle(1500);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /**
     * A call to the backend replacement at the endpoint: the answer's body and the session cookie it set
     * (name=value, or null). Further request headers come as name, value pairs.
     */
    public static String[] call(String endpoint, String method, String path, String body, String cookie, String... headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
            connection.setRequestMethod(method);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            for (int i = 0; i + 1 < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                String setCookie = connection.getHeaderField("Set-Cookie");
                return new String[] {in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8),
                        setCookie == null ? null : setCookie.split(";")[0]};
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The answer of a call to the app's backend replacement (the one started in-process). */
    public static String backend(String method, String path, String body, String cookie) {
        return call(TestApplication.backend().endpoint(), method, path, body, cookie)[0];
    }

    /** The first view under view that shows this text. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
