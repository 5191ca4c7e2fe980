package com.talrino.mobile.olivegarden;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.FirebaseApp;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import backend.BackendServer;

/**
 * The app as Android starts it, on a device whose endpoint setting points at the backend replacement, which runs
 * in-process on a free port (robolectric.properties names this class).
 */
public class TestApplication extends OliveGardenApplication {
    private static BackendServer backend;
    private static String[] phrases;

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
        // WorkManager's singleton outlives a test under Robolectric, so each test's application gets its own (as
        // work-testing's WorkManagerTestInitHelper does); WorkManager.initialize refuses a second one.
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        // On a device Retrofit sees the Dalvik VM and calls back on the main thread; here it would call back on
        // OkHttp's threads, so it is shown the VM name while it picks its platform.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // A device runs onCreate once per process; Robolectric keeps static fields from one test's application to
        // the next, and onCreate decodes the phrases in Constants in place, so each test starts from the first ones.
        if (phrases == null) {
            phrases = new String[]{Constants.getDefaultKeystorePhrase(), Constants.getProductionKeystorePhrase(), Constants.getRsaTransformation()};
        }
        Constants.setDefaultKeystorePhrase(phrases[0]);
        Constants.setProductionKeystorePhrase(phrases[1]);
        Constants.setRsaTransformation(phrases[2]);
        // GPSUtils keeps the context it is first given, a process's application; here each test's is a new one.
        try {
            Field gps = GPSUtils.class.getDeclaredField("sInstance");
            gps.setAccessible(true);
            gps.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PreferenceManager.ENVIRONMENT_ENDPOINT.setStringValue(this, backend().endpoint());
        super.onCreate();
    }
}
