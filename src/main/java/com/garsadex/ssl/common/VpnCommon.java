package com.garsadex.ssl.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.bugreport.logger.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the SDK: address conversion, the app kind, and the encryption of values the
 * SDK keeps in preferences (AES with a key bound to the app and the device).
 */
public class VpnCommon {

    private static final String TAG = "VpnCommon";

    /** Manifest meta-data (boolean) that marks an app whose VPN is handled by its wrapper. */
    public static final String META_ENCAPSULATION = "garsadex.encapsulation";

    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LEN = 16;

    /**
     * True when the app is wrapped by the SDK's packaging (meta-data META_ENCAPSULATION set), in
     * which case the wrapper owns the VPN and the SDK runs in bypass mode.
     */
    public static boolean isEncapsulationApp(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(META_ENCAPSULATION, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Dotted IPv4 text to its number, first byte highest ("1.2.3.4" gives 0x01020304); -1 for
     * text that is no IPv4 address.
     */
    public static long ipToLong(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return -1;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return -1;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }

    /**
     * Encrypts the text for storage; null or empty text gives "".
     */
    public static String encryptInfo(String plain, Context context) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LEN + enc.length);
            System.arraycopy(enc, 0, out, IV_LEN, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.error(TAG, "encrypt info failed", e);
            return "";
        }
    }

    /**
     * Reverses encryptInfo; null when the text is not what encryptInfo wrote with this context.
     */
    public static String decryptInfo(String encrypted, Context context) {
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LEN) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key(context), new IvParameterSpec(in, 0, IV_LEN));
            byte[] plain = cipher.doFinal(in, IV_LEN, in.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.error(TAG, "decrypt info failed", e);
            return null;
        }
    }

    private static SecretKeySpec key(Context context) throws Exception {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + androidId;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
