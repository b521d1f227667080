package com.cydevio.cims.websdk;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC signatures as lower-case hex text.
 */
public class Util {

    private Util() {
    }

    /** HMAC-SHA1 of data under key. */
    public static String hmacSign(String key, String data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return hmac("HmacSHA1", key, data);
    }

    /** HMAC-SHA256 of data under key. */
    public static String hmacSignSha256(String key, String data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return hmac("HmacSHA256", key, data);
    }

    private static String hmac(String algorithm, String key, String data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        byte[] raw = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(raw.length * 2);
        for (byte b : raw) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
