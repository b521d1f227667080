package com.cydevio.cims.websdk.encoder;

/**
 * Text encodings CIMSRSA.encode offers.
 */
public enum Encoder {
    Base64,
    Base16,
    Base32
}
