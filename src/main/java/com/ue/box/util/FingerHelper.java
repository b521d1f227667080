/*
 * Wraps the platform fingerprint API: it checks hardware, enrolled prints and lock-screen
 * security, creates an AES key in the Android key store that needs user authentication, and starts
 * a scan whose outcome goes to a caller-set callback. Callers are expected to call generateKey,
 * then optionally setPurpose and setCallback, then authenticate. The keyReady flag set by
 * generateKey decides whether the scan is bound to a cipher, and each authenticate call replaces
 * the stored cancellation signal.
 */
package com.ue.box.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 指纹识别辅助类（系统指纹API）
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.M)
public class FingerHelper {
    private static final String KEY_NAME = "box_finger_key";
    private static final String KEYSTORE = "AndroidKeyStore";

    /**
     * Stays null below Android 6.0, so the checks below treat that case as no fingerprint support.
     */
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private SimpleAuthenticationCallback callback;
    private CancellationSignal cancellationSignal;
    /**
     * Holds a KeyProperties purpose constant; only PURPOSE_DECRYPT selects decrypt mode in
     * createCryptoObject, anything else encrypts.
     */
    private int purpose = KeyProperties.PURPOSE_ENCRYPT;
    /**
     * Set only by a successful generateKey; while false, createCryptoObject yields null.
     */
    private boolean keyReady = false;

    public interface SimpleAuthenticationCallback {
        void onAuthenticationSucceeded(String value);

        void onAuthenticationFail();
    }

    public FingerHelper(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /** 设备是否支持指纹 */
    public boolean hasSupportFingerprints() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    /** 是否已录入指纹 */
    public boolean hasEnrolledFinger() {
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    /** 是否设置了锁屏密码 */
    public boolean isKeyguardSecure() {
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /** 生成指纹认证使用的密钥 */
    public void generateKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
            // The key allows both encryption and decryption with AES/CBC/PKCS7, and the key store
            // refuses its use until the user has authenticated.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
            keyReady = true;
        } catch (Exception e) {
            keyReady = false;
        }
    }

    /** 密钥用途：1加密，2解密 */
    public void setPurpose(int purpose) {
        // Maps the caller's 1/2 codes to key store constants: 2 gives decrypt, while 1, 0 or any
        // other number gives encrypt.
        this.purpose = purpose == 2 ? KeyProperties.PURPOSE_DECRYPT : KeyProperties.PURPOSE_ENCRYPT;
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    /**
     * 开始指纹验证，返回是否已开始
     */
    public boolean authenticate() {
        // Returns false without starting anything when the hardware is absent or no finger is
        // enrolled; lock-screen security is not checked here.
        if (!hasSupportFingerprints() || !hasEnrolledFinger()) {
            return false;
        }
        try {
            cancellationSignal = new CancellationSignal();
            // createCryptoObject may return null, in which case the scan is not tied to a cipher;
            // flags are 0 and the null handler leaves callback delivery to the platform default.
            fingerprintManager.authenticate(createCryptoObject(), cancellationSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            if (callback != null) {
                                // Passes the key alias, not any data from the cipher in the
                                // result.
                                callback.onAuthenticationSucceeded(KEY_NAME);
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // Called for each finger that is read but not recognised.
                            if (callback != null) {
                                callback.onAuthenticationFail();
                            }
                        }
                    }, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads the key made by generateKey and initialises an AES/CBC/PKCS7 cipher in the mode chosen
     * by setPurpose; on any failure it returns null rather than throwing.
     */
    private FingerprintManager.CryptoObject createCryptoObject() {
        if (!keyReady) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
            // The Android key store must be loaded with null before its keys can be read.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(purpose == KeyProperties.PURPOSE_DECRYPT ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key);
            return new FingerprintManager.CryptoObject(cipher);
        } catch (Exception e) {
            return null;
        }
    }
}
