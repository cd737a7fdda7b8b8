package helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are encrypted with AES (CBC, a random IV per value) under a key
 * derived from the given secret. With encryptKeys, the preference names are replaced by an
 * HMAC-SHA256 of them under the same secret, so they can still be looked up but not read.
 */
public class SecurePreferences {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;
    private final boolean encryptKeys;
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            // SHA-256 turns a secret of any length into 32 bytes, an AES-256 key. The same secret
            // always gives the same key.
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes(UTF8));
            this.key = new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores value under key; a null value removes the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(toKey(key)).apply();
        } else {
            preferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    /**
     * @return the value stored under key, or null when there is none or it cannot be decrypted
     * with this key.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The HMAC is deterministic, so one name always maps to the same stored key.
            mac.init(this.key);
            return Base64.encodeToString(mac.doFinal(key.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per value: the same value stored twice gives different text.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // Stored layout: IV (16 bytes), then the ciphertext, Base64 without line breaks.
            // decrypt relies on this order.
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            // PKCS5 padding makes every ciphertext at least one 16-byte block. So 16 bytes or
            // fewer cannot come from encrypt.
            if (bytes.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }
}
