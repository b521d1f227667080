package com.ue.box.connection.common;

/**
 * Values here are public, static and mutable. VPNUtil.initVPNConfig overwrites several of them
 * from the stored VPN settings, so these initializers hold only until that runs.
 */
public class VPNConstants {
    /**
     * VPN等待计时广播
     */
    public static String VPN_ACTION_WAIT_TIMER = "cn.dreamit.oa.action.vpn.wait";

    /**
     * VPN证书相对路径
     */
    public static String VPN_CERT_RELATIVE_PATH   = "data/cert.pfx";
    /**
     * For the TOPSEC vendor, initVPNConfig puts a fixed "/mnt/sdcard/" in front of this. The .pfx
     * path above is appended to FileHelper.getSDPath() instead.
     */
    public static String VPN_CERT_RELATIVE_PATH_TOPSEC = "data/oatest.p12";

    /** VPN厂商 */
    public static String VPN_VENDOR = "GARSADEX";

    /**
     * initVPNConfig fills this from the stored settings only when Feature.FEATURE_VPN_CONSTANTS is
     * on. Otherwise the garsadex Constants class gets the value and this one keeps its default. The
     * same holds for the auth type, user, password and PIN below.
     */
    public static boolean VPN_ENABLE = false;

    public static int VPN_AUTH_TYPE = ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD; // 密码

    public static String VPN_HOST = "";

    public static String VPN_HOST_2 = "";

    public static int VPN_PORT = 443;

    public static String VPN_PIN = "";

    public static String VPN_USER = "";

    public static String VPN_PASSWORD = "";

    public static String VPN_SPID = "";

    public static String VPN_CERT_PASSWORD = "";
    /**
     * initVPNConfig always overwrites this. It comes from the saved entity when
     * FEATURE_AUTO_VPN_CERT_PATH is on, and is otherwise built from the relative certificate paths
     * above.
     */
    public static String VPN_CERT_PATH     = "";

    public static String VPN_HOST_APN      = "";
    public static String CTPASS_APP_ID = "YOUR_CTPASS_APP_ID"; // 中国电信应用编号
    public static String CTPASS_APP_KEY = "YOUR_CTPASS_APP_KEY"; // 中国电信应用秘钥
    public static String CISS_APP_ID = "YOUR_CISS_APP_ID"; // 中国电信ciss应用编号

    public static int VPN_AUTH_INDEX = ConnectionDefinition.VPN_AUTH_TYPE_PASSWORD;

    /**
     * Only the exact value "APN" makes VPNUtil.getHost return VPN_HOST_APN instead of the garsadex
     * host.
     */
    public static String VPN_MODE          = "VPN";

    public static String ACTION_VPN_STATES = "vpn_states";

    /** 密码+证书认证VPN */
    public static boolean FEATURE_VPN_PASSWORD_CERTIFICATE = false;

    /** 证书相关配置 */
    public static boolean FEATURE_VPN_CERTIFICATE = false;

    /** 中国电信CTPass VPN */
    public static boolean FEATURE_VPN_SIM_CTPASS         = false;
    /** 兼容中国电信CTPass VPN和CISS VPN */
    public static boolean FEATURE_VPN_SIM                = false;
    /** 中国联通VPN新版 */
    public static boolean FEATURE_VPN_SIM_CHINA_UNICOM   = false;

    /** 中移创新U */
    public static boolean FEATURE_VPN_SIM_U       = false;

    /** 中国移动VPN */
    public static boolean FEATURE_VPN_SIM_CHINAMOBILE   = false;

    /** VPN连接时提供等待界面 */
    public static boolean FEATURE_VPN_CONNECT_WAIT = false;

    /** 进入正式VPN地址自动建立VPN连接 */
    public static boolean FEATURE_VPN_AUTO_CONNECT = false;

    /** VPN开关 **/
    public static boolean VPN_SWITCH = true;

    /** 是否启用VPN开关功能配置, true:启用 */
    public static boolean VPN_SWITCH_SETTING_ENABLE = false;

    /** 离线模式 **/
    public static boolean FEATURE_VPN_OFFLINE = false;

    /** 启动首页 **/
    public static boolean FEATURE_VPN_START_HOME_PAGE = false;

    /** 仅在配置变更时重新登录VPN，默认false */
    public static boolean FEATURE_VPN_RELOGIN_ONLY_ON_CHANGED = false;

    /** VPN在启动登录界面的时候 */
    public static boolean FEATURE_VPN_GARSADEX_IN_LOGINACTIVITY = false;

    /** 使用VPN配置中的证书路径 */
    public static boolean FEATURE_AUTO_VPN_CERT_PATH = false;

    /** 是否提供天融信网络访问设置 */
    public static boolean FEATURE_TOPSEC_SSLVPN_NETACCESS = false;

    /** VPN设置的时候，电信CTPass是否显示记住密码 */
    public static boolean FEATURE_CTPASS_REMEMBER_PASSWORD = false;

    /** 是否提供vpn认证接口变更的设置项 */
    public static boolean FEATURE_VPN_SETTING = false;

    /** 是否提供中移Otcs VPN修改密码功能 */
    public static boolean FEATURE_VPN_CHANGE_PASSWORD = false;

    /** 是否提供中移Otcs VPN新版功能 */
    public static boolean FEATURE_VPN_SIM_CHINAMOBILE_NEW = false;

    /** 电信VPN不使用PIN码 */
    public static boolean FEATURE_CTPASS_NO_PIN   = false;

    /** 电信VPN默认PIN码 */
    public static String FEATURE_CTPASS_PIN = "111222";

    /** 电信ctpass认证方式下，是否提供使用蓝牙连接的方式 */
    public static boolean FEATURE_CTPASS_CONNECT_BLUETOOTH = false;
}
