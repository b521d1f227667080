/*
 * Groups static boolean switches in one place so other code can test a single flag. Every switch
 * here starts false, and nothing in this class changes them.
 */
package com.ue.box.config;

/**
 * The fields are public, static and not final, so any code may assign them at run time. A reader
 * sees whatever value was last written, not necessarily the false set here.
 */
public class Project {

	public static boolean PROJECT_SH_QHJYS = false;

	public static boolean PROJECT_CELAP = false;
	
	public static boolean PROJECT_CELAP_TEACHER = false;
	
	public static boolean PROJECT_SHENZHEN_DX = false;
	
	public static boolean PROJECT_ZHEJ_DX = false;
	
	public static boolean PROJECT_BEIJING_ZY_DX = false;
	
	public static boolean PROJECT_SH_GBYP = false;
	
	public static boolean PROJECT_SH_SGH = false;
	public static boolean PROJECT_GJ_TJJ = false;
	public static boolean PROJECT_HEBEI_TJJ = false;
	
	public static boolean PROJECT_GJ_TYZJ = false;
	
	public static boolean PROJECT_SD_SZF = false;
	
	public static boolean PROJECT_SD_SWBGT = false;
	
	public static boolean PROJECT_SD_PRIVATE = false;
	
	public static boolean PROJECT_SH_BAOSHAN = false;

	public static boolean PROJECT_DOUMEN_ZSJ = false;

	public static boolean PROJECT_HUAIAN_SZF = false;
	
	 /**
	 * 集团APP通用版本
	 */
	public static boolean PROJECT_IAPP_COMMON = false;

	public static boolean PROJECT_CQ_CZJ = false;

	public static boolean HEILONGJIANG_RAMQ = false;

	public static boolean PROJECT_NEIMENG_PARTY_SM = false;
	
	public static boolean PROJECT_TONGLIAO_SZF = false;
	
}
