/*
 * Maps integer result codes to enum constants and then to a localized message for display.
 * valueOf(int) turns a raw code into a constant, getCodeDesc turns a code or a constant into text,
 * and isNeedDisableDesc decides whether that text is a specific message or a generic "unknown
 * error" line that carries the number. The messages live in the nested ErrorDesc holder. Its
 * static initializer fills the fields once from CnValues or EnValues, choosing by the default
 * locale at the moment ErrorDesc is first used. The constants with values 0 through 93 must keep
 * their declaration order, because valueOf indexes values() with the code itself.
 */
package com.garsadex.ssl.service.https;

import java.util.Locale;

/**
 * CURL error enum
 * CURL error means fails occurred while performing HTTP/HTTPS request
 * CURL error code is different to HTTP error code.
 * CURL error might not be decided by remote server.
 */
public enum CURLCode {

    /**
     * Value 0 sits at ordinal 0, the lower bound of valueOf's direct array lookup.
     * isNeedDisableDesc does not list it, so getCodeDesc(CURLE_OK) in an English locale returns
     * "Unknown error. Error Code:0)" and not the "No error" text.
     */
    CURLE_OK(0),

    /**
     * valueOf(1) returns this constant by indexing values() at 1. That works only because each
     * constant from CURLE_OK to CURL_LAST is declared at the ordinal equal to its value.
     */
    CURLE_UNSUPPORTED_PROTOCOL(1),

    /**
     * Like most codes, getCodeDesc renders this one through the generic branch. A Chinese locale
     * therefore yields "未知错误. 错误码:2)" and never the FAILED_INIT text.
     */
    CURLE_FAILED_INIT(2),

    /**
     * This is separate from CURLE_URL_EMPTY (1001). valueOf returns this one by index and the
     * other through its switch, and getCodeDesc gives both the generic line.
     */
    CURLE_URL_MALFORMAT(3),

    /**
     * getCodeDesc shows the generic line with 4 for this code. The long EnValues text assigned to
     * it is not returned.
     */
    CURLE_NOT_BUILT_IN(4),

    /* could not resolve the proxy host */
    CURLE_COULDNT_RESOLVE_PROXY(5),

    /* could not resolve the host name */
    CURLE_COULDNT_RESOLVE_HOST(6),

    /**
     * This is one of the codes isNeedDisableDesc lists, so getCodeDesc returns its specific text
     * instead of the generic line: "Couldn't connect to server" in an English locale.
     */
    CURLE_COULDNT_CONNECT(7),

    /* weird server reply */
    CURLE_WEIRD_SERVER_REPLY(8),

    /* access denied to remote resource */
    CURLE_REMOTE_ACCESS_DENIED(9),

    /* FTP accepting failed */
    CURLE_FTP_ACCEPT_FAILED(10),

    /* unknown reply to PASS */
    CURLE_FTP_WEIRD_PASS_REPLY(11),

    /* FTP accept timeout occurred */
    CURLE_FTP_ACCEPT_TIMEOUT(12),

    /* FTP illegal PASV reply */
    CURLE_FTP_WEIRD_PASV_REPLY(13),

    /* FTP weird 227 format */
    CURLE_FTP_WEIRD_227_FORMAT(14),

    /* FTP can't get host */
    CURLE_FTP_CANT_GET_HOST(15),

    /* error in the HTTP2 framing layer */
    CURLE_HTTP2(16),

    /* couldn't set file type */
    CURLE_FTP_COULDNT_SET_TYPE(17),

    /* only a part of the file was transferred */
    CURLE_PARTIAL_FILE(18),

    /* RETR command transfer failed */
    CURLE_FTP_COULDNT_RETR_FILE(19),

    /* 20 - unused */
    CURLE_OBSOLETE20(20),

    /* quote command failure */
    CURLE_QUOTE_ERROR(21),

    /* HTTP response code said error */
    CURLE_HTTP_RETURNED_ERROR(22),

    /* failed writing received data */
    CURLE_WRITE_ERROR(23),

    /* 24 - unused */
    CURLE_OBSOLETE24(24),

    /**
     * valueOf(25) lands here through values()[25]. Inserting a constant anywhere above would shift
     * this ordinal, and that lookup would then return a neighbouring constant.
     */
    CURLE_UPLOAD_FAILED(25),

    /* open/read local file failed */
    CURLE_READ_ERROR(26),

    /**
     * valueOf(27) returns this constant by index, and getCodeDesc reports it only as the generic
     * line carrying 27.
     */
    CURLE_OUT_OF_MEMORY(27),

    /* A timeout ocurred */
    CURLE_OPERATION_TIMEDOUT(28),

    /* 29 - unused */
    CURLE_OBSOLETE29(29),

    /* FTP port command failed */
    CURLE_FTP_PORT_FAILED(30),

    /* FTP failed "REST"*/
    CURLE_FTP_COULDNT_USE_REST(31),

    /* 32 - unused */
    CURLE_OBSOLETE32(32),

    /* requested range was not delivered by the server */
    CURLE_RANGE_ERROR(33),

    CURLE_HTTP_POST_ERROR(34),

    /* SSL connect failed */
    CURLE_SSL_CONNECT_ERROR(35),

    CURLE_BAD_DOWNLOAD_RESUME(36),

    /* could not read a file */
    CURLE_FILE_COULDNT_READ_FILE(37),

    CURLE_LDAP_CANNOT_BIND(38),

    CURLE_LDAP_SEARCH_FAILED(39),

    /* 40 - unused */
    CURLE_OBSOLETE40(40),

    CURLE_FUNCTION_NOT_FOUND(41),

    /* callback aborted */
    CURLE_ABORTED_BY_CALLBACK(42),

    CURLE_BAD_FUNCTION_ARGUMENT(43),

    /* 44 - unused */
    CURLE_OBSOLETE44(44),

    CURLE_INTERFACE_FAILED(45),

    /* 46 - unused */
    CURLE_OBSOLETE46(46),

    CURLE_TOO_MANY_REDIRECTS(47),

    /* User specified an unknown option */
    CURLE_UNKNOWN_OPTION(48),

    /* Malformed telnet options */
    CURLE_TELNET_OPTION_SYNTAX(49),

    /* 50 - unused */
    CURLE_OBSOLETE50(50),

    /* peer's certificate or fingerprint wasn't verified fine */
    CURLE_PEER_FAILED_VERIFICATION(51),

    /**
     * The EnValues text for this code says the server returned nothing. It is still not among the
     * codes isNeedDisableDesc lists, so getCodeDesc prints the generic line with 52.
     */
    CURLE_GOT_NOTHING(52),

    CURLE_SSL_ENGINE_NOTFOUND(53),

    CURLE_SSL_ENGINE_SETFAILED(54),

    /**
     * The send failure (55) and the receive failure (56) below are both rendered by getCodeDesc as
     * the generic line with their number.
     */
    CURLE_SEND_ERROR(55),

    CURLE_RECV_ERROR(56),

    /* 57 - unused */
    CURLE_OBSOLETE57(57),

    /* problem with the local client certificate */
    CURLE_SSL_CERTPROBLEM(58),

    /* couldn't use specified cipher */
    CURLE_SSL_CIPHER(59),

    /**
     * isNeedDisableDesc lists this code, so getCodeDesc returns the CA-certificate text from the
     * active table instead of the generic line. In a Chinese locale that text also asks the user
     * to check whether the connection is intercepted or the server certificate is invalid.
     */
    CURLE_SSL_CACERT(60),

    /* No supported encoding type/Unrecognized or bad encoding */
    CURLE_BAD_CONTENT_ENCODING(61),

    CURLE_LDAP_INVALID_URL(62),

    CURLE_FILESIZE_EXCEEDED(63),

    CURLE_USE_SSL_FAILED(64),

    /* Failed to rewind the data stream */
    CURLE_SEND_FAIL_REWIND(65),

    CURLE_SSL_ENGINE_INITFAILED(66),

    CURLE_LOGIN_DENIED(67),

    CURLE_TFTP_NOTFOUND(68),

    CURLE_TFTP_PERM(69),

    /* Disk full or allocation error on the server */
    CURLE_REMOTE_DISK_FULL(70),

    CURLE_TFTP_ILLEGAL(71),

    CURLE_TFTP_UNKNOWNID(72),

    CURLE_REMOTE_FILE_EXISTS(73),

    CURLE_TFTP_NOSUCHUSER(74),

