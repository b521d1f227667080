package com.ue.box.connection.garsadex;

/**
 * These are plain mutable statics, so a value written anywhere is seen by every reader, with no
 * synchronisation.
 */
public class Constants {
	public static final String VPN_KEY_VPN = "VPN";
	public static final String VPN_KEY_ENABLE = "VPN_IS_USED";
	public static final String VPN_KEY_SAVE_SETTING = "VPN_IS_AUTO";
	public static final String VPN_KEY_PIN = "VPN_PIN";
	public static final String VPN_KEY_USER = "VPN_USER_NAME";
	public static final String VPN_KEY_PASSWORD = "VPN_PASSWORD";
	public static final String VPN_KEY_TYPE = "VPN_TYPE";
	public static boolean VPN_ENABLE = false;
	/**
	 * Selects the branch in GarsadexVPNAuth.doVpnLogin: 0 is certificate, 1 is user name and
	 * password, 2 is SMS code, and 3 is passed straight to the SDK.
	 */
	public static int VPN_AUTH_TYPE = 1;
	public static String VPN_HOST = "";
	public static int VPN_PORT = 443;
	public static String VPN_PIN = "";
	public static String VPN_USER = "";
	public static String VPN_PASSWORD = "";
	/**
	 * Filled with the device ICCID by GarsadexVPNAuth.initSim.
	 */
	public static String VPN_SPID = "";
	public static String VPN_CERT_PATH = "";
	public static String VPN_CERT_PASSWORD = "";
	public static String VPN_VENDOR = "GARSADEX";
	public static boolean FEATURE_VPN_SIM = false;
	public static boolean FEATURE_VPN_CONNECT_WAIT = false;
	public static boolean FEATURE_AUTO_LOGIN_SETTING = false;
	public static boolean VPN_SWITCH = false;

	public static String KOAL_CERT_URL = "";
	public static String KOAL_SKS_URL = "";

	public static String TNA_SERVER_URL = "";
	public static String TNA_CA_URL = "";
	public static String TNA_CLOUD_SIGN_URL = "";
	
}
