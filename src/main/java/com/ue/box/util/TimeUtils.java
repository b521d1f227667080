/*
 * Holds two helpers: one pads a number to two digits, the other prunes old files from a folder
 * under the app's temp directory.
 */
package com.ue.box.util;

import android.util.Log;

import com.ue.box.app.ASFApplicationN;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {

	/**
	 * Pads 0 to 9 with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	public String timeAt(int i) {
		String stemp = i + "";
		if (i < 10) {
			stemp = 0 + stemp;
		}
		return stemp;
	}

	/**
	 * Lists the "file" folder under ASFApplicationN.getTempDir() and logs each entry's
	 * modification time, formatted and raw, with the current time. It deletes entries older than
	 * three days; errors are printed, not thrown.
	 */
	public static void getModifiedTime() {
		String filePath = ASFApplicationN.getTempDir() + "file";
		File f = new File(filePath);
		Calendar cal = Calendar.getInstance();
		long time;
		long now = System.currentTimeMillis();
		try {
			if (f.exists()) {
				File[] files = f.listFiles();
				for (File file : files) {
					time = file.lastModified();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					cal.setTimeInMillis(time);

					String mt = formatter.format(cal.getTime());

					Log.i("sadasdasd", "修改时间[2]" + mt);
					Log.i("sadasdasd", "修改时间[2]" + time);
					Log.i("sadasdasd", "修改时间[2]" + now);
					// 3 * 24 * 3600 * 1000 is 259200000 ms (three days) and fits in an int.
					if(now-time>3 * 24 * 3600 * 1000){
						file.delete();
					}
				}
			}
		 } catch (Exception e) { 
	     e.printStackTrace(); 
	      } 

      
	}

}
