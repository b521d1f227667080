package com.ue.oa.http.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of request parameters, Base64 encoded. The key is the server's, set
 * through the config ("com.ue.oa.http.crypto.Des.KEY=..."); its first 8 bytes are used.
 */
public class Des {
	public static String KEY = "";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String key;

	public Des() {
		this(KEY);
	}

	public Des(String key) {
		this.key = key == null ? "" : key;
	}

	/**
	 * Returns the Base64 text of the encrypted value, or "" when it cannot be encrypted.
	 */
	public String encrypt(String text) {
		try {
			byte[] keyBytes = new byte[8];
			byte[] k = key.getBytes(UTF8);
			System.arraycopy(k, 0, keyBytes, 0, Math.min(k.length, 8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