    /* Charset conversion failed */
    CURLE_CONV_FAILED(75),

    /* Caller must register conversion callbacks */
    CURLE_CONV_REQD(76),

    /**
     * Unlike CURLE_SSL_CACERT (60), this certificate code is not listed in isNeedDisableDesc, so
     * only the generic line with 77 is shown for it.
     */
    CURLE_SSL_CACERT_BADFILE(77),

    CURLE_REMOTE_FILE_NOT_FOUND(78),

    /**
     * valueOf(79) returns this constant through values()[79], and getCodeDesc reports it
     * generically.
     */
    CURLE_SSH(79),

    /* 关闭SSL连接失败 */
    CURLE_SSL_SHUTDOWN_FAILED(80),

    /* socket is not ready for send/recv */
    CURLE_AGAIN(81),

    /* 加载CRL文件失败 */
    CURLE_SSL_CRL_BADFILE(82),

    /* SSL证书的颁发者检查失败 */
    CURLE_SSL_ISSUER_ERROR(83),

    /* FTP: the PRET command failed */
    CURLE_FTP_PRET_FAILED(84),

    /* RTSP: mismatch of CSeq numbers */
    CURLE_RTSP_CSEQ_ERROR(85),

    /* RTSP: mismatch of Session Identifiers */
    CURLE_RTSP_SESSION_ERROR(86),

    /* unable to parse FTP file list */
    CURLE_FTP_BAD_FILE_LIST(87),

    /* chunk callback reported error */
    CURLE_CHUNK_FAILED(88),

    /* 达到最大连接数 */
    CURLE_NO_CONNECTION_AVAILABLE(89),

    /* 公钥不匹配 */
    CURLE_SSL_PINNEDPUBKEYNOTMATCH(90),

    /* 服务器证书状态验证失败 */
    CURLE_SSL_INVALIDCERTSTATUS(91),

    /* stream error in the HTTP/2 framing layer */
    CURLE_HTTP2_STREAM(92),

    /**
     * This is the upper bound of valueOf's direct lookup. Its ordinal is 93, so codes 0 to 93 map
     * straight into values(). Its description is an empty string in both tables. getCodeDesc still
     * returns "Unknown error. Error Code:93)" in English, because isNeedDisableDesc does not list
     * it.
     */
    CURL_LAST(93),

    /**
     * Declared at ordinal 94 but with value -1, so valueOf cannot find it by index and checks for
     * -1 separately. valueOf(94) therefore throws instead of returning this constant. Its
     * ErrorDesc text also forms the prefix of every generic line.
     */
    CURLE_NONE(-1),

    // URL is empty
    CURLE_URL_EMPTY(1001),

    // invalid http type
    CURLE_INVALID_HTTP_TYPE(1002),

    // http connection fail
    CURLE_CONNECTION_FAIL(1003),

    // MDM注册成功
    CURLE_MDM_REGISTER_OK(2000),

    // MDM需要请求设备管理权限
    CURLE_MDM_REG_NEED_POLICY(2001),

    // 无有效设备授权，无法注册。
    CURLE_MDM_CHECK_LICENSE_FAIL(2002),

    // MDM注册拉取全局策略失败
    CURLE_MDM_REG_PULL_POLICY_FAIL(2003),

    // 服务端返回服务器的注册配置的数据错误。
    CURLE_MDM_REG_CHECK_DATA_ERROR(2004),

    // 获取设备id失败。
    CURLE_MDM_CFG_GET_MOBILEID_FAIL(2005),

    // uqid 值为空
    CURLE_MDM_CFG_UQID_NULL(2006),

    // 解析MDM注册配置失败
    CURLE_MDM_CFG_PARSE_CONFIG_FAIL(2007),

    // 获取MDM注册配置失败
    CURLE_MDM_GET_TOKEN_FAIL(2008),

    // 获取检查授权url失败。
    CURLE_MDM_GET_CHECKIN_URL_FAIL(2009),

    // 服务端下发的uqid和本地的不一致
    CURLE_MDM_UQIQ_NOT_EQUALS(2010),
    /**
     * This ends the constant list. Constants 0 through 93 must stay contiguous and in value order
     * for valueOf's index lookup. A constant with a value outside that range is found only if
     * valueOf's switch has a case for it. It shows its own text only if isNeedDisableDesc lists
     * it.
     */
    ;

    /**
     * Holds the code that intValue reports. It is kept apart from the ordinal because the two
     * differ from CURLE_NONE onward. For example, CURLE_URL_EMPTY has ordinal 95 but value 1001,
     * and CURLE_MDM_UQIQ_NOT_EQUALS has ordinal 108 but value 2010.
     */
    private int mValue;

    /**
     * Returns the numeric code, not the ordinal. getCodeDesc prints this number in its generic
     * message, so CURLE_NONE shows -1 there.
     */
    public final int intValue() {
        return mValue;
    }

    /**
     * Resolves a raw code in three steps: a direct index for 0 to 93, a check for -1, then a
     * switch over the codes 1001 to 1003 and 2000 to 2010. It never returns null. Any other value,
     * such as 94 or 1004, throws IllegalArgumentException.
     */
    public static CURLCode valueOf(int code) {
        // The bounds are ordinals. They equal the values 0 and 93 only while those constants stay
        // first and last in the contiguous block. For code 35 the test passes, and values()[35] is
        // CURLE_SSL_CONNECT_ERROR.
        if (code >= CURLE_OK.ordinal() && code <= CURL_LAST.ordinal()) {
            // values() builds a fresh array on every call, so each lookup allocates one.
            return CURLCode.values()[code];
        }
        // Handled apart from the index because CURLE_NONE's ordinal is 94, not -1.
        if (code == -1) {
            return CURLE_NONE;
        }
        // Codes outside 0 to 93 that are not -1 are matched one by one against the 1001 and 2000
        // blocks.
        switch (code) {
            case 1001:
                return CURLE_URL_EMPTY;
            case 1002:
                return CURLE_INVALID_HTTP_TYPE;
            case 1003:
                return CURLE_CONNECTION_FAIL;
            case 2000:
                return CURLE_MDM_REGISTER_OK;
            case 2001:
                return CURLE_MDM_REG_NEED_POLICY;
            case 2002:
                return CURLE_MDM_CHECK_LICENSE_FAIL;
            case 2003:
                return CURLE_MDM_REG_PULL_POLICY_FAIL;
            case 2004:
                return CURLE_MDM_REG_CHECK_DATA_ERROR;
            case 2005:
                return CURLE_MDM_CFG_GET_MOBILEID_FAIL;
            case 2006:
                return CURLE_MDM_CFG_UQID_NULL;
            case 2007:
                return CURLE_MDM_CFG_PARSE_CONFIG_FAIL;
            case 2008:
                return CURLE_MDM_GET_TOKEN_FAIL;
            case 2009:
                return CURLE_MDM_GET_CHECKIN_URL_FAIL;
            case 2010:
                return CURLE_MDM_UQIQ_NOT_EQUALS;
            // Reached for any code with no case, for example 94, 100 or 2011. For 2011 the
            // exception message reads "CURL code 2011 undefined!".
            default:
                throw new IllegalArgumentException(
                    String.format(Locale.getDefault(), "CURL code %d undefined!", code));
        }
    }

    /**
     * Delegates through valueOf, so an undefined code throws IllegalArgumentException here instead
     * of yielding an empty string. On this path the null check in the other overload never returns
     * early.
     */
    public static String getCodeDesc(int code) {
        return getCodeDesc(valueOf(code));
    }

