package com.cydevio.cims.websdk.encoder;

/**
 * Base16 (upper-case hex, RFC 4648).
 */
public class BASE16coder {

    private static final String DIGITS = "0123456789ABCDEF";

    public BASE16coder() {
    }

    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS.charAt((b >> 4) & 0xf)).append(DIGITS.charAt(b & 0xf));
        }
        return sb.toString();
    }

    /**
     * @throws IllegalArgumentException for text that is no Base16
     */
    public byte[] decode(String text) {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("odd Base16 length");
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = DIGITS.indexOf(Character.toUpperCase(text.charAt(2 * i)));
            int lo = DIGITS.indexOf(Character.toUpperCase(text.charAt(2 * i + 1)));
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not Base16: " + text);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
