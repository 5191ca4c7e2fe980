/*
 * Wraps the AndroidX biometric prompt for one FragmentActivity. Construction builds the prompt,
 * its main-thread executor and its fixed texts. showBiometricPrompt stores a listener and then
 * starts authentication, and the prompt's callbacks forward each outcome to that listener as a
 * success or as a failure with an int code. isSupportBiometric lets a caller check availability
 * before showing the prompt. The listener field is shared state read by every callback, so
 * showBiometricPrompt must run before any outcome can be delivered.
 */
package com.talrino.mobile.olivegarden.utils;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricUtils {
    private static BiometricUtils biometricUtils = null;
    private final FragmentActivity mActivity;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private OnBiometricAuthenticationCallBack onBiometricAuthenticationCallBack;

    private BiometricUtils(FragmentActivity mActivity) {
        this.mActivity = mActivity;
        initialize();
    }

    /**
     * Each call builds a fresh instance for the given activity and overwrites the static field, so
     * no earlier instance, prompt or listener is reused.
     */
    public static BiometricUtils getInstance(FragmentActivity mActivity) {
        biometricUtils = new BiometricUtils(mActivity);
        return biometricUtils;
    }

    public void initialize() {
        // The main executor makes all three callbacks below run on the main thread.
        executor = ContextCompat.getMainExecutor(mActivity);
        biometricPrompt = new BiometricPrompt(mActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancellation and the negative "Use Account Password" button arrive here as well
                // as hardware errors; the library's error code is passed through unchanged.
                onBiometricAuthenticationCallBack.onBiometricAuthenticationFailure(errorCode);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                onBiometricAuthenticationCallBack.onBiometricAuthenticationSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A biometric that was read but not matched is reported with code 0. The prompt
                // stays open, so this can fire several times before a success or an error.
                onBiometricAuthenticationCallBack.onBiometricAuthenticationFailure(0);
            }
        });
        promptInfo = new BiometricPrompt.PromptInfo.Builder()

                .setTitle("Biometric login for Olive garden")
                .setDescription("Log in using your biometrics credentials")
                .setNegativeButtonText("Use Account Password")
                .build();
    }

    public void showBiometricPrompt(OnBiometricAuthenticationCallBack onBiometricAuthenticationCallBack) {
        this.onBiometricAuthenticationCallBack = onBiometricAuthenticationCallBack;
        // Posting defers authenticate to a later pass of the calling thread's looper, after this
        // method has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                biometricPrompt.authenticate(promptInfo);
            }
        });
    }

    public boolean isSupportBiometric() {
        BiometricManager biometricManager = BiometricManager.from(mActivity);
        // canAuthenticate reports success only when usable hardware exists and a biometric is
        // enrolled; every other status yields false.
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            default:
                return false;
        }
    }

    public interface OnBiometricAuthenticationCallBack {
        void onBiometricAuthenticationSuccess();

        void onBiometricAuthenticationFailure(int errorCode);
    }
}