    /**
     * Produces the text shown for a constant. It returns an empty string for null, and the generic
     * unknown-error line with the numeric code for constants isNeedDisableDesc does not list.
     * Otherwise it returns the matching ErrorDesc field, in the language chosen when ErrorDesc was
     * first initialized.
     */
    public static String getCodeDesc(CURLCode code) {
        // This check must come before isNeedDisableDesc, whose switch on a null enum would throw
        // NullPointerException.
        if (code == null) {
            return "";
        }
        // Most constants take this branch. For CURLE_SSL_CIPHER (59) in an English locale, the
        // format "%s. %s:%d)" receives "Unknown error", "Error Code" and 59, giving "Unknown
        // error. Error Code:59)".
        if (isNeedDisableDesc(code)) {
            // On most paths this is the first read of ErrorDesc. It triggers ErrorDesc's static
            // initializer, which picks the language once.
            return String.format(Locale.getDefault(), "%s. %s:%d)",
                ErrorDesc.CURLE_NONE, ErrorDesc.CURLE_CODE, code.intValue());
        }
        // Reached only after isNeedDisableDesc returned false, which happens for exactly 21
        // constants. Each case returns the ErrorDesc field of the same name.
        switch (code) {
            case CURLE_OK:                      return ErrorDesc.CURLE_OK;
            case CURLE_UNSUPPORTED_PROTOCOL:    return ErrorDesc.CURLE_UNSUPPORTED_PROTOCOL;
            case CURLE_FAILED_INIT:             return ErrorDesc.CURLE_FAILED_INIT;
            case CURLE_URL_MALFORMAT:           return ErrorDesc.CURLE_URL_MALFORMAT;
            case CURLE_NOT_BUILT_IN:            return ErrorDesc.CURLE_NOT_BUILT_IN;
            case CURLE_COULDNT_RESOLVE_PROXY:   return ErrorDesc.CURLE_COULDNT_RESOLVE_PROXY;
            case CURLE_COULDNT_RESOLVE_HOST:    return ErrorDesc.CURLE_COULDNT_RESOLVE_HOST;
            case CURLE_COULDNT_CONNECT:         return ErrorDesc.CURLE_COULDNT_CONNECT;
            case CURLE_WEIRD_SERVER_REPLY:      return ErrorDesc.CURLE_WEIRD_SERVER_REPLY;
            case CURLE_REMOTE_ACCESS_DENIED:    return ErrorDesc.CURLE_REMOTE_ACCESS_DENIED;
            case CURLE_FTP_ACCEPT_FAILED:       return ErrorDesc.CURLE_FTP_ACCEPT_FAILED;
            case CURLE_FTP_WEIRD_PASS_REPLY:    return ErrorDesc.CURLE_FTP_WEIRD_PASS_REPLY;
            case CURLE_FTP_ACCEPT_TIMEOUT:      return ErrorDesc.CURLE_FTP_ACCEPT_TIMEOUT;
            case CURLE_FTP_WEIRD_PASV_REPLY:    return ErrorDesc.CURLE_FTP_WEIRD_PASV_REPLY;
            case CURLE_FTP_WEIRD_227_FORMAT:    return ErrorDesc.CURLE_FTP_WEIRD_227_FORMAT;
            case CURLE_FTP_CANT_GET_HOST:       return ErrorDesc.CURLE_FTP_CANT_GET_HOST;
            case CURLE_HTTP2:                   return ErrorDesc.CURLE_HTTP2;
            case CURLE_FTP_COULDNT_SET_TYPE:    return ErrorDesc.CURLE_FTP_COULDNT_SET_TYPE;
            case CURLE_PARTIAL_FILE:            return ErrorDesc.CURLE_PARTIAL_FILE;
            case CURLE_FTP_COULDNT_RETR_FILE:   return ErrorDesc.CURLE_FTP_COULDNT_RETR_FILE;
            case CURLE_QUOTE_ERROR:             return ErrorDesc.CURLE_QUOTE_ERROR;
            case CURLE_HTTP_RETURNED_ERROR:     return ErrorDesc.CURLE_HTTP_RETURNED_ERROR;
            case CURLE_WRITE_ERROR:             return ErrorDesc.CURLE_WRITE_ERROR;
            case CURLE_UPLOAD_FAILED:           return ErrorDesc.CURLE_UPLOAD_FAILED;
            case CURLE_READ_ERROR:              return ErrorDesc.CURLE_READ_ERROR;
            case CURLE_OUT_OF_MEMORY:           return ErrorDesc.CURLE_OUT_OF_MEMORY;
            case CURLE_OPERATION_TIMEDOUT:      return ErrorDesc.CURLE_OPERATION_TIMEDOUT;
            case CURLE_FTP_PORT_FAILED:         return ErrorDesc.CURLE_FTP_PORT_FAILED;
            case CURLE_FTP_COULDNT_USE_REST:    return ErrorDesc.CURLE_FTP_COULDNT_USE_REST;
            case CURLE_RANGE_ERROR:             return ErrorDesc.CURLE_RANGE_ERROR;
            case CURLE_HTTP_POST_ERROR:         return ErrorDesc.CURLE_HTTP_POST_ERROR;
            case CURLE_SSL_CONNECT_ERROR:       return ErrorDesc.CURLE_SSL_CONNECT_ERROR;
            case CURLE_BAD_DOWNLOAD_RESUME:     return ErrorDesc.CURLE_BAD_DOWNLOAD_RESUME;
            case CURLE_FILE_COULDNT_READ_FILE:  return ErrorDesc.CURLE_FILE_COULDNT_READ_FILE;
            case CURLE_LDAP_CANNOT_BIND:        return ErrorDesc.CURLE_LDAP_CANNOT_BIND;
            case CURLE_LDAP_SEARCH_FAILED:      return ErrorDesc.CURLE_LDAP_SEARCH_FAILED;
            case CURLE_FUNCTION_NOT_FOUND:      return ErrorDesc.CURLE_FUNCTION_NOT_FOUND;
            case CURLE_ABORTED_BY_CALLBACK:     return ErrorDesc.CURLE_ABORTED_BY_CALLBACK;
            case CURLE_BAD_FUNCTION_ARGUMENT:   return ErrorDesc.CURLE_BAD_FUNCTION_ARGUMENT;
            case CURLE_INTERFACE_FAILED:        return ErrorDesc.CURLE_INTERFACE_FAILED;
            case CURLE_TOO_MANY_REDIRECTS:      return ErrorDesc.CURLE_TOO_MANY_REDIRECTS;
            case CURLE_UNKNOWN_OPTION:          return ErrorDesc.CURLE_UNKNOWN_OPTION;
            case CURLE_TELNET_OPTION_SYNTAX:    return ErrorDesc.CURLE_TELNET_OPTION_SYNTAX;
            case CURLE_PEER_FAILED_VERIFICATION:return ErrorDesc.CURLE_PEER_FAILED_VERIFICATION;
            case CURLE_GOT_NOTHING:             return ErrorDesc.CURLE_GOT_NOTHING;
            case CURLE_SSL_ENGINE_NOTFOUND:     return ErrorDesc.CURLE_SSL_ENGINE_NOTFOUND;
            case CURLE_SSL_ENGINE_SETFAILED:    return ErrorDesc.CURLE_SSL_ENGINE_SETFAILED;
            case CURLE_SEND_ERROR:              return ErrorDesc.CURLE_SEND_ERROR;
            case CURLE_RECV_ERROR:              return ErrorDesc.CURLE_RECV_ERROR;
            case CURLE_SSL_CERTPROBLEM:         return ErrorDesc.CURLE_SSL_CERTPROBLEM;
            case CURLE_SSL_CIPHER:              return ErrorDesc.CURLE_SSL_CIPHER;
            case CURLE_SSL_CACERT:              return ErrorDesc.CURLE_SSL_CACERT;
            case CURLE_BAD_CONTENT_ENCODING:    return ErrorDesc.CURLE_BAD_CONTENT_ENCODING;
            case CURLE_LDAP_INVALID_URL:        return ErrorDesc.CURLE_LDAP_INVALID_URL;
            case CURLE_FILESIZE_EXCEEDED:       return ErrorDesc.CURLE_FILESIZE_EXCEEDED;
            case CURLE_USE_SSL_FAILED:          return ErrorDesc.CURLE_USE_SSL_FAILED;
            case CURLE_SEND_FAIL_REWIND:        return ErrorDesc.CURLE_SEND_FAIL_REWIND;
            case CURLE_SSL_ENGINE_INITFAILED:   return ErrorDesc.CURLE_SSL_ENGINE_INITFAILED;
            case CURLE_LOGIN_DENIED:            return ErrorDesc.CURLE_LOGIN_DENIED;
            case CURLE_TFTP_NOTFOUND:           return ErrorDesc.CURLE_TFTP_NOTFOUND;
            case CURLE_TFTP_PERM:               return ErrorDesc.CURLE_TFTP_PERM;
            case CURLE_REMOTE_DISK_FULL:        return ErrorDesc.CURLE_REMOTE_DISK_FULL;
            case CURLE_TFTP_ILLEGAL:            return ErrorDesc.CURLE_TFTP_ILLEGAL;
            case CURLE_TFTP_UNKNOWNID:          return ErrorDesc.CURLE_TFTP_UNKNOWNID;
            case CURLE_REMOTE_FILE_EXISTS:      return ErrorDesc.CURLE_REMOTE_FILE_EXISTS;
            case CURLE_TFTP_NOSUCHUSER:         return ErrorDesc.CURLE_TFTP_NOSUCHUSER;
            case CURLE_CONV_FAILED:             return ErrorDesc.CURLE_CONV_FAILED;
            case CURLE_CONV_REQD:               return ErrorDesc.CURLE_CONV_REQD;
            case CURLE_SSL_CACERT_BADFILE:      return ErrorDesc.CURLE_SSL_CACERT_BADFILE;
            case CURLE_REMOTE_FILE_NOT_FOUND:   return ErrorDesc.CURLE_REMOTE_FILE_NOT_FOUND;
            case CURLE_SSH:                     return ErrorDesc.CURLE_SSH;
            case CURLE_SSL_SHUTDOWN_FAILED:     return ErrorDesc.CURLE_SSL_SHUTDOWN_FAILED;
            case CURLE_AGAIN:                   return ErrorDesc.CURLE_AGAIN;
            case CURLE_SSL_CRL_BADFILE:         return ErrorDesc.CURLE_SSL_CRL_BADFILE;
            case CURLE_SSL_ISSUER_ERROR:        return ErrorDesc.CURLE_SSL_ISSUER_ERROR;
            case CURLE_FTP_PRET_FAILED:         return ErrorDesc.CURLE_FTP_PRET_FAILED;
            case CURLE_RTSP_CSEQ_ERROR:         return ErrorDesc.CURLE_RTSP_CSEQ_ERROR;
            case CURLE_RTSP_SESSION_ERROR:      return ErrorDesc.CURLE_RTSP_SESSION_ERROR;
            case CURLE_FTP_BAD_FILE_LIST:       return ErrorDesc.CURLE_FTP_BAD_FILE_LIST;
            case CURLE_CHUNK_FAILED:            return ErrorDesc.CURLE_CHUNK_FAILED;
            case CURLE_NO_CONNECTION_AVAILABLE: return ErrorDesc.CURLE_NO_CONNECTION_AVAILABLE;
            case CURLE_SSL_PINNEDPUBKEYNOTMATCH:return ErrorDesc.CURLE_SSL_PINNEDPUBKEYNOTMATCH;
            case CURLE_SSL_INVALIDCERTSTATUS:   return ErrorDesc.CURLE_SSL_INVALIDCERTSTATUS;
            case CURLE_HTTP2_STREAM:            return ErrorDesc.CURLE_HTTP2_STREAM;

            // The OBSOLETE constants and CURL_LAST map to fields that both tables set to empty
            // strings.
            case CURLE_OBSOLETE20: return ErrorDesc.CURLE_OBSOLETE20;
            case CURLE_OBSOLETE24: return ErrorDesc.CURLE_OBSOLETE24;
            case CURLE_OBSOLETE29: return ErrorDesc.CURLE_OBSOLETE29;
            case CURLE_OBSOLETE32: return ErrorDesc.CURLE_OBSOLETE32;
            case CURLE_OBSOLETE40: return ErrorDesc.CURLE_OBSOLETE40;
            case CURLE_OBSOLETE44: return ErrorDesc.CURLE_OBSOLETE44;
            case CURLE_OBSOLETE46: return ErrorDesc.CURLE_OBSOLETE46;
            case CURLE_OBSOLETE50: return ErrorDesc.CURLE_OBSOLETE50;
            case CURLE_OBSOLETE57: return ErrorDesc.CURLE_OBSOLETE57;
            case CURL_LAST:        return ErrorDesc.CURL_LAST;

            // CURLE_NONE's field is also the text used as the prefix of the generic line.
            case CURLE_NONE:                return ErrorDesc.CURLE_NONE;
            case CURLE_URL_EMPTY:           return ErrorDesc.CURLE_URL_EMPTY;
            case CURLE_INVALID_HTTP_TYPE:   return ErrorDesc.CURLE_INVALID_HTTP_TYPE;
            case CURLE_CONNECTION_FAIL:     return ErrorDesc.CURLE_CONNECTION_FAIL;
            case CURLE_MDM_REGISTER_OK:     return ErrorDesc.CURLE_MDM_REGISTER_OK;
            case CURLE_MDM_REG_NEED_POLICY: return ErrorDesc.CURLE_MDM_REG_NEED_POLICY;
            case CURLE_MDM_CHECK_LICENSE_FAIL: return ErrorDesc.CURLE_MDM_CHECK_LICENSE_FAIL;
            case CURLE_MDM_REG_PULL_POLICY_FAIL: return ErrorDesc.CURLE_MDM_REG_PULL_POLICY_FAIL;
            case CURLE_MDM_REG_CHECK_DATA_ERROR: return ErrorDesc.CURLE_MDM_REG_CHECK_DATA_ERROR;
            case CURLE_MDM_CFG_GET_MOBILEID_FAIL: return ErrorDesc.CURLE_MDM_CFG_GET_MOBILEID_FAIL;
            case CURLE_MDM_CFG_UQID_NULL:       return ErrorDesc.CURLE_MDM_CFG_UQID_NULL;
            case CURLE_MDM_CFG_PARSE_CONFIG_FAIL: return ErrorDesc.CURLE_MDM_CFG_PARSE_CONFIG_FAIL;
            case CURLE_MDM_GET_TOKEN_FAIL:      return ErrorDesc.CURLE_MDM_GET_TOKEN_FAIL;
            case CURLE_MDM_GET_CHECKIN_URL_FAIL: return ErrorDesc.CURLE_MDM_GET_CHECKIN_URL_FAIL;
            case CURLE_MDM_UQIQ_NOT_EQUALS:     return ErrorDesc.CURLE_MDM_UQIQ_NOT_EQUALS;

            // Returns an empty string for any constant without a case above.
            default:
                return "";
        }
    }

