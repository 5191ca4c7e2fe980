/*
 * Persists string settings in one private SharedPreferences file, with one enum constant per entry
 * and optional encoding on the way in and out. Each constant builds its key from its own
 * lowercased name, so USER_NAME reads and writes the entry "user_name". One encoding path,
 * setEncryptValue with getDecryptValue, goes through SimpleCrypto's encrypt and decrypt. The
 * other, setBase64EncryptValue with getBase64DecryptValue, uses its RSA calls only when
 * ENCRYPTION_TYPE holds a non-empty value. A value must be read back with the getter that matches
 * the setter that wrote it, since plain getValue returns the stored, encoded text.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;

import java.util.Locale;

/**
 * This class stores the values in the preference by encrypting it and decrypting it
 */
public class PreferenceController {

    private static final String TAG = "PreferenceController";
    /**
     * All constants share this file name, so their keys must stay distinct within it.
     */
    private static final String OCF_PREFERENCE_NAME = "OCFPrefs";

    /**
     * Encryption and Decryption of the value before storing and retrieving it from the Preference
     */
    private static String getEncryptedValue(Context context, String value) {
        // If encryption throws, the error is logged and null is returned, so no value is stored.
        String encryptedValue = value;
        try {
            encryptedValue = SimpleCrypto.getInstance().encrypt(context,
                    PreferenceController.StringPreferences.ENCRYPTION_KEY.getName(),
                    encryptedValue);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            encryptedValue = null;
        }

        return encryptedValue;
    }

    private static String getDecryptedValue(Context context, String value) {
        // Starting from the input means a failed decrypt returns the stored text as it is, whereas
        // the encrypt path yields null on failure.
        String decryptedValue = value;
        try {
            decryptedValue = SimpleCrypto.getInstance().decrypt(context,
                    PreferenceController.StringPreferences.ENCRYPTION_KEY.getName(),
                    decryptedValue);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }

        return decryptedValue;
    }


    /**
     * RSA encryption and Decryption of the value before storing and retrieving it from the
     * Preference
     */

    private static String getBase64EncryptedValue(Context context, String value) {
        String base64EncryptedValue = value;
        // ENCRYPTION_TYPE is read as plain text and acts only as an on/off switch; its content is
        // not otherwise used.
        String encryptionType = StringPreferences.ENCRYPTION_TYPE.getValue(context);

        // With ENCRYPTION_TYPE unset (default "") or an empty value, the input passes through
        // unchanged; for example, writing "abc" before ENCRYPTION_TYPE is set stores "abc" as
        // plain text.
        if (TextUtils.isEmpty(encryptionType) || TextUtils.isEmpty(value)) {
            return base64EncryptedValue;
        }

        base64EncryptedValue = SimpleCrypto.getInstance().getRSAEncrypt(base64EncryptedValue);
        return base64EncryptedValue;
    }

    private static String getBase64DecryptedValue(Context context, String value) {
        String base64DecryptedValue = value;
        String encryptionType = StringPreferences.ENCRYPTION_TYPE.getValue(context);

        // Reading uses the same switch, so ENCRYPTION_TYPE must be equally empty or non-empty at
        // write and read time; a value stored plain and read after the switch is set would be
        // passed to the RSA decrypt.
        if (TextUtils.isEmpty(encryptionType) || TextUtils.isEmpty(value)) {
            return base64DecryptedValue;
        }

        base64DecryptedValue = SimpleCrypto.getInstance().getRSADecrypt(base64DecryptedValue);
        return base64DecryptedValue;
    }

    /**
     * Stores the String Values in the Preference, optionally after Encryption
     */
    public enum StringPreferences {
        //Preference Name, Default Value
        USER_NAME(OCF_PREFERENCE_NAME, ""), PASSWORD(OCF_PREFERENCE_NAME, ""), APP_UPGRADE(
                OCF_PREFERENCE_NAME, null), ENCRYPTION_TYPE(OCF_PREFERENCE_NAME, ""),
        /**
         * Only APP_UPGRADE defaults to null, so its getters can return null for a missing entry
         * while the others return an empty string.
         */
        ENCRYPTION_KEY(OCF_PREFERENCE_NAME, "");

        private final String mPreferenceFileName;
        private final String mDefaultValue;

        StringPreferences(String preferenceFileName, String defaultValue) {
            this.mPreferenceFileName = preferenceFileName;
            this.mDefaultValue = defaultValue;
        }

        public void delete(Context context) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key is lowercased with Locale.ENGLISH so it stays the same under any device
            // locale and matches the key every other method builds.
            editor.remove(this.name().toLowerCase(Locale.ENGLISH));
            // commit writes synchronously, and its boolean result is ignored, so a failed write
            // goes unreported.
            editor.commit();
        }

        public String getValue(Context context) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            return sharedPreferences
                    .getString(this.name().toLowerCase(Locale.ENGLISH), this.mDefaultValue);
        }

        /**
         * Returns the same lowercased key used for storage; the crypto helpers pass this string,
         * "encryption_key", for ENCRYPTION_KEY.
         */
        public String getName() {
            return this.name().toLowerCase(Locale.ENGLISH);
        }

        /**
         * Sets the plain Value for the Given Key
         */
        public void setValue(Context context, String value) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(this.name().toLowerCase(Locale.ENGLISH), value);
            editor.commit();
        }

        /**
         * Sets Encrypted Value for the Given Key
         */
        public void setEncryptValue(Context context, String value) {
            // If encryption fails, encryptValue is null, and putString with null removes the entry
            // instead of storing plain text.
            String encryptValue = getEncryptedValue(context, value);
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(this.name().toLowerCase(Locale.ENGLISH), encryptValue);
            editor.commit();
        }

        /**
         * Returns the Decrypted Value for the Given Key
         */
        public String getDecryptValue(Context context) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            String value = sharedPreferences
                    .getString(this.name().toLowerCase(Locale.ENGLISH), this.mDefaultValue);
            // A missing entry sends the default ("" or, for APP_UPGRADE, null) to decryption, and
            // a failed decrypt returns the raw stored text.
            return getDecryptedValue(context, value);
        }

        /**
         * Sets RSA Encrypted Value for the Given Key
         */
        public void setBase64EncryptValue(Context context, String value) {
            // The stored text is whatever getBase64EncryptedValue returns, which is the unchanged
            // input whenever the switch is off or the value is empty.
            String base64EncryptValue = getBase64EncryptedValue(context, value);
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(this.name().toLowerCase(Locale.ENGLISH), base64EncryptValue);
            editor.commit();
        }

        /**
         * Returns the RSA Decrypted Value for the Given Key
         */
        public String getBase64DecryptValue(Context context) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            String value = sharedPreferences
                    .getString(this.name().toLowerCase(Locale.ENGLISH), this.mDefaultValue);
            return getBase64DecryptedValue(context, value);
        }

        /**
         * Reports only whether the key exists: an empty string or encoded text both count, and the
         * result says nothing about how the value was stored.
         */
        public boolean contains(Context context) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            return sharedPreferences.contains(this.name().toLowerCase(Locale.ENGLISH));
        }
    }
}
