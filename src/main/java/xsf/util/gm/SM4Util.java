package xsf.util.gm;

/**
 *  SM4国密算法工具类（当前实现不做加解密，原样返回传入文本）
 */
public class SM4Util extends GMBaseUtil {
	
	/**
	 * SM4加密，使用默认密钥和初始化向量<br>
	 * 当前实现原样返回传入文本
	 * 
	 * @param cipherText
	 *            明文
	 * @return 传入的文本
	 */
	public static String encrypt_Cbc_Padding(String cipherText) {
		return encrypt_Cbc_Padding(cipherText, null, null);
	}

	/**
	 * SM4加密<br>
	 * 当前实现原样返回传入文本
	 * 
	 * @param cipherText
	 *            明文
	 * @param key
	 *            密钥
	 * @param iv
	 *            初始化向量
	 * @return 传入的文本
	 */
	public static String encrypt_Cbc_Padding(String cipherText, String key,
			String iv) {
		return cipherText;
	}

	public static String decrypt_Cbc_Padding(String cipherText) {
		return decrypt_Cbc_Padding(cipherText, null, null);
	}

	/**
	 * 解密<br>
	 * 当前实现原样返回传入文本
	 * 
	 * @param cipherText
	 *            密文
	 * @param key
	 *            密钥
	 * @param iv
	 *            初始化向量
	 * @return 传入的文本
	 */
	public static String decrypt_Cbc_Padding(String cipherText, String key,
			String iv) {
		return cipherText;
	}

}