    /**
     * 返回true代表只显示通用的未知错误描述和错误码，false代表显示详细的错误描述
     */
    private static boolean isNeedDisableDesc(CURLCode code) {
        // Returns false only for the listed constants: nine from the 0 to 93 block,
        // CURLE_CONNECTION_FAIL, and the eleven MDM codes. Every other constant falls to default
        // and gets the generic text, including CURLE_OK, CURLE_NONE, CURLE_URL_EMPTY and any
        // constant added to the enum.
        switch (code) {
            case CURLE_OPERATION_TIMEDOUT:
            case CURLE_COULDNT_RESOLVE_PROXY:
            case CURLE_COULDNT_RESOLVE_HOST:
            case CURLE_COULDNT_CONNECT:
            case CURLE_WEIRD_SERVER_REPLY:
            case CURLE_REMOTE_ACCESS_DENIED:
            case CURLE_SSL_CONNECT_ERROR:
            case CURLE_PEER_FAILED_VERIFICATION:
            case CURLE_SSL_CACERT:
            case CURLE_CONNECTION_FAIL:
            case CURLE_MDM_REGISTER_OK:
            case CURLE_MDM_REG_NEED_POLICY:
            case CURLE_MDM_CHECK_LICENSE_FAIL:
            case CURLE_MDM_REG_PULL_POLICY_FAIL:
            case CURLE_MDM_REG_CHECK_DATA_ERROR:
            case CURLE_MDM_CFG_GET_MOBILEID_FAIL:
            case CURLE_MDM_CFG_UQID_NULL:
            case CURLE_MDM_CFG_PARSE_CONFIG_FAIL:
            case CURLE_MDM_GET_TOKEN_FAIL:
            case CURLE_MDM_GET_CHECKIN_URL_FAIL:
            case CURLE_MDM_UQIQ_NOT_EQUALS:
                // These constants keep their specific message, for example "Timeout was reached"
                // for CURLE_OPERATION_TIMEDOUT in an English locale.
                return false;
            default:
                return true;
        }
    }

    /**
     * Stores the given code in mValue. The ordinal comes from declaration order and is unaffected
     * by this value.
     */
    CURLCode(int code) {
        mValue = code;
    }

