/*
 * Holds constants shared with subclasses such as SM4Util: an attachment separator, encode and
 * decode size limits, and UTF-8.
 */
package xsf.util.gm;

public class GMBaseUtil {

	// 附件编码/解码分割符
	public static String ATTACHMENT_ENCODE_SEPARATOR = "******acme_file_encode_separator******";
	// 附件编码限制（大小不允许超过限制值）
	public static int ATTACHMENT_ENCODE_LIMIT_SIZE = 1048576;
	// 附件解码限制（大小不允许超过限制值）
	public static int ATTACHMENT_DECODE_LIMIT_SIZE = 2097152;

	public static final String ENCODING = "UTF-8";
}
