/*
 * Exercises CIMSWEBUtils' signing and verification round trips, and CIMSRSA's encryption and
 * encoders. The first test builds server-style AUTH halves with authPart and pairs them with the
 * app halves the client signs, for the request, QR and OAuth flows. It then checks that tampered
 * pairs are rejected. The second test encrypts with a freshly generated RSA public key, decrypts
 * with the JDK cipher, and checks the Base16, Base32, Base64 and Base36 coders against fixed
 * values and round trips.
 */
package com.cydevio.cims.websdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydevio.cims.websdk.encoder.BASE16coder;
import com.cydevio.cims.websdk.encoder.BASE32coder;
import com.cydevio.cims.websdk.encoder.BASE36coder;
import com.cydevio.cims.websdk.encoder.Encoder;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** CIMS signing, RSA encryption and the Base16/32/36 coders. */
public class CimsSigningTest {

    /**
     * The trailing numbers give the length of each fixture in characters.
     */
    private static final String APPID = "0123456789abcdef0123456789abcdef";                 // 32
    private static final String APPKEY = "0123456789abcdef0123456789abcdef0123456789ab";     // 44
    private static final String TXID = "txid-0123456789-0123456789-0123456789-0123";         // >= 40

    /**
     * One configured instance, with a 300-second expiry, used by both tests.
     */
    private final CIMSWEBUtils cims = CIMSWEBUtils.getCimsWeb(TXID).setAppid(APPID).setAppkey(APPKEY).setExpire(300);

    /** The server's AUTH half for a user, signed with the app key as the server does. */
    private static String authPart(String user, long time) throws Exception {
        // The cookie is "AUTH|", then Base64 of user|appid|expiry with expiry equal to time + 300,
        // then "|" and the HMAC of that cookie under the app key.
        String cookie = "AUTH|" + Base64.encodeBytes((user + "|" + APPID + "|" + (time + 300)).getBytes());
        return cookie + "|" + Util.hmacSign(APPKEY, cookie);
    }

    @Test
    public void signsAndVerifiesRequestQrAndOauth() throws Exception {
        // Seconds, not milliseconds, the unit to which authPart adds its 300.
        long now = System.currentTimeMillis() / 1000;
        String request = cims.signRequest(TXID, "alice", now);
        assertTrue(request, request.startsWith("XD|"));
        // A signed request is two halves joined by ':'. The test keeps the second, app half and
        // puts its own AUTH half in front of it.
        String appPart = request.split(":")[1];
        assertEquals("alice", cims.verifyResponse(TXID, authPart("alice", now) + ":" + appPart));
        // the keys given to the four-argument overload are the ones checked
        assertEquals("alice", new CIMSWEBUtils().verifyResponse(APPID, APPKEY, TXID, authPart("alice", now) + ":" + appPart));

        String qr = cims.signQrCode();
        assertEquals("bob", cims.verifyQRResponse(TXID, authPart("bob", now) + ":" + qr.split(":")[1]));

        String oauth = cims.signOauth("alice");
        // The OAuth string must hold the app id right after its first 12 characters.
        assertTrue(oauth, oauth.startsWith(oauth.substring(0, 12) + APPID));
        String data = Base64.encodeBytes("alice|extra".getBytes("UTF-8"));
        // The OAuth reply signs only the Base64 data, with HMAC-SHA256. The user returned is the
        // text before the first '|' ("alice" from "alice|extra").
        assertEquals("alice", cims.verifyOAuthResponse("OAUTH|" + data + "|" + Util.hmacSignSha256(APPKEY, data)));

        // a changed user in the app half, or a changed signature, is rejected
        String forged = appPart.replace(appPart.split("\\|")[1],
                Base64.encodeBytes(("mallory|" + APPID + "|" + (now + 3600)).getBytes()));
        // Two tampered replies: the app half's user swapped for mallory, and an extra character
        // appended to the AUTH signature. Each must throw CIMSWEBException.
        for (String bad : new String[]{authPart("alice", now) + ":" + forged,
                authPart("alice", now) + "0:" + appPart}) {
            try {
                cims.verifyResponse(TXID, bad);
                fail("accepted " + bad);
            } catch (CIMSWEBException expected) {
            }
        }
        // A user containing '|' would break the field layout, so signRequest returns ERR_USER
        // instead of a signed string.
        assertEquals(CIMSWEBUtils.ERR_USER, cims.signRequest(TXID, "a|b", now));
    }

    @Test
    public void rsaEncryptsAndCodersRoundTrip() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // The public key is passed as Base64 of its encoded form, and the Base64 ciphertext that
        // comes back must decrypt with the JDK's PKCS1 RSA cipher.
        String encrypted = CIMSRSA.encryptAsym(Base64.encodeBytes(pair.getPublic().getEncoded()), "secret text");
        assertNotNull(encrypted);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("secret text", new String(cipher.doFinal(Base64.decode(encrypted)), "UTF-8"));

        byte[] bytes = "any bytes \u00e9".getBytes("UTF-8");
        // Fixed vectors: Base16 gives upper-case hex, and Base32 pads to eight characters with
        // '='.
        assertEquals("666F6F", CIMSRSA.encode("foo".getBytes(), Encoder.Base16));
        assertEquals("MZXW6===", CIMSRSA.encode("foo".getBytes(), Encoder.Base32));
        assertArrayEquals(bytes, new BASE16coder().decode(CIMSRSA.encode(bytes, Encoder.Base16)));
        assertArrayEquals(bytes, new BASE32coder().decode(CIMSRSA.encode(bytes, Encoder.Base32)));
        assertArrayEquals(bytes, Base64.decode(CIMSRSA.encode(bytes, Encoder.Base64)));

        BASE36coder base36 = new BASE36coder();
        // 36*36-1 = 1295 is the largest two-digit value, ZZ.
        assertEquals("ZZ", base36.decimalToBase36(36 * 36 - 1));
        for (int n : new int[]{0, 35, 123456789, Integer.MAX_VALUE}) {
            assertEquals(n, base36.base36ToDecimal(base36.decimalToBase36(n)));
        }
        // a long is read unsigned, all 64 bits; a value past the int range decodes as -1
        for (long n : new long[]{-1L, 1L << 60}) {
            // Long.toUnsignedString gives the expected digits, e.g. -1L is read as 2^64-1.
            assertEquals(Long.toUnsignedString(n, 36).toUpperCase(), base36.decimalToBase36(n));
        }
        // "2000000" is 2*36^6 = 4353564672, above Integer.MAX_VALUE, so the decoder returns -1.
        assertEquals(-1, base36.base36ToDecimal("2000000"));
    }
}