    /**
     * Holds one message per constant plus the CURLE_CODE label. The fields start null and are
     * filled once by the static initializer below, which runs on the first access to any of them.
     * From then on they hold the text of one language for the life of the class.
     */
    private static class ErrorDesc {
        /**
         * Label printed after the generic prefix, such as "Error Code" or "错误码". It has no
         * matching enum constant.
         */
        private static String CURLE_CODE;
        private static String CURLE_OK;
        private static String CURLE_UNSUPPORTED_PROTOCOL;
        private static String CURLE_FAILED_INIT;
        private static String CURLE_URL_MALFORMAT;
        private static String CURLE_NOT_BUILT_IN;
        private static String CURLE_COULDNT_RESOLVE_PROXY;
        private static String CURLE_COULDNT_RESOLVE_HOST;
        private static String CURLE_COULDNT_CONNECT;
        private static String CURLE_WEIRD_SERVER_REPLY;
        private static String CURLE_REMOTE_ACCESS_DENIED;
        private static String CURLE_FTP_ACCEPT_FAILED;
        private static String CURLE_FTP_WEIRD_PASS_REPLY;
        private static String CURLE_FTP_ACCEPT_TIMEOUT;
        private static String CURLE_FTP_WEIRD_PASV_REPLY;
        private static String CURLE_FTP_WEIRD_227_FORMAT;
        private static String CURLE_FTP_CANT_GET_HOST;
        private static String CURLE_HTTP2;
        private static String CURLE_FTP_COULDNT_SET_TYPE;
        private static String CURLE_PARTIAL_FILE;
        private static String CURLE_FTP_COULDNT_RETR_FILE;
        private static String CURLE_OBSOLETE20;
        private static String CURLE_QUOTE_ERROR;
        private static String CURLE_HTTP_RETURNED_ERROR;
        private static String CURLE_WRITE_ERROR;
        private static String CURLE_OBSOLETE24;
        private static String CURLE_UPLOAD_FAILED;
        private static String CURLE_READ_ERROR;
        private static String CURLE_OUT_OF_MEMORY;
        private static String CURLE_OPERATION_TIMEDOUT;
        private static String CURLE_OBSOLETE29;
        private static String CURLE_FTP_PORT_FAILED;
        private static String CURLE_FTP_COULDNT_USE_REST;
        private static String CURLE_OBSOLETE32;
        private static String CURLE_RANGE_ERROR;
        private static String CURLE_HTTP_POST_ERROR;
        private static String CURLE_SSL_CONNECT_ERROR;
        private static String CURLE_BAD_DOWNLOAD_RESUME;
        private static String CURLE_FILE_COULDNT_READ_FILE;
        private static String CURLE_LDAP_CANNOT_BIND;
        private static String CURLE_LDAP_SEARCH_FAILED;
        private static String CURLE_OBSOLETE40;
        private static String CURLE_FUNCTION_NOT_FOUND;
        private static String CURLE_ABORTED_BY_CALLBACK;
        private static String CURLE_BAD_FUNCTION_ARGUMENT;
        private static String CURLE_OBSOLETE44;
        private static String CURLE_INTERFACE_FAILED;
        private static String CURLE_OBSOLETE46;
        private static String CURLE_TOO_MANY_REDIRECTS;
        private static String CURLE_UNKNOWN_OPTION;
        private static String CURLE_TELNET_OPTION_SYNTAX;
        private static String CURLE_OBSOLETE50;
        private static String CURLE_PEER_FAILED_VERIFICATION;
        private static String CURLE_GOT_NOTHING;
        private static String CURLE_SSL_ENGINE_NOTFOUND;
        private static String CURLE_SSL_ENGINE_SETFAILED;
        private static String CURLE_SSL_ENGINE_INITFAILED;
        private static String CURLE_SEND_ERROR;
        private static String CURLE_RECV_ERROR;
        private static String CURLE_OBSOLETE57;
        private static String CURLE_SSL_CERTPROBLEM;
        private static String CURLE_SSL_CIPHER;
        private static String CURLE_SSL_CACERT;
        private static String CURLE_SSL_CACERT_BADFILE;
        private static String CURLE_BAD_CONTENT_ENCODING;
        private static String CURLE_LDAP_INVALID_URL;
        private static String CURLE_FILESIZE_EXCEEDED;
        private static String CURLE_USE_SSL_FAILED;
        private static String CURLE_SSL_SHUTDOWN_FAILED;
        private static String CURLE_SSL_CRL_BADFILE;
        private static String CURLE_SSL_ISSUER_ERROR;
        private static String CURLE_SEND_FAIL_REWIND;
        private static String CURLE_LOGIN_DENIED;
        private static String CURLE_TFTP_NOTFOUND;
        private static String CURLE_TFTP_PERM;
        private static String CURLE_REMOTE_DISK_FULL;
        private static String CURLE_TFTP_ILLEGAL;
        private static String CURLE_TFTP_UNKNOWNID;
        private static String CURLE_REMOTE_FILE_EXISTS;
        private static String CURLE_TFTP_NOSUCHUSER;
        private static String CURLE_CONV_FAILED;
        private static String CURLE_CONV_REQD;
        private static String CURLE_REMOTE_FILE_NOT_FOUND;
        private static String CURLE_SSH;
        private static String CURLE_AGAIN;
        private static String CURLE_RTSP_CSEQ_ERROR;
        private static String CURLE_RTSP_SESSION_ERROR;
        private static String CURLE_FTP_BAD_FILE_LIST;
        private static String CURLE_CHUNK_FAILED;
        private static String CURLE_NO_CONNECTION_AVAILABLE;
        private static String CURLE_SSL_PINNEDPUBKEYNOTMATCH;
        private static String CURLE_SSL_INVALIDCERTSTATUS;
        private static String CURLE_HTTP2_STREAM;
        private static String CURLE_FTP_PRET_FAILED;
        private static String CURL_LAST;
        /**
         * Besides holding CURLE_NONE's own message, this field is used by getCodeDesc as the first
         * part of the generic line.
         */
        private static String CURLE_NONE;
        private static String CURLE_URL_EMPTY;	// URL is empty
        private static String CURLE_INVALID_HTTP_TYPE;	// invalid http type
        private static String CURLE_CONNECTION_FAIL;	// http connect fail


        private static String CURLE_MDM_REGISTER_OK;	// MDM注册成功
        private static String CURLE_MDM_REG_NEED_POLICY;	// MDM需要请求设备管理权限

        private static String CURLE_MDM_CHECK_LICENSE_FAIL;	// 无有效设备授权，无法注册。

        private static String CURLE_MDM_REG_PULL_POLICY_FAIL;	// MDM注册拉取全局策略失败

        private static String CURLE_MDM_REG_CHECK_DATA_ERROR;	// 服务端返回服务器的注册配置的数据错误。

        private static String CURLE_MDM_CFG_GET_MOBILEID_FAIL;	// 获取设备id失败

        private static String CURLE_MDM_CFG_UQID_NULL;	//uqid 值为空。

        private static String CURLE_MDM_CFG_PARSE_CONFIG_FAIL;	//解析MDM注册配置失败。

        private static String CURLE_MDM_GET_TOKEN_FAIL;	//获取MDM注册配置失败。

        private static String CURLE_MDM_GET_CHECKIN_URL_FAIL;	//获取检查授权url失败。

        private static String CURLE_MDM_UQIQ_NOT_EQUALS;	//服务端下发的uqid和本地的不一致

