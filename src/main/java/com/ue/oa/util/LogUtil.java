/*
 * Writes timestamped log entries between separator lines to files under the application work
 * directory, and prints them to the console as well. Every public method builds its text and
 * passes it to the private print, which does nothing unless Feature.DEBUG is set. Before each
 * append, print checks the target file and empties it once it is over the size limit. printLog
 * writes each entry twice: once in full to the main log, and once to a second file, shortened when
 * truncate is true.
 */
package com.ue.oa.util;

import com.ue.asf.util.FileHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.oa.config.Feature;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	public static final String LOG_SEPARATOR = "============================";
	
	/**
	 * 最大日志文件大小10M(以字节为单位)
	 */
	public static final long MAX_LOG_FILE_SIZE = 10 * 1024 * 1024L;
	
	/**
	 * 日志大小(字符个数)
	 */
	public static final int TRUNCATE_SIZE = 500;
	
	//缺省日志文件名称
	public static final String LOG_FILE = "box_log.log";
	
	//崩溃日志文件名称
	public static final String LOG_FILE_CRASH = "box_log_crash.log";
	
	//截取的日志文件名称
	public static final String LOG_FILE_TRUNCATED = "box_log_truncated.log";
	
	//VPN日志
	public static final String LOG_FILE_VPN = "box_log_vpn.log";
	
	//电量日志
	public static final String LOG_FILE_POWER = "box_log_power.log";
	
	//推送日志
	public static final String LOG_FILE_PUSHMESSAGE = "box_log_pushmessage.log";
	
	//CEBX日志
	public static final String LOG_FILE_CEBX = "oa_log_cebx.log";
	
	//邮件日志
	public static final String LOG_FILE_MAIL = "box_log_mail.log";
	
	//XForm日志
	public static final String LOG_FILE_XFORM = "box_log_xform.log";
	
	//XForm日志内容
	public static final String LOG_FILE_XFORM_CONTENT = "box_log_xform_content.log";
	
	
	/**
	 * 打印段日志信息
	 * @param strLogFileName
	 * @param printInfo
	 * @param isSystemOut
	 */
	private static void print(String strLogFileName, String printInfo, boolean isSystemOut) {
		// The public methods all route through here, so with DEBUG off nothing is printed or
		// appended.
		if (!Feature.DEBUG) {
			return;
		}
		
		// mkdir creates only the last directory level, so the parent of the work directory must
		// already exist.
		File file = new File(ASFApplicationN.getWorkDir());
		if (!file.exists()) {
			file.mkdir();
		}
		
		String strTime = formatter.format(new Date());
		String printInfoAppend = LOG_SEPARATOR + "[Begin Log]\n";
		printInfoAppend += strTime + "\n";
		printInfoAppend += printInfo + "\n";
		printInfoAppend += LOG_SEPARATOR + "[End Log]\n";
		
		if(isSystemOut) {
			System.out.println(printInfoAppend);
		}
		
		//检查日志大小
		ensureLogFileSize(strLogFileName);
		// This append comes after the size check, so when an oversized file has just been emptied,
		// this entry becomes its first content.
		FileHelperEx.appendFile(strLogFileName, printInfoAppend + "\n");
	}
	
	
	/**
	 * 打印段日志信息
	 * @param strLogFileName
	 * @param printInfo
	 */
	public static void print(String strLogFileName, String printInfo) {
		// The two-argument form always echoes the entry to the console.
		print(strLogFileName, printInfo, true);
	}
	
	
	
	/**
	 * 检查日志大小
	 * @param strFileName
	 */
	private static void ensureLogFileSize(String strFileName) {
		File file = new File(strFileName);
		if (file.exists() && file.isFile()) {
			long lFileSize = file.length();
			// The comparison is strictly greater, so a file of exactly 10485760 bytes is kept.
			// Above that the whole file is emptied, not trimmed.
			if (lFileSize > MAX_LOG_FILE_SIZE) {
				//Log文件清空
				FileHelper.setFileContent(file, "");
			}
		}
	}
	
	
	
	/**
	 * 将content存至日志文件，文件名称：box_log.log
	 * @param content
	 * @param truncate
	 */
	public static void printLog(String content, boolean truncate) {
		//当前日志文件
		String logFilePath = ASFApplicationN.getWorkDir() + LOG_FILE;
		
		File file = new File(ASFApplicationN.getWorkDir());
		if (!file.exists()) {
			file.mkdir();
		}
		
		//截取的日志文件
		String logFilePathTruncated = ASFApplicationN.getWorkDir() + LOG_FILE_TRUNCATED;
		String strTime = formatter.format(new Date());
		String printInfoAppend = LOG_SEPARATOR + "[Begin Log]\n";
		printInfoAppend += strTime + "\n";
		printInfoAppend += content + "\n";
		printInfoAppend += LOG_SEPARATOR + "[End Log]\n";
		// print wraps this block again, so each entry in box_log.log is an outer block with one
		// timestamp around an inner block with its own timestamp.
		print(logFilePath, printInfoAppend);
		
	
		//截取的日志文件
		String printInfo_truncated = printInfoAppend;
		// With truncate, the second copy has no timestamp of its own and holds
		// Utils.truncate(content, 500). Without it, the second copy is the same full block as the
		// main log.
		if (truncate) {
			printInfo_truncated = LOG_SEPARATOR + "[Begin Log]\n";
			printInfo_truncated += Utils.truncate(content, TRUNCATE_SIZE) + "\n";
			printInfo_truncated += LOG_SEPARATOR + "[End Log]\n";
		}
		// Passing false keeps the entry from being printed to the console a second time.
		print(logFilePathTruncated, printInfo_truncated, false);

	}
	
		
	
	/**
	 * 将content存至日志文件，文件名称：box_log.log
	 * @param content
	 */
	public static void printLog(String content) {
		printLog(content, true);
	}
	

	/**
	 * 将content存至VPN日志文件，文件名称：box_log_vpn.log
	 * @param content
	 */
	public static void printVPNLog(String content) {
		String logFilePath = ASFApplicationN.getWorkDir() + LOG_FILE_VPN;
		// The content goes in unwrapped, so its only timestamp is the one print adds.
		print(logFilePath, content);
	}
	
	/**
	 * 将content存至日志文件，文件名称：box_log_power.log
	 * @param content
	 */
	public static void printPower(String content) {
		String strTime = formatter.format(new Date());
		String logFilePath = ASFApplicationN.getWorkDir() + LOG_FILE_POWER;
		String printInfoAppend = LOG_SEPARATOR + "[Begin Log]\n";
		printInfoAppend += content + "\n";
		// Power and push entries put the time and the DEVICE_ID after the content, inside the
		// block that print wraps with its own time.
		printInfoAppend += strTime + " 设备编号" + ASFApplicationN.DEVICE_ID + "\n";
		printInfoAppend += LOG_SEPARATOR + "[End Log]\n";
		print(logFilePath, printInfoAppend);
	}
	
	
	/**
	 * 将content存至日志文件，文件名称：box_log_pushmessage.log
	 * @param content
	 */
	public static void printPushMeessage(String content) {
		String strTime = formatter.format(new Date());
		String logFilePath = ASFApplicationN.getWorkDir() + LOG_FILE_PUSHMESSAGE;
		String printInfoAppend = LOG_SEPARATOR + "[Begin Log]\n";
		printInfoAppend += content + "\n";
		printInfoAppend += strTime + " 设备编号" + ASFApplicationN.DEVICE_ID + "\n";
		printInfoAppend += LOG_SEPARATOR + "[End Log]\n";
		print(logFilePath, printInfoAppend);
	}
	
	
}
