/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, reading text as UTF-8 and
 * writing ciphertext as Base64 without line breaks. Each call builds a fresh Cipher through
 * getCipher from BuildConfig.AK and BuildConfig.IV, so no Cipher is shared between calls or
 * threads.
 */
package com.ue.box.util;

import android.util.Base64;

import com.ue.box.BuildConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（CBC，密钥与向量取自BuildConfig）
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives one line with no newline, matching the NO_WRAP decode in decrypt; a
            // failure is logged and gives null.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密，内容不是密文时返回null
     */
    public static String decrypt(String encrypted) {
        // Empty input gives null, the same as null input.
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        }
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            byte[] original = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(original, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a padding error or a key problem all give null without logging.
            return null;
        }
    }

    private static Cipher getCipher(int mode) throws Exception {
        // The UTF-8 byte length of the key selects AES-128, 192 or 256, and the vector must be 16
        // bytes; other lengths make init throw, so encrypt and decrypt return null.
        SecretKeySpec key = new SecretKeySpec(BuildConfig.AK.getBytes(StandardCharsets.UTF_8), "AES");
        IvParameterSpec iv = new IvParameterSpec(BuildConfig.IV.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher;
    }
}