        static {
            // The default locale is read only here, during class initialization. Calling
            // Locale.setDefault afterwards does not change which language getCodeDesc returns.
            Locale locale = Locale.getDefault();
            // Any one of these tests selects Chinese. zh_TW passes on its language, en_CN on its
            // country, and plain zh matches Locale.CHINESE. A locale such as en_US or fr_FR fails
            // every test and falls through to English.
            if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)
                    || locale.getCountry().equals("CN")
                    || locale.getLanguage().equals("zh")
                    || locale.getISO3Country().equals("CHN")) {
                // CnValues.init writes ErrorDesc's fields while ErrorDesc is still being
                // initialized on this thread. The JVM lets the initializing thread access them, so
                // the read that triggered initialization sees the filled values.
                CnValues.init();
            } else {
                // Performs the same hand-off as the Chinese branch, but fills the fields from the
                // English table.
                EnValues.init();
            }
        }
    }

    /**
     * English message table. Its init must assign the same fields as CnValues.init. A field left
     * unassigned stays null, and getCodeDesc would then return null for that constant in this
     * locale.
     */
    private static class EnValues {
        public static void init() {
            // Together with CURLE_NONE below, this label forms the generic line "Unknown error.
            // Error Code:N)".
            ErrorDesc.CURLE_CODE = "Error Code";
            ErrorDesc.CURLE_OK = "No error";
            ErrorDesc.CURLE_UNSUPPORTED_PROTOCOL =	"Unsupported protocol";
            ErrorDesc.CURLE_FAILED_INIT =	"Failed initialization";
            ErrorDesc.CURLE_URL_MALFORMAT =	"URL using bad/illegal format or missing URL";
            ErrorDesc.CURLE_NOT_BUILT_IN =	"A requested feature, protocol or option was not found built-in in this libcurl due to a build-time decision.";
            // This message and the next four are among those isNeedDisableDesc lets through, so
            // users see them word for word, including the hints to check DNS settings or contact
            // an administrator.
            ErrorDesc.CURLE_COULDNT_RESOLVE_PROXY =	"Couldn't resolve proxy name. Please check DNS settings.";
            ErrorDesc.CURLE_COULDNT_RESOLVE_HOST =	"Couldn't resolve host name. Please check DNS settings.";
            ErrorDesc.CURLE_COULDNT_CONNECT =	"Couldn't connect to server";
            ErrorDesc.CURLE_WEIRD_SERVER_REPLY =	"Weird server reply. Please contact administrator.";
            ErrorDesc.CURLE_REMOTE_ACCESS_DENIED =	"Access denied to remote resource. Please contact administrator.";
            ErrorDesc.CURLE_FTP_ACCEPT_FAILED =		"FTP: The server failed to connect to data port";
            ErrorDesc.CURLE_FTP_ACCEPT_TIMEOUT =	"FTP: Accepting server connect has timed out";
            ErrorDesc.CURLE_FTP_PRET_FAILED =	"FTP: The server did not accept the PRET command.";
            ErrorDesc.CURLE_FTP_WEIRD_PASS_REPLY =	"FTP: unknown PASS reply";
            ErrorDesc.CURLE_FTP_WEIRD_PASV_REPLY =	"FTP: unknown PASV reply";
            ErrorDesc.CURLE_FTP_WEIRD_227_FORMAT =	"FTP: unknown 227 response format";
            ErrorDesc.CURLE_FTP_CANT_GET_HOST =		"FTP: can't figure out the host in the PASV response";
            ErrorDesc.CURLE_HTTP2 =		"Error in the HTTP2 framing layer";
            ErrorDesc.CURLE_FTP_COULDNT_SET_TYPE =	"FTP: couldn't set file type";
            ErrorDesc.CURLE_PARTIAL_FILE =			"Transferred a partial file";
            ErrorDesc.CURLE_FTP_COULDNT_RETR_FILE =	"FTP: couldn't retrieve (RETR failed) the specified file";
            ErrorDesc.CURLE_QUOTE_ERROR =			"Quote command returned error";
            ErrorDesc.CURLE_HTTP_RETURNED_ERROR =	"HTTP response code said error";
            ErrorDesc.CURLE_WRITE_ERROR =			"Failed writing received data to disk/application";
            ErrorDesc.CURLE_UPLOAD_FAILED =			"Upload failed (at start/before it took off)";
            ErrorDesc.CURLE_READ_ERROR =			"Failed to open/read local data from file/application";
            ErrorDesc.CURLE_OUT_OF_MEMORY =			"Out of memory";
            // Shown as-is for CURLE_OPERATION_TIMEDOUT, the first constant listed in
            // isNeedDisableDesc.
            ErrorDesc.CURLE_OPERATION_TIMEDOUT =	"Timeout was reached";
            ErrorDesc.CURLE_FTP_PORT_FAILED =		"FTP: command PORT failed";
            ErrorDesc.CURLE_FTP_COULDNT_USE_REST =	"FTP: command REST failed";
            ErrorDesc.CURLE_RANGE_ERROR =			"Requested range was not delivered by the server";
            ErrorDesc.CURLE_HTTP_POST_ERROR =		"Internal problem setting up the POST";
            // Shown with its specific text, unlike most SSL-related codes such as CURLE_SSL_CIPHER
            // or CURLE_SSL_CERTPROBLEM.
            ErrorDesc.CURLE_SSL_CONNECT_ERROR =		"SSL connect error";
            ErrorDesc.CURLE_BAD_DOWNLOAD_RESUME =	"Couldn't resume download";
            ErrorDesc.CURLE_FILE_COULDNT_READ_FILE =	"Couldn't read a file:// file";
            ErrorDesc.CURLE_LDAP_CANNOT_BIND =		"LDAP: cannot bind";
            ErrorDesc.CURLE_LDAP_SEARCH_FAILED =	"LDAP: search failed";
            ErrorDesc.CURLE_FUNCTION_NOT_FOUND =	"A required function in the library was not found";
            ErrorDesc.CURLE_ABORTED_BY_CALLBACK =	"Operation was aborted by an application callback";
            ErrorDesc.CURLE_BAD_FUNCTION_ARGUMENT =	"A libcurl function was given a bad argument";
            ErrorDesc.CURLE_INTERFACE_FAILED =		"Failed binding local connection end";
            ErrorDesc.CURLE_TOO_MANY_REDIRECTS =	"Number of redirects hit maximum amount";
            ErrorDesc.CURLE_UNKNOWN_OPTION =		"An unknown option was passed in to libcurl";
            ErrorDesc.CURLE_TELNET_OPTION_SYNTAX =	"Malformed telnet option";
            // One of the two certificate failures, with the CA certificate message below, that
            // users see with specific text instead of the generic line.
            ErrorDesc.CURLE_PEER_FAILED_VERIFICATION =	"SSL peer certificate or SSH remote key was not OK";
            ErrorDesc.CURLE_GOT_NOTHING =			"Server returned nothing (no headers, no data)";
            ErrorDesc.CURLE_SSL_ENGINE_NOTFOUND =	"SSL crypto engine not found";
            ErrorDesc.CURLE_SSL_ENGINE_SETFAILED =	"Can not set SSL crypto engine as default";
            ErrorDesc.CURLE_SSL_ENGINE_INITFAILED = "Failed to initialise SSL crypto engine";
            ErrorDesc.CURLE_SEND_ERROR =			"Failed sending data to the peer";
            ErrorDesc.CURLE_RECV_ERROR =			"Failure when receiving data from the peer";
            ErrorDesc.CURLE_SSL_CERTPROBLEM =		"Problem with the local SSL certificate";
            ErrorDesc.CURLE_SSL_CIPHER =			"Couldn't use specified SSL cipher";
            ErrorDesc.CURLE_SSL_CACERT =			"Peer certificate cannot be authenticated with given CA certificates";
            ErrorDesc.CURLE_SSL_CACERT_BADFILE =	"Problem with the SSL CA cert (path? access rights?)";
            ErrorDesc.CURLE_BAD_CONTENT_ENCODING =	"Unrecognized or bad HTTP Content or Transfer-Encoding";
            ErrorDesc.CURLE_LDAP_INVALID_URL =		"Invalid LDAP URL";
            ErrorDesc.CURLE_FILESIZE_EXCEEDED =		"Maximum file size exceeded";
            ErrorDesc.CURLE_USE_SSL_FAILED =		"Requested SSL level failed";
            ErrorDesc.CURLE_SSL_SHUTDOWN_FAILED =	"Failed to shut down the SSL connection";
            ErrorDesc.CURLE_SSL_CRL_BADFILE =		"Failed to load CRL file (path? access rights?, format?)";
            ErrorDesc.CURLE_SSL_ISSUER_ERROR =		"Issuer check against peer certificate failed";
            ErrorDesc.CURLE_SEND_FAIL_REWIND =		"Send failed since rewinding of the data stream failed";
            ErrorDesc.CURLE_LOGIN_DENIED =			"Login denied";
            ErrorDesc.CURLE_TFTP_NOTFOUND =			"TFTP: File Not Found";
            ErrorDesc.CURLE_TFTP_PERM =			"TFTP: Access Violation";
            ErrorDesc.CURLE_REMOTE_DISK_FULL =		"Disk full or allocation exceeded";
            ErrorDesc.CURLE_TFTP_ILLEGAL =			"TFTP: Illegal operation";
            ErrorDesc.CURLE_TFTP_UNKNOWNID =		"TFTP: Unknown transfer ID";
            ErrorDesc.CURLE_REMOTE_FILE_EXISTS =	"Remote file already exists";
            ErrorDesc.CURLE_TFTP_NOSUCHUSER =		"TFTP: No such user";
            ErrorDesc.CURLE_CONV_FAILED =			"Conversion failed";
            ErrorDesc.CURLE_CONV_REQD =				"Caller must register CURLOPT_CONV_ callback options";
            ErrorDesc.CURLE_REMOTE_FILE_NOT_FOUND = "Remote file not found";
            ErrorDesc.CURLE_SSH =					"Error in the SSH layer";
            ErrorDesc.CURLE_AGAIN =				"Socket not ready for send/recv";
            ErrorDesc.CURLE_RTSP_CSEQ_ERROR =		"RTSP CSeq mismatch or invalid CSeq";
            ErrorDesc.CURLE_RTSP_SESSION_ERROR =	"RTSP session error";
            ErrorDesc.CURLE_FTP_BAD_FILE_LIST =		"Unable to parse FTP file list";
            ErrorDesc.CURLE_CHUNK_FAILED =			"Chunk callback failed";
            ErrorDesc.CURLE_NO_CONNECTION_AVAILABLE =	"The max connection limit is reached";
            ErrorDesc.CURLE_SSL_PINNEDPUBKEYNOTMATCH =	"SSL public key does not match pinned public key";
            ErrorDesc.CURLE_SSL_INVALIDCERTSTATUS = "SSL server certificate status verification FAILED";
            ErrorDesc.CURLE_HTTP2_STREAM = "Stream error in the HTTP/2 framing layer";
            // The OBSOLETE fields and CURL_LAST hold empty strings. getCodeDesc still returns the
            // generic line for those constants, since isNeedDisableDesc does not list them.
            ErrorDesc.CURLE_OBSOLETE20 = "";		// NOT USED
            ErrorDesc.CURLE_OBSOLETE24 = "";
            ErrorDesc.CURLE_OBSOLETE29 = "";
            ErrorDesc.CURLE_OBSOLETE32 = "";
            ErrorDesc.CURLE_OBSOLETE40 = "";
            ErrorDesc.CURLE_OBSOLETE44 = "";
            ErrorDesc.CURLE_OBSOLETE46 = "";
            ErrorDesc.CURLE_OBSOLETE50 = "";
            ErrorDesc.CURLE_OBSOLETE57 = "";
            ErrorDesc.CURL_LAST = "";
            // In this locale this is also the prefix of every generic line.
            ErrorDesc.CURLE_NONE = "Unknown error";
            ErrorDesc.CURLE_URL_EMPTY = "Url is empty";	// URL is empty
            ErrorDesc.CURLE_INVALID_HTTP_TYPE = "Invalid http type";  //invalid http type
            // Of the codes 1001 to 1003, only CURLE_CONNECTION_FAIL is shown with this specific
            // text. CURLE_URL_EMPTY and CURLE_INVALID_HTTP_TYPE get the generic line.
            ErrorDesc.CURLE_CONNECTION_FAIL = "Connection fail";
            // This success message and the other MDM messages are all listed in isNeedDisableDesc,
            // so each is shown unchanged.
            ErrorDesc.CURLE_MDM_REGISTER_OK = "MDM register OK.";
            ErrorDesc.CURLE_MDM_REG_NEED_POLICY = "Request device manager permission.";
            ErrorDesc.CURLE_MDM_CHECK_LICENSE_FAIL = "Register mobile device to MDM server failed! There is no license available.";
            ErrorDesc.CURLE_MDM_REG_PULL_POLICY_FAIL = "Failed to pull global policy.";
            ErrorDesc.CURLE_MDM_REG_CHECK_DATA_ERROR = "Mdm configuration error. Please contact administrator.";
            ErrorDesc.CURLE_MDM_CFG_GET_MOBILEID_FAIL = "Failed to get device id. Please contact administrator.";
            ErrorDesc.CURLE_MDM_CFG_UQID_NULL = "UQID is empty. Please contact administrator.";
            ErrorDesc.CURLE_MDM_CFG_PARSE_CONFIG_FAIL = "Parse the configuration of mdm register fail. Please contact administrator.";
            ErrorDesc.CURLE_MDM_GET_TOKEN_FAIL = "Failed to Get configuration. Please try again.";
            ErrorDesc.CURLE_MDM_GET_CHECKIN_URL_FAIL = "Failed to get url for check in. Please contact administrator.";
            ErrorDesc.CURLE_MDM_UQIQ_NOT_EQUALS = "Uqid is not equals.";
        }
    }

    /**
     * Chinese message table. Its init must assign the same fields as EnValues.init, so that
     * switching locale changes only the language and never leaves a field null.
     */
    private static class CnValues {
        public static void init() {
            // Label for the Chinese generic line, which together with CURLE_NONE reads "未知错误.
            // 错误码:N)".
            ErrorDesc.CURLE_CODE = "错误码";
            ErrorDesc.CURLE_OK = "正确";
            ErrorDesc.CURLE_UNSUPPORTED_PROTOCOL =	"不支持的协议类型";
            ErrorDesc.CURLE_FAILED_INIT =	"初始化失败";
            ErrorDesc.CURLE_URL_MALFORMAT =	"URL格式错误或缺少URL";
            ErrorDesc.CURLE_NOT_BUILT_IN =	"当前请求的协议或参数未定义";
            ErrorDesc.CURLE_COULDNT_RESOLVE_PROXY =	"无法解析代理名称, 请检查DNS配置";
            ErrorDesc.CURLE_COULDNT_RESOLVE_HOST =	"无法解析主机名, 请检查DNS配置";
            ErrorDesc.CURLE_COULDNT_CONNECT =	"无法连接到服务器";
            ErrorDesc.CURLE_WEIRD_SERVER_REPLY =	"收到无法解析的回复数据, 请联系管理员";
            ErrorDesc.CURLE_REMOTE_ACCESS_DENIED =	"拒绝访问, 请联系管理员";
            ErrorDesc.CURLE_FTP_ACCEPT_FAILED =		"FTP: 连接服务器失败,无法连接到数据端口";
            ErrorDesc.CURLE_FTP_ACCEPT_TIMEOUT =	"FTP: 连接服务器超时";
            ErrorDesc.CURLE_FTP_PRET_FAILED =	"FTP: 服务器不接受PRET命令";
            ErrorDesc.CURLE_FTP_WEIRD_PASS_REPLY =	"FTP: 未知的PASS回复";
            ErrorDesc.CURLE_FTP_WEIRD_PASV_REPLY =	"FTP: 未知的PASV回复";
            ErrorDesc.CURLE_FTP_WEIRD_227_FORMAT =	"FTP: 未知的227响应格式";
            ErrorDesc.CURLE_FTP_CANT_GET_HOST =		"FTP: 无法在PASV响应中找到主机";
            ErrorDesc.CURLE_HTTP2 =		"HTTP2框架层出错";
            ErrorDesc.CURLE_FTP_COULDNT_SET_TYPE =	"FTP: 无法设置文件类型";
            ErrorDesc.CURLE_PARTIAL_FILE =			"部分文件被转移";
            ErrorDesc.CURLE_FTP_COULDNT_RETR_FILE =	"FTP: 无法检索指定的文件";
            ErrorDesc.CURLE_QUOTE_ERROR =			"Quote命令返回错误";
            ErrorDesc.CURLE_HTTP_RETURNED_ERROR =	"网络请求响应码错误";
            ErrorDesc.CURLE_WRITE_ERROR =			"写入文件失败, 请检查磁盘空间";
            ErrorDesc.CURLE_UPLOAD_FAILED =			"上传文件失败";
            ErrorDesc.CURLE_READ_ERROR =			"打开读取文件失败,请检查是否拥有读写权限";
            ErrorDesc.CURLE_OUT_OF_MEMORY =			"执行失败,内存可能不足";
            // Shown for timeouts. Unlike the English counterpart, it also asks the user to retry
            // later.
            ErrorDesc.CURLE_OPERATION_TIMEDOUT =	"网络连接超时, 请稍后重试";
            ErrorDesc.CURLE_FTP_PORT_FAILED =		"FTP: 执行PORT命令失败";
            ErrorDesc.CURLE_FTP_COULDNT_USE_REST =	"FTP: 执行REST命令失败";
            ErrorDesc.CURLE_RANGE_ERROR =			"服务器未提供请求的范围";
            ErrorDesc.CURLE_HTTP_POST_ERROR =		"设置POST请求时出现内部问题";
            ErrorDesc.CURLE_SSL_CONNECT_ERROR =		"SSL连接失败";
            ErrorDesc.CURLE_BAD_DOWNLOAD_RESUME =	"无法恢复下载, 请重试";
            ErrorDesc.CURLE_FILE_COULDNT_READ_FILE =	"无法读取到文件资源";
            ErrorDesc.CURLE_LDAP_CANNOT_BIND =		"LDAP: 无法绑定";
            ErrorDesc.CURLE_LDAP_SEARCH_FAILED =	"LDAP: 查找失败";
            ErrorDesc.CURLE_FUNCTION_NOT_FOUND =	"CURL库未找到该功能";
            ErrorDesc.CURLE_ABORTED_BY_CALLBACK =	"该操作被应用程序回调中止";
            ErrorDesc.CURLE_BAD_FUNCTION_ARGUMENT =	"无效的参数";
            ErrorDesc.CURLE_INTERFACE_FAILED =		"无法绑定本地连接端";
            ErrorDesc.CURLE_TOO_MANY_REDIRECTS =	"重定向次数达到最大值";
            ErrorDesc.CURLE_UNKNOWN_OPTION =		"给CURL库传递了未知选项";
            ErrorDesc.CURLE_TELNET_OPTION_SYNTAX =	"telnet选项的格式错误";
            // Shown for CURLE_PEER_FAILED_VERIFICATION. This text and the CA certificate message
            // for code 60 also ask the user to check whether the connection is intercepted or the
            // certificate is invalid.
            ErrorDesc.CURLE_PEER_FAILED_VERIFICATION =	"SSL证书或SSH远程密钥不正确, 请检查是否存在中间人攻击或证书是否有效";
            ErrorDesc.CURLE_GOT_NOTHING =			"服务器没有返回任何内容";
            ErrorDesc.CURLE_SSL_ENGINE_NOTFOUND =	"SSL加密引擎找不到";
            ErrorDesc.CURLE_SSL_ENGINE_SETFAILED =	"无法设置默认的将SSL加密引擎";
            ErrorDesc.CURLE_SSL_ENGINE_INITFAILED = "无法初始化SSL加密引擎";
            ErrorDesc.CURLE_SEND_ERROR =			"发送数据失败";
            ErrorDesc.CURLE_RECV_ERROR =			"接收数据失败";
            ErrorDesc.CURLE_SSL_CERTPROBLEM =		"本地SSL证书出现问题, 请联系管理员";
            ErrorDesc.CURLE_SSL_CIPHER =			"无法使用指定的SSL加密套件";
            ErrorDesc.CURLE_SSL_CACERT =			"SSL证书校验出错, 请检查是否存在中间人攻击或服务端证书是否有效";
            ErrorDesc.CURLE_SSL_CACERT_BADFILE =	"CA证书出现问题, 请检查是否存在中间人攻击或证书是否有效";
            ErrorDesc.CURLE_BAD_CONTENT_ENCODING =	"无法识别的错误或传输编码有误";
            ErrorDesc.CURLE_LDAP_INVALID_URL =		"无效的LDAP地址";
            ErrorDesc.CURLE_FILESIZE_EXCEEDED =		"超过文件大小";
            ErrorDesc.CURLE_USE_SSL_FAILED =		"请求SSL级别失败";
            ErrorDesc.CURLE_SSL_SHUTDOWN_FAILED =	"关闭SSL连接失败";
            ErrorDesc.CURLE_SSL_CRL_BADFILE =		"加载CRL文件失败, 请检查格式是否正确或路径是否正确或是否可以访问";
            ErrorDesc.CURLE_SSL_ISSUER_ERROR =		"SSL证书的颁发者检查失败";
            ErrorDesc.CURLE_SEND_FAIL_REWIND =		"发送数据失败";
            ErrorDesc.CURLE_LOGIN_DENIED =			"登录被拒绝";
            ErrorDesc.CURLE_TFTP_NOTFOUND =			"TFTP: 文件不存在";
            ErrorDesc.CURLE_TFTP_PERM =			"TFTP: 访问冲突";
            ErrorDesc.CURLE_REMOTE_DISK_FULL =		"远端磁盘已满或超出分配";
            ErrorDesc.CURLE_TFTP_ILLEGAL =			"TFTP: 非法操作";
            ErrorDesc.CURLE_TFTP_UNKNOWNID =		"TFTP: 未知的传输ID";
            ErrorDesc.CURLE_REMOTE_FILE_EXISTS =	"远端文件已存在";
            ErrorDesc.CURLE_TFTP_NOSUCHUSER =		"TFTP: 该用户不存在";
            ErrorDesc.CURLE_CONV_FAILED =			"转换失败";
            ErrorDesc.CURLE_CONV_REQD =				"调用者必须注册相关回调选项";
            ErrorDesc.CURLE_REMOTE_FILE_NOT_FOUND = "远端文件不存在";
            ErrorDesc.CURLE_SSH =					"SSH错误";
            ErrorDesc.CURLE_AGAIN =				"Socket还未准备发送或接收数据";
            ErrorDesc.CURLE_RTSP_CSEQ_ERROR =		"RTSP CSeq不匹配或无效CSeq";
            ErrorDesc.CURLE_RTSP_SESSION_ERROR =	"RTSP遇到session错误";
            ErrorDesc.CURLE_FTP_BAD_FILE_LIST =		"无法解析FTP文件列表";
            ErrorDesc.CURLE_CHUNK_FAILED =			"块回调失败";
            ErrorDesc.CURLE_NO_CONNECTION_AVAILABLE =	"达到最大连接限制";
            ErrorDesc.CURLE_SSL_PINNEDPUBKEYNOTMATCH =	"SSL公钥与固定公钥不匹配";
            ErrorDesc.CURLE_SSL_INVALIDCERTSTATUS = "SSL服务器证书状态验证失败";
            ErrorDesc.CURLE_HTTP2_STREAM = "HTTP2框架层中的流错误";
            ErrorDesc.CURLE_OBSOLETE20 = "";		// NOT USED
            ErrorDesc.CURLE_OBSOLETE24 = "";
            ErrorDesc.CURLE_OBSOLETE29 = "";
            ErrorDesc.CURLE_OBSOLETE32 = "";
            ErrorDesc.CURLE_OBSOLETE40 = "";
            ErrorDesc.CURLE_OBSOLETE44 = "";
            ErrorDesc.CURLE_OBSOLETE46 = "";
            ErrorDesc.CURLE_OBSOLETE50 = "";
            ErrorDesc.CURLE_OBSOLETE57 = "";
            ErrorDesc.CURL_LAST = "";
            // Chinese prefix of the generic line, and CURLE_NONE's own message.
            ErrorDesc.CURLE_NONE = "未知错误";
            ErrorDesc.CURLE_URL_EMPTY = "URL错误";	// URL is empty
            ErrorDesc.CURLE_INVALID_HTTP_TYPE = "无效的Http请求类型"; //invalid http type
            ErrorDesc.CURLE_CONNECTION_FAIL = "连接失败";
            ErrorDesc.CURLE_MDM_REGISTER_OK = "MDM注册成功";
            ErrorDesc.CURLE_MDM_REG_NEED_POLICY = "MDM需要请求设备管理权限";
            ErrorDesc.CURLE_MDM_CHECK_LICENSE_FAIL = "移动设备管理注册失败，超过了最大授权数。";
            ErrorDesc.CURLE_MDM_REG_PULL_POLICY_FAIL = "MDM注册拉取全局策略失败";
            ErrorDesc.CURLE_MDM_REG_CHECK_DATA_ERROR = "服务器返回的注册数据错误, 请联系管理员";
            ErrorDesc.CURLE_MDM_CFG_GET_MOBILEID_FAIL = "获取设备ID失败, 请检查是否允许获取设备ID";
            ErrorDesc.CURLE_MDM_CFG_UQID_NULL = "MDM注册ID为空, 请联系管理员";
            ErrorDesc.CURLE_MDM_CFG_PARSE_CONFIG_FAIL = "解析MDM注册配置失败, 请联系管理员";
            ErrorDesc.CURLE_MDM_GET_TOKEN_FAIL = "获取MDM配置失败, 请重试";
            ErrorDesc.CURLE_MDM_GET_CHECKIN_URL_FAIL = "获取检查授权地址失败, 请联系管理员";
            ErrorDesc.CURLE_MDM_UQIQ_NOT_EQUALS = "服务端下发的uqid和本地的不一致";
        }
    }
}
