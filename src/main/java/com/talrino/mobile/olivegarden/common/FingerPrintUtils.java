package com.talrino.mobile.olivegarden.common;

/**
 * Former fingerprint login helper. The prompt is now shown through utils.BiometricUtils, and
 * LoginFragment only keeps a field of this type.
 */
public class FingerPrintUtils {
}
