/*
 * Debug-only file logger: printLog wraps a message between separator lines and appends it to
 * datasync.log in the external work directory, echoing it to the console, and empties the file
 * once it exceeds 10 MB.
 */
package com.ue.datasync.util;

import com.ue.asf.util.FileHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.datasync.sync.common.Constants;

import java.io.File;

public class LogUtil {
	
	public static final String LOG_FILE = "datasync.log";
	public static final String LOG_SEPARATOR = "============================";
	public static final long MAX_LOG_FILE_SIZE = 10*1024*1024;
	
	private static void print(String filePath,String log,boolean console){
		// Nothing is printed or written unless Constants.DEBUG is set.
		if(!Constants.DEBUG) return;
		if(console)
			System.out.println(log);
		ensureLogFileSize(filePath);
		FileHelperEx.appendFile(filePath,log +"\n");
	}
	
	public static void print(String filePath,String log){
		print(filePath,log,true);
	}
	
	private static void ensureLogFileSize(String filePath){
		File file = new File(filePath);
		// The size check runs before each append, so the file may pass the cap by one entry before
		// it is cleared.
		if(file.exists() && file.isFile()&& file.length()>MAX_LOG_FILE_SIZE){
			FileHelper.setFileContent(file,"");
		}
	}
	
	public static void printLog(String message){
		String filePath = ASFApplicationN.getExternalWorkDir()+LOG_FILE;
		String log = LOG_SEPARATOR + "[Begin Log]\n";
			   log += message+"\n";
		       log += LOG_SEPARATOR + "[End Log]\n";
		print(filePath,log);
	}
	

}
