/*
 * Encrypts text with an RSA public key and returns the ciphertext as single-line text. encryptAsym
 * turns the string into UTF-8 bytes, encryptRSA passes them to RsaUtils.encrypt and then to
 * encode, and encode turns raw bytes into Base64, Base16 or Base32 text. Failures are printed and
 * come back as null rather than thrown.
 */
package com.cydevio.cims.websdk;

import com.cydevio.cims.websdk.encoder.BASE16coder;
import com.cydevio.cims.websdk.encoder.BASE32coder;
import com.cydevio.cims.websdk.encoder.Encoder;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

public class CIMSRSA {

    /**
     * Returns null when either argument is null, empty or whitespace only, before any bytes are
     * produced.
     */
    public static String encryptAsym(String publicKey, String param) {
        if (StringUtils.isBlank(publicKey) || StringUtils.isBlank(param)) {
            return null;
        }

        try {
            return CIMSRSA.encryptRSA(publicKey, param.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptRSA(String pubkey, byte[] input) {
        try {
            byte[] crypt = RsaUtils.encrypt(input, pubkey);
            return CIMSRSA.encode(crypt, Encoder.Base64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encode(byte[] baseByte, Encoder encoder) {
        String encodeText = null;

        // An encoder with no case here leaves encodeText null, so null is returned; a null encoder
        // makes the switch throw NullPointerException.
        switch (encoder) {
            case Base64:
                encodeText = Base64.encodeBytes(baseByte);
                break;

            case Base16:
                BASE16coder base16Encoder = new BASE16coder();
                encodeText = base16Encoder.encode(baseByte);
                break;

            case Base32:
                BASE32coder base32Encoder = new BASE32coder();
                encodeText = base32Encoder.encode(baseByte);
                break;
        }

        // Line separators are removed, so the result is always a single line.
        return encodeText != null ? encodeText.replaceAll(System.lineSeparator(), "") : null;
    }

}
