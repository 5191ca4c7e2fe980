package com.talrino.mobile.olivegarden;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

import java.io.File;
import java.io.IOException;

import backend.BackendServer;

/**
 * The app as Android starts it, on a device whose endpoint setting points at the backend replacement, which runs
 * in-process on a free port (robolectric.properties names this class).
 */
public class TestApplication extends OliveGardenApplication {
    private static BackendServer backend;

    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer(0, new File("stubs/backend/data")).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    @Override
    public void onCreate() {
        // On a device FirebaseInitProvider and androidx.startup's InitializationProvider (manifest) do this before
        // onCreate; Robolectric does not start them.
        FirebaseApp.initializeApp(this);
        WorkManager.initialize(this, new Configuration.Builder().build());
        PreferenceManager.ENVIRONMENT_ENDPOINT.setStringValue(this, backend().endpoint());
        super.onCreate();
    }
}
