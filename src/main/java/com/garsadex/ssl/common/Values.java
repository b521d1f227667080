package com.garsadex.ssl.common;

/**
 * Texts shown to the user by the SDK, in the language chosen through initStringsLanguage
 * ("zh_CN" Chinese, anything else English). Chinese until chosen otherwise.
 */
public class Values {

    public static void initStringsLanguage(String language) {
        if ("zh_CN".equals(language)) {
            strings.AUTH_CERTIFICATE_VALUE_EMPTY = "证书路径或证书密码为空";
            strings.AUTH_NO_SUPPORT_AUTH_TYPE = "不支持的认证类型";
            strings.AUTH_PASSWORD_VALUE_EMPTY = "用户名或密码为空";
            strings.AUTH_RADIUS_CODE_VALUE_EMPTY = "挑战认证码为空";
            strings.AUTH_SESSION_VALUE_EMPTY = "会话信息为空";
            strings.AUTH_SMS_CODE_VALUE_EMPTY = "短信验证码为空";
            strings.AUTH_TICKET_FAILED = "免密认证失败";
            strings.AUTH_TOKEN_VALUE_EMPTY = "令牌码为空";
            strings.CHANGE_PASSWORD_ILLEGAL = "VPN未在线，不能修改密码";
            strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "新密码不能与旧密码相同";
            strings.CHANGE_PASSWORD_VALUE_EMPTY = "旧密码或新密码为空";
            strings.FORCE_CHANGE_PASSWORD_ERROR = "密码不符合安全策略，请修改密码";
            strings.RAND_CODE_IS_NOT_SET = "图形校验码未填写";
            strings.VPN_AUTH_CANCEL = "VPN认证已取消";
            strings.VPN_DNS_PARSE_FAIL = "VPN地址解析失败，请检查VPN地址";
            strings.VPN_HOST_SHOULD_NOT_BE_EMPTY = "VPN地址不能为空";
            strings.VPN_INFOS_HAVE_ERROR = "VPN登录信息有误";
            strings.VPN_INIT_FAIL = "VPN初始化失败";
        } else {
            strings.AUTH_CERTIFICATE_VALUE_EMPTY = "Certificate path or password is empty";
            strings.AUTH_NO_SUPPORT_AUTH_TYPE = "Authentication type not supported";
            strings.AUTH_PASSWORD_VALUE_EMPTY = "User name or password is empty";
            strings.AUTH_RADIUS_CODE_VALUE_EMPTY = "Challenge code is empty";
            strings.AUTH_SESSION_VALUE_EMPTY = "Session is empty";
            strings.AUTH_SMS_CODE_VALUE_EMPTY = "SMS code is empty";
            strings.AUTH_TICKET_FAILED = "Ticket authentication failed";
            strings.AUTH_TOKEN_VALUE_EMPTY = "Token code is empty";
            strings.CHANGE_PASSWORD_ILLEGAL = "VPN is offline, the password cannot be changed";
            strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "The new password must differ from the old one";
            strings.CHANGE_PASSWORD_VALUE_EMPTY = "Old or new password is empty";
            strings.FORCE_CHANGE_PASSWORD_ERROR = "The password does not meet the policy, please change it";
            strings.RAND_CODE_IS_NOT_SET = "The graphic code is not set";
            strings.VPN_AUTH_CANCEL = "VPN authentication cancelled";
            strings.VPN_DNS_PARSE_FAIL = "VPN address could not be resolved, please check it";
            strings.VPN_HOST_SHOULD_NOT_BE_EMPTY = "VPN address should not be empty";
            strings.VPN_INFOS_HAVE_ERROR = "VPN login information is wrong";
            strings.VPN_INIT_FAIL = "VPN init failed";
        }
    }

    public static class strings {
        static {
            initStringsLanguage("zh_CN");
        }

        public static String AUTH_CERTIFICATE_VALUE_EMPTY;
        public static String AUTH_NO_SUPPORT_AUTH_TYPE;
        public static String AUTH_PASSWORD_VALUE_EMPTY;
        public static String AUTH_RADIUS_CODE_VALUE_EMPTY;
        public static String AUTH_SESSION_VALUE_EMPTY;
        public static String AUTH_SMS_CODE_VALUE_EMPTY;
        public static String AUTH_TICKET_FAILED;
        public static String AUTH_TOKEN_VALUE_EMPTY;
        public static String CHANGE_PASSWORD_ILLEGAL;
        public static String CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
        public static String CHANGE_PASSWORD_VALUE_EMPTY;
        public static String FORCE_CHANGE_PASSWORD_ERROR;
        public static String RAND_CODE_IS_NOT_SET;
        public static String VPN_AUTH_CANCEL;
        public static String VPN_DNS_PARSE_FAIL;
        public static String VPN_HOST_SHOULD_NOT_BE_EMPTY;
        public static String VPN_INFOS_HAVE_ERROR;
        public static String VPN_INIT_FAIL;
    }
}
