/*
 * Splits a SQL script into statements. Line text after "--" is dropped, and the lines are
 * concatenated with no separator. A statement is emitted at a blank line, at a trimmed line ending
 * in ";", or at end of input.
 */
package com.ue.box.db.bak;

import com.ue.asf.util.StringHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class SQLUtils {

	public static List<String> getSQL(InputStream input) {
		// Decoding uses the platform default charset.
		InputStreamReader inputReader = new InputStreamReader(input);
		return getSQL(inputReader);
	}
	
	public static List<String> getSQL(String input) {
		// A null string is parsed as empty and returns an empty list.
		if(input==null){
			input = "";
		}
		StringReader sr = new StringReader(input);
		return getSQL(sr);
	}

	public static List<String> getSQL(Reader reader) {

		String line;
		StringBuilder result = new StringBuilder();
		List<String> strList = new ArrayList<String>();
		boolean isEnd = false;
		boolean repeatFlag = false;

		if(reader!=null){
			try {
				BufferedReader bReader = new BufferedReader(reader);
				result = new StringBuilder();
				line = "";
				while (line != null) {
					line = bReader.readLine();
					if(line!=null){
						line = line.replaceAll("--.*", "");
						result.append(line);
					}
					if (line == null) {
						isEnd = true;
					} else {
						isEnd = false;
					}
					// repeatFlag briefly marks a blank or null line; it is then reassigned so that
					// true means the statement continues.
					repeatFlag = StringHelper.isNullOrEmpty(line);
					
					// 空行或以分号结尾时，语句结束
					if (repeatFlag
							|| (!repeatFlag && line.trim().endsWith(";"))) {
						repeatFlag = false;
					} else {
						repeatFlag = true;
					}
					// For example, the lines "DROP TABLE a" and ";" give "DROP TABLE a;", and text
					// left at end of input is emitted without a ";".
					if ((isEnd || repeatFlag == false) && StringHelper.isNotNullAndEmpty(result.toString())) {

						strList.add(result.toString());
						
						result.delete(0, result.length());
					}
				}
			} catch (Exception e) {
				// A read error returns the statements found so far; the reader is closed in the
				// finally block in every case.
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return strList;
	}

}
