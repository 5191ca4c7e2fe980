/*
 * Provides AES encryption with a per-install key kept in preferences, hex conversion helpers, and
 * RSA encryption backed by the Android key store. The public encrypt and decrypt overloads obtain
 * the AES key through getRawKey. On first use that method generates and stores a random 128-bit
 * key, and later calls return the stored one. The key bytes then go to the private cipher methods.
 * The String variants add hex encoding on output and hex decoding on input, so a string from
 * encrypt(Context, String, String) is exactly what decrypt(Context, String, String) expects. The
 * RSA pair reads one key store entry and reports any failure by returning null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.modules;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.talrino.mobile.olivegarden.common.ocfframework.common.preference.PreferenceController;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

    private static SimpleCrypto simpleCrypto;
    private final String TAG = "SimpleCrypto";

    /**
     * Lazily creates one shared instance on the first call; later calls return the same object,
     * and no key material is held in fields.
     */
    public static SimpleCrypto getInstance() {
        if (simpleCrypto == null) {
            simpleCrypto = new SimpleCrypto();
        }
        return simpleCrypto;
    }

    /**
     * Encrypt a string and return it hex encoded.
     */
    public String encrypt(Context application, String seed, String cleartext)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // seed.getBytes() runs before getRawKey, so a null seed throws NullPointerException.
        // cleartext is turned into bytes with the platform default charset, and the ciphertext
        // comes back as uppercase hex, two characters per byte.
        return toHex(encrypt(getRawKey(application, seed.getBytes()), cleartext.getBytes()));
    }

    /**
     * Encrypt
     */
    public byte[] encrypt(Application application, String seed,
                          byte[] clearBytes) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        return encrypt(getRawKey(application, seed.getBytes()), clearBytes);
    }

    /**
     * Decrypt a hex encoded string; returns an empty string for null input.
     */
    public String decrypt(Context application, String seed, String encrypted)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidKeyException, BadPaddingException,
                   IllegalBlockSizeException {
        if (encrypted != null) {
            // Uses the same stored key as encryption, so only text encrypted under this install's
            // key decrypts; a wrong key or altered data makes doFinal throw.
            byte[] result = decrypt(getRawKey(application, seed.getBytes()),
                    toByte(encrypted));
            // Decodes with the platform default charset, matching the getBytes call used when
            // encrypting.
            return new String(result);
        }
        return "";
    }

    /**
     * Decrypt
     */
    public byte[] decrypt(Context application, String seed, byte[] encrypted)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidKeyException, BadPaddingException,
                   IllegalBlockSizeException {
        return decrypt(getRawKey(application, seed.getBytes()), encrypted);
    }

    /**
     * Get the Key: the stored one if present, otherwise a new one that is then stored.
     */
    private byte[] getRawKey(Context application, byte[] seed)
            throws NoSuchAlgorithmException {
        // The key is kept as Base64 text in the ENCRYPTION_KEY preference; a non-empty value is
        // reused on every call, so encryption and decryption share one key.
        String encryptKey = PreferenceController.StringPreferences.ENCRYPTION_KEY
                .getBase64DecryptValue(application);
        if (!TextUtils.isEmpty(encryptKey)) {
            return Base64.decode(encryptKey, Base64.DEFAULT);
        } else {
            KeyGenerator kgen;
            kgen = KeyGenerator.getInstance("AES");
            // A random key, not one derived from the seed text in the code.
            kgen.init(128, new SecureRandom());
            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();
            encryptKey = Base64.encodeToString(raw, Base64.DEFAULT);
            // Saving before returning makes every later call, including decryption, reuse this
            // key; if the preference is cleared, a new key is generated and data encrypted with
            // the old one no longer decrypts.
            PreferenceController.StringPreferences.ENCRYPTION_KEY.setBase64EncryptValue(application,
                    encryptKey);
            // Decoding the just-encoded string gives back the same 16 bytes as raw, in the same
            // form as the stored-key branch.
            return Base64.decode(encryptKey, Base64.DEFAULT);
        }
    }

    /**
     * Encryption functionality
     */
    private byte[] encrypt(byte[] raw, byte[] clear)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidKeyException, BadPaddingException,
                   IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher;
        // The bare "AES" transformation leaves mode and padding to the provider default;
        // decryption uses the identical string, which keeps the two directions compatible.
        cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    /**
     * Decryption functionality
     */
    private byte[] decrypt(byte[] raw, byte[] encrypted)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
                   InvalidKeyException, BadPaddingException,
                   IllegalBlockSizeException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher;
        cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Convert string to hex
     */
    public String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    /**
     * Convert hex to string
     */
    public String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Extract byte from string
     */
    public byte[] toByte(String hexString) {
        // Two hex digits make one byte, so an odd trailing character is dropped: "4A1" gives
        // length 1 and the single byte 0x4A; a non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        // Integer.valueOf parses each pair as 0 to 255 and byteValue wraps values above 127, so
        // "FF" becomes -1; lowercase digits are accepted as well.
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(
                    hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * Extract string representation of byte stream
     */
    public String toHex(byte[] buf) {
        // A null buffer yields an empty string instead of throwing.
        if (buf == null)
            return "";
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (byte aBuf : buf) {
            appendHex(result, aBuf);
        }
        return result.toString();
    }

    private final String HEX = "0123456789ABCDEF";

    /**
     * Append Hex
     */
    private void appendHex(StringBuilder sb, byte b) {
        // The 0x0f masks are needed because b >> 4 sign-extends negative bytes: for b = -1 (0xFF),
        // b >> 4 is -1, and masking gives 15 for both nibbles, producing "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }


    /**
     * Encrypt using RSA
     */
    public String getRSAEncrypt(String plainString) {
        String result = "";
        Cipher cipher;
        try {
            // If no entry exists this is null, and the next line throws NullPointerException,
            // which the catch below turns into a null result.
            KeyStore.PrivateKeyEntry privateKeyEntry = getRSAKeysFromKeyStore();
            RSAPublicKey rsaPublicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
            // PKCS#1 v1.5 padding limits input to the modulus size in bytes minus 11, so longer
            // text fails and the method returns null.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            byte[] encyptedBytes = cipher.doFinal(plainString.getBytes());
            result = toHex(encyptedBytes);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
        return result;
    }

    /**
     * Decrypt using RSA
     */
    public String getRSADecrypt(String plainString) {
        String result = "";
        Cipher cipher;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = getRSAKeysFromKeyStore();
            RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) privateKeyEntry.getPrivateKey();
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
            // Expects the hex text produced by getRSAEncrypt and decrypts it with the matching
            // private key.
            byte[] decryptedBytes = cipher.doFinal(toByte(plainString));
            result = new String(decryptedBytes);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
        return result;
    }

    /**
     * Load the keys from keystore.
     * @return private key entry, or null if it does not exist
     */
    protected KeyStore.PrivateKeyEntry getRSAKeysFromKeyStore() {
        KeyStore.PrivateKeyEntry privateKeyEntry = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store must be loaded before use; null means no load parameters.
            keyStore.load(null);
            // This method only reads the entry under this alias and never creates it, so both RSA
            // methods return null until that entry exists.
            if (keyStore.containsAlias("ocf_key_store")) {
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("ocf_key_store", null);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return privateKeyEntry;
    }
}
