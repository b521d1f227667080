package com.ue.box.config;

/**
 * @Description: 按键配置参数
 */
public class Config {


	/**
	 * 开启页面延时时间
	 * 
	 * -1 为 不延迟
	 */
	public static int SPLASH_SCREEN_DELAY = -1;


	/**
	 * IP过虑配置
	 */
	public static String FILTER_CONNECTED_IP = "";

	/**
	 * Path fragment beginning with '#'. Like every field here it is a non-final static, so other
	 * code can overwrite it at runtime.
	 */
	public static String INDEX_PARAMETER = "#/autologinvpn/";

	/**
	 * 提醒关闭VPN INTENT
	 */
	public static String INTENT_ACTION_FINISH = "com.ue.box.finshActivity";

	/**
	 * 登录界面数据刷新时间 60秒
	 */
	public static long TIME_DATA_REFRESH = 60000;
	/**
	 * 检测VPN服务是否运作时间 10秒
	 */
	public static long TIME_DATA_REFRESH_SERVER = 10000;

	/**
	 * 首页数据刷新时间 60秒
	 */
	public static long TIME_DATA_REFRESH_INDEX = 60000;

	/**
	 * power manager server address
	 */
	public static String POWER_MANAGER_DATA_URL = "";
	/**
	 * 第一次启动密码
	 */
	public static String ZIP_PASSWORD = "";
	/**
	 * 数据库名称
	 */
	public static String DATABASE_NAME = "database.db";

	/**
	 * 运营商IP地址查询
	 */
	public static String CHECK_IP = "";

	/**
	 * 友盟KEY
	 */
	public static String SHARE_UM_KEY = "";
	/**
	 * 微信
	 */
	public static String SHARE_WX_S1 = "";
	/**
	 * 微信
	 */
	public static String SHARE_WX_S2 = "";

	// 项协达
	public static String XDJA_APP_ID = "";
	/**
	 * These four values are empty by default and are declared together with XDJA_APP_ID.
	 */
	public static String XDJA_ORG_ID = "";
	public static String XDJA_NETWORK_AREA_CODE = "";
	public static String XDJA_APP_CREDENTIAL = "";
	public static String XDJA_USER_CREDENTIAL = "";
	/** The local login service that takes the XDJA credentials (a setting; the config may point it elsewhere). */
	public static String XDJA_BUS_LOGIN_URL = "http://127.0.0.1:15921/DreamWeb/ctrl/policeAPI/busLogin";

}
