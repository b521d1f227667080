package com.ue.oa.config;

/**
 * Feature switches of the app. Every field is public static and not final: PropertyUtil writes
 * them from the config properties ("Feature.NAME=value") and IActionPlugins.setFeatureValue from
 * the page, both by reflection.
 */
public class Feature {

	/* debug and test */
	public static boolean DEBUG = false;
	public static boolean TEST = false;
	public static boolean CRASH_HELPER_ALL = false;
	public static boolean BUGLY_ENABLE = false;
	public static boolean UMSHARE_ENABLE = false;

	/* start and shell */
	public static boolean FEATURE_WINDOW_FLAG_SECURE = false;
	public static boolean PERMISSION_USED_REQUEST = false;
	public static boolean ALERT_PERMISSION_DENIED = false;
	public static boolean START_LAND_PORT_SPLASH = false;
	public static boolean START_CLEAR_FILE = false;
	public static boolean SPLASH_IMAGE_JPG = false;
	public static boolean FEATURE_SPLASHSCREEN_HIDE = false;
	/** Delay in ms before the splash is removed after a page load. */
	public static long FEATURE_SPLASHSCREEN_HIDE_TIME = 3000;
	public static boolean FEATURE_PACKAGE_NAME_DIR = false;
	public static boolean FEATURE_AUTO_OPEN_APP = false;
	public static boolean FEATURE_HIDE_KEYBOARD = false;
	public static boolean FEATURE_HIDE_STATUS_BAR = false;
	public static boolean FEATURE_WEBVIEW_NOT_CLEARCACHE = false;
	public static boolean FEATURE_LONGCLICK = false;
	public static boolean FEATURE_X5_WEBVIEW = false;
	public static boolean X5_LOAD = false;
	public static boolean FEATURE_WIFI_LISTENER = false;
	public static boolean FEATURE_DATE_DELETE_FILE = false;
	public static boolean FEATURE_TODAYSTEPCOUNTER = false;
	public static boolean FEATURE_IFLYTEK_SPEECH = false;
	public static boolean FEATURE_OFFLINE_DATABASE_MODE = false;
	public static boolean FEATURE_OFFLINE_DATABASE_MODE_TEST = false;
	public static boolean FEATURE_COPY_ASSERTS_FONTS_TO_SD = false;
	public static boolean FEATURE_COPY_ASSERTS_FONTS_TO_PRIVATE_PATH = false;
	public static boolean FEATURE_INSTALLSLIENT_APP = false;

	/* stop timing: 1 restarts on return, 2 finishes all once the duration (seconds) is passed */
	public static boolean FEATURE_STOP_TIMING = false;
	public static int FEATURE_STOP_ACTION = 1;
	public static long FEATURE_STOP_DURATION = 300;

	/* update */
	public static boolean FEATURE_CHECK_UPDATE_ASYNC = false;
	/** Base URL ending with "/", empty for the old update check. */
	public static String FEATURE_CHECK_UPDATE_NEW_URL = "";

	/* first page and logins */
	public static String FEATURE_LOGIN_URL = "";
	public static String APPROVE_URL = "";
	public static boolean FEATURE_VPN_PD_LOGIN = false;
	public static boolean EEDS_DSQ_LOGIN = false;
	public static boolean FEATURE_STHJB_LOGIN = false;
	public static boolean FEATURE_SSO_LOGIN = false;
	public static boolean FEATURE_ITS_LOGIN = false;
	public static boolean XDJA_CREDENTIAL = false;

	/* VPN */
	public static boolean FEATURE_VPN = false;
	public static boolean FEATURE_VPN_CONSTANTS = false;
	public static boolean FEATURE_VPN_SHOW_SETTING = false;
	public static boolean FEATURE_VPN_SETTING_SHOW = false;
	public static boolean FEATURE_VPN_SETTING_REMEMBER = false;
	public static boolean FEATURE_VPN_INPUT_CHECK = false;
	public static boolean FEATURE_VPN_TIMER_RECONNECT = false;
	/** Seconds between two reachability probes, also the first delay. */
	public static long FEATURE_VPN_TIMER_RECONNECT_TIME = 10;

	/* push */
	public static boolean WEBSOCKET_PUSH_ENABLE = false;
	/** URL prefix of the push socket; the user id and "?token=" follow. */
	public static String WEBSOCKET_PUSH_ADDRESS = "";
	public static boolean FACTORY_PUSH_HW = false;
	public static boolean FEATURE_HMS_PUSH_BADGE_CLEAR = false;

	/* HTTP */
	public static boolean FEATURE_HTTPS = false;
	public static boolean FEATURE_HTTP_TIMEOUT_LONG = false;
	public static boolean FEATURE_HTTP_TIMEOUT_LONG_50 = false;
	public static boolean FEATURE_BREAKPOINT_CONTINUATION = false;

	/* office app */
	public static int FEATURE_IAPP_FONT_SZIE = 16;
	public static float FEATURE_IAPP_TEXT_LINE_SPACING = 1.0f;
	public static boolean FEATURE_NOTE_HIDE = false;

	/* Dianju signing */
	public static boolean FEATURE_SDK_DIANJU = true;
	public static String DIANJU_KEY = "";
	public static boolean FEATURE_DIANJU_NOT_EBEN_CANEDIT = true;
	public static boolean FEATURE_MODE_BUTTON = false;
	public static boolean FEATURE_DEFAULT_WRITE_MODE = true;
	public static boolean DIANJU_EXIT_REMINDING = true;
	public static boolean DIANJU_SEND_SHOW_MESSAGE = false;
	public static boolean DIANJU_ADDPAGE = false;
	public static boolean DIANJU_BOTTOM_SEND_SAVE = false;
}
