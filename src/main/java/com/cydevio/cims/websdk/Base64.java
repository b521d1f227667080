package com.cydevio.cims.websdk;

import java.io.IOException;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks).
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
        for (int i = 0; i < source.length; i += 3) {
            int b0 = source[i] & 0xff;
            int b1 = i + 1 < source.length ? source[i + 1] & 0xff : 0;
            int b2 = i + 2 < source.length ? source[i + 2] & 0xff : 0;
            int triple = (b0 << 16) | (b1 << 8) | b2;
            sb.append(ALPHABET[(triple >> 18) & 0x3f]);
            sb.append(ALPHABET[(triple >> 12) & 0x3f]);
            sb.append(i + 1 < source.length ? ALPHABET[(triple >> 6) & 0x3f] : '=');
            sb.append(i + 2 < source.length ? ALPHABET[triple & 0x3f] : '=');
        }
        return sb.toString();
    }

    /**
     * Decodes Base64 text; whitespace is skipped.
     *
     * @throws IOException when the text is not Base64
     */
    public static byte[] decode(String s) throws IOException {
        StringBuilder clean = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                clean.append(c);
            }
        }
        if (clean.length() % 4 != 0) {
            throw new IOException("Invalid Base64 length");
        }
        int pad = 0;
        if (clean.length() > 0 && clean.charAt(clean.length() - 1) == '=') pad++;
        if (clean.length() > 1 && clean.charAt(clean.length() - 2) == '=') pad++;
        byte[] out = new byte[clean.length() / 4 * 3 - pad];
        int o = 0;
        for (int i = 0; i < clean.length(); i += 4) {
            int triple = 0;
            for (int j = 0; j < 4; j++) {
                char c = clean.charAt(i + j);
                int v;
                if (c == '=' && i + 4 == clean.length() && j >= 4 - pad) {
                    v = 0;
                } else {
                    v = indexOf(c);
                }
                triple = (triple << 6) | v;
            }
            if (o < out.length) out[o++] = (byte) (triple >> 16);
            if (o < out.length) out[o++] = (byte) (triple >> 8);
            if (o < out.length) out[o++] = (byte) triple;
        }
        return out;
    }

    private static int indexOf(char c) throws IOException {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        throw new IOException("Invalid Base64 character: " + c);
    }
}
