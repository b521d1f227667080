/*
 * Splits SQL script text into single statements. Every input form is wrapped into a Reader and
 * parsed line by line. On each line, text from "--" to the end is removed, and the rest is
 * appended without a separator. A statement ends at a blank line, at a line whose trimmed text
 * ends in ";", or at end of input. For example, the lines "CREATE TABLE t (" and " id INTEGER);"
 * give "CREATE TABLE t ( id INTEGER);".
 */
package com.ue.box.db;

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

        // The stream is decoded with the platform default charset.
        InputStreamReader inputReader = new InputStreamReader(input);
        return getSQL(inputReader);
    }

    public static List<String> getSQL(String input) {
        // A null string is treated as empty, which yields an empty list.
        if (input == null) {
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

        if (reader != null) {
            try {
                BufferedReader bReader = new BufferedReader(reader);
                result = new StringBuilder();
                line = "";
                while (line != null) {
                    line = bReader.readLine();
                    if (line != null) {
                        // The "--" strip also removes text after a "--" inside a quoted literal.
                        line = line.replaceAll("--.*", "");
                        // Lines are joined with no space between them, so a break between two
                        // words needs whitespace at the edge of one of the lines.
                        result.append(line);
                    }
                    if (line == null) {
                        isEnd = true;
                    } else {
                        isEnd = false;
                    }
                    // At this point repeatFlag is true only for a blank or null line; the next
                    // test flips it so that true means "statement continues".
                    repeatFlag = StringHelper.isNullOrEmpty(line);

                    // 空行或以分号结尾时，语句结束
                    if (repeatFlag
                            || (!repeatFlag && line.trim().endsWith(";"))) {
                        repeatFlag = false;
                    } else {
                        repeatFlag = true;
                    }
                    // At end of input any leftover text is emitted even without a closing ";";
                    // text that is still empty is never emitted.
                    if ((isEnd || repeatFlag == false)
                            && StringHelper.isNotNullAndEmpty(result.toString())) {

                        strList.add(result.toString());

                        result.delete(0, result.length());
                    }
                }
            } catch (Exception e) {
                // On a read error the statements collected so far are returned, and the caller's
                // reader is closed in the finally block either way.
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
