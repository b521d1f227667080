/*
 * Builds and checks signed, expiring tokens that bind a username to an application id. Callers set
 * the app id, app key and optionally the expiry through the chained setters, then call a sign
 * method to get a token or a verify method to get the username back. signVals and parseVals are
 * the shared core: each signed value is prefix|Base64(username|appid|expiry)|signature, and
 * parseVals rejects a bad signature, prefix, app id or expiry. Bad usernames or keys come back as
 * ERR| strings, while a token that fails its checks throws CIMSWEBException.
 */
package com.cydevio.cims.websdk;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CIMSWEBUtils {
    /**
     * Lifetime in seconds of the first signature; 0 or less makes signRequest fall back to
     * DUO_EXPIRE.
     */
    private int expire;
    private String appid;
    private String appkey;
    /**
     * Read only by the no-argument signQrCode; the other methods take a txid parameter instead.
     */
    private String txid;
    private static final String AUTH_PREFIX = "AUTH";
    private static final String APP_PREFIX = "APP";
    private static final String XD_PREFIX = "XD";
    // AKEY_LEN must be at least 40 characters long.
    private static final int APPID_LEN = 32;
    private static final int AKEY_LEN = 40;
    /**
     * Exact app key length required by signRequest, signOauth, verifyResponse and
     * verifyQRResponse.
     */
    private static final int SECKEY_LEN = 44;
    // Default time before expiring an auth request - 5 minutes
    private static final int DUO_EXPIRE = 300;
    // Default time before expiring an app request - 3600 seconds or 1 hour
    private static final int APP_EXPIRE = 3600;

    /**
     * The ERR_ strings are returned, not thrown, so callers must check for the ERR| prefix before
     * using a result as a token or username.
     */
    public static final String ERR_USER = "ERR|The username passed to " +
            "sign_request() is invalid.";
    public static final String ERR_IKEY = "ERR|The CIMS integration key passed to " +
            "sign_request() is invalid.";
    public static final String ERR_SKEY = "ERR|The CIMS secret key passed to " +
            "sign_request() is invalid.";
    public static final String ERR_AKEY = "ERR|The application secret key passed to " +
            "sign_request() must be at least " + String.valueOf(AKEY_LEN) + " characters.";;
    public static final String ERR_UNKNOWN = "ERR|An unknown error has occurred.";

    public CIMSWEBUtils() {
        super();
    }

    public CIMSWEBUtils(String txid) {
        super();
        this.txid = txid;
    }

    /**
     * Each call returns a new instance, so settings made on one instance never carry over.
     */
    public static CIMSWEBUtils getCimsWeb() {
        return new CIMSWEBUtils();
    }

    public static CIMSWEBUtils getCimsWeb(String txid) {
        return new CIMSWEBUtils(txid);
    }

    public String signQrCode() {
        // The username is a single space, which verifyQRResponse later requires of the APP part.
        return signRequest(txid, " ", System.currentTimeMillis() / 1000);
    }

    /**
     * The parameter shadows the txid field, which this overload ignores.
     */
    public String signQrCode(String txid) {
        return signRequest(txid, " ", System.currentTimeMillis() / 1000);
    }

    public String signRequest(String txid, String username) {
        return signRequest(txid, username, System.currentTimeMillis() / 1000);
    }

    public String signOauth(String username)
        throws InvalidKeyException, NoSuchAlgorithmException, IOException {
        return signOauth(getAppid(), getAppkey(), username);
    }

    /**
     * The first part is signed with the app key under the XD prefix and the configured expiry, the
     * second with txid as key under the APP prefix for one hour. Example: time 1000 with expire
     * unset gives expiries 1300 and 4600.
     */
    public String signRequest(String txid, String username, long time) {

        String appid = getAppid();
        String seckey = getAppkey();

        int expire = getExpire();
        if (expire < 1) {
            expire = DUO_EXPIRE;
        }

        // Checks run in order username, app id, app key, txid, which decides the ERR string
        // returned; a null username or app id throws NullPointerException instead.
        if (username.equals("")) {
            return ERR_USER;
        }
        // A '|' would shift the fields of the signed cookie, which parseVals splits on '|'.
        if (username.indexOf('|') != -1) {
            return ERR_USER;
        }

        if ((appid.equals("")) || (appid.length() != APPID_LEN)) {
            return ERR_IKEY;
        }

        if ((seckey.equals("")) || seckey.length() != SECKEY_LEN) {
            return ERR_SKEY;
        }

        // txid is the key for the APP signature and must have at least AKEY_LEN characters.
        if ((txid.equals("")) || (txid.length() < AKEY_LEN)) {
            return ERR_AKEY;
        }

        String duo_sig;
        String app_sig;

        try {
            duo_sig = signVals(seckey, username, appid, XD_PREFIX, expire, time);
            app_sig = signVals(txid, username, appid, APP_PREFIX, APP_EXPIRE, time);
        } catch (Exception e) {
            return ERR_UNKNOWN;
        }

        // The token is the two signed values joined by ':', which the verify methods split on.
        return duo_sig + ":" + app_sig;
    }

    public String verifyResponse(String txid, String sig_response)
            throws CIMSWEBException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        return verifyResponse(txid, sig_response, System.currentTimeMillis() / 1000);
    }

    public String verifyResponse(String appid, String seckey, String txid, String sig_response)
            throws CIMSWEBException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        // Works on a fresh instance holding the given keys, leaving this instance's settings
        // untouched.
        return getCimsWeb().setAppid(appid).setAppkey(seckey).verifyResponse(txid, sig_response, System.currentTimeMillis() / 1000);
    }

    public String verifyResponse(String txid, String sig_response, long time)
            throws CIMSWEBException, NoSuchAlgorithmException, InvalidKeyException, IOException {

        String appid = getAppid();
        String seckey = getAppkey();

        if ((appid.equals("")) || (appid.length() != APPID_LEN)) {
            return ERR_IKEY;
        }

        if ((seckey.equals("")) || seckey.length() != SECKEY_LEN) {
            return ERR_SKEY;
        }

        // A response without ':' makes sigs[1] throw ArrayIndexOutOfBoundsException; parts after
        // the second are ignored.
        String[] sigs = sig_response.split(":");
        String auth_sig = sigs[0];
        String app_sig = sigs[1];

        // The first part must carry the AUTH prefix and the app key's signature, the second the
        // APP prefix and txid's signature; both pass the same app id and expiry checks.
        String auth_user = parseVals(seckey, auth_sig, AUTH_PREFIX, appid, time);
        String app_user = parseVals(txid, app_sig, APP_PREFIX, appid, time);

        // Both parts must name the same user, or the whole response is rejected.
        if (!auth_user.equals(app_user)) {
            throw new CIMSWEBException("Authentication failed.");
        }
        return auth_user;
    }

    public String verifyOAuthResponse(String sig_response)
            throws CIMSWEBException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        String seckey = getAppkey();

        if ("".equals(seckey) || seckey == null) {
            throw new InvalidKeyException("seckey can be null");
        }
        // Expects at least three '|' fields: field 1 is Base64 data and field 2 the value
        // Util.hmacSignSha256 gives for it under the app key; field 0 is not read.
        String[] sigs = sig_response.split("\\|");
        String signData = sigs[1];
        String signHmac= sigs[2];

        String sHmac = Util.hmacSignSha256(seckey, signData);
        if (!sHmac.equals(signHmac)) {
            throw new CIMSWEBException("Authentication failed.");
        }

        // The data is decoded only after its signature matches, and the first '|' field of the
        // decoded text is returned as the user.
        String resp = new String(Base64.decode(signData), "UTF-8");
        String[] respBodys = resp.split("\\|");
        return respBodys[0];
    }

    public String verifyQRResponse(String txid, String sig_response)
            throws CIMSWEBException, NoSuchAlgorithmException, InvalidKeyException, IOException {
        return verifyQRResponse(txid, sig_response, System.currentTimeMillis() / 1000);
    }

    public String verifyQRResponse(String txid, String sig_response, long time)
            throws CIMSWEBException, NoSuchAlgorithmException, InvalidKeyException, IOException {

        String appid = getAppid();
        String seckey = getAppkey();

        if ((appid.equals("")) || (appid.length() != APPID_LEN)) {
            return ERR_IKEY;
        }

        if ((seckey.equals("")) || seckey.length() != SECKEY_LEN) {
            return ERR_SKEY;
        }

        String[] sigs = sig_response.split(":");
        String auth_sig = sigs[0];
        String app_sig = sigs[1];

        String auth_user = parseVals(seckey, auth_sig, AUTH_PREFIX, appid, time);
        String app_user = parseVals(txid, app_sig, APP_PREFIX, appid, time);

        // Unlike verifyResponse, the APP part must carry the single-space username from
        // signQrCode, while the AUTH part may hold any non-empty username.
        if (auth_user.length() == 0 || !" ".equals(app_user)) {
            throw new CIMSWEBException("Authentication failed.");
        }
        return auth_user;
    }

    private String signVals(String key, String username, String appid, String prefix,
                            int expire, long time)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // Example: expire 300 and time 1000 give an expiry of 1300 seconds.
        long expire_ts = ((long) expire) + time;
        String exp = Long.toString(expire_ts);

        String val = username + '|' + appid + '|' + exp;
        // val.getBytes() uses the platform default charset, and parseVals decodes with the default
        // charset too.
        String cookie = prefix + '|' + Base64.encodeBytes(val.getBytes());

        String sig = Util.hmacSign(key, cookie);
        return cookie + '|' + sig;
    }

    private String parseVals(String key, String val, String prefix, String appid, long time)
            throws InvalidKeyException, NoSuchAlgorithmException, IOException, CIMSWEBException {
        // The value must split into exactly three '|' fields: prefix, Base64 cookie and signature.
        String[] parts = val.split("\\|");
        if (parts.length != 3) {
            throw new CIMSWEBException("Invalid response");
        }

        String u_prefix = parts[0];
        String u_b64 = parts[1];
        String u_sig = parts[2];

        String sig = Util.hmacSign(key, (u_prefix + '|' + u_b64));
        // The expected and received signatures are compared by signing each again with the key and
        // comparing those results, not the raw strings.
        String sigDouble = Util.hmacSign(key, sig);
        String u_sigDouble = Util.hmacSign(key, u_sig);

        if (!sigDouble.equals(u_sigDouble)) {
            throw new CIMSWEBException("Invalid response");
        }

        // Rejects a correctly signed value made for another role, such as an XD value where AUTH
        // is expected.
        if (!u_prefix.equals(prefix)) {
            throw new CIMSWEBException("Invalid response");
        }
        byte[] decoded = Base64.decode(u_b64);
        String cookie = new String(decoded);

        String[] cookie_parts = cookie.split("\\|");
        if (cookie_parts.length != 3) {
            throw new CIMSWEBException("Invalid response");
        }
        String username = cookie_parts[0];
        String u_appid = cookie_parts[1];
        String expire = cookie_parts[2];

        if (!u_appid.equals(appid)) {
            throw new CIMSWEBException("Invalid response");
        }

        // A non-numeric expiry throws NumberFormatException; the expiry is exclusive, so a time
        // equal to it already counts as expired.
        long expire_ts = Long.parseLong(expire);
        if (time >= expire_ts) {
            throw new CIMSWEBException("Transaction has expired. " +
                    "Please check that the system time is correct.");
        }

        return username;
    }

    /**
     * The token is the yyMMddHHmmss timestamp, the app id, an expiry 60 seconds ahead and
     * Util.hmacSignSha256 of username, timestamp and expiry; the username appears only inside the
     * signature.
     */
    public String signOauth(String appid, String seckey, String username)
            throws InvalidKeyException, NoSuchAlgorithmException, IOException {

        if ((appid.equals("")) || (appid.length() != APPID_LEN)) {
            return ERR_IKEY;
        }

        if ((seckey.equals("")) || seckey.length() != SECKEY_LEN) {
            return ERR_SKEY;
        }

        Date now = new Date();
        // SimpleDateFormat uses the default time zone, while the expiry is epoch seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String timestamp = sdf.format(now);
        long expire_ts = System.currentTimeMillis() / 1000 + 60;

        return timestamp + appid + expire_ts + Util.hmacSignSha256(seckey, username+timestamp+expire_ts);

    }

    public String getAppid() {
        return appid;
    }

    /**
     * Setters return this so calls chain, as in the four-argument verifyResponse.
     */
    public CIMSWEBUtils setAppid(String appid) {
        this.appid = appid;
        return this;
    }

    public String getAppkey() {
        return appkey;
    }

    public CIMSWEBUtils setAppkey(String appkey) {
        this.appkey = appkey;
        return this;
    }

    public int getExpire() {
        return expire;
    }

    public CIMSWEBUtils setExpire(int expire) {
        this.expire = expire;
        return this;
    }
}
