/*
 * Reads one JSONArray entry as a String or a boolean. getBoolean goes through getString, so a null
 * array or a failed read passes the empty string to Value.getBoolean.
 */
package com.ue.box.hybrid.plugin.bdmap.util;

import com.ue.asf.task.Value;

import org.json.JSONArray;

/**
 * 百度插件工具
 *
 */
public class Utils {

    /**
     * 将JSONArray中的内容转换为字符串
     */
    public static String getString(JSONArray objs, int index) {
        String param = "";
        if (objs != null) {
            try {
                // An index outside the array throws here; the exception is printed and param stays
                // empty.
                param = objs.getString(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return param;
    }

    /**
     * 将JSONArray中的内容转换为boolean
     */
    public static boolean getBoolean(JSONArray objs, int index) {
        String param = getString(objs, index);
        return Value.getBoolean(param);
    }

}
