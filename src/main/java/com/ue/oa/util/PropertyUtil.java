/*
 * Reads a properties file from disk or from the app assets and writes each value into a public
 * static field chosen by reflection. Each key has the form ClassName.FIELD, and short class names
 * are looked up in PROP_CLASS_MAP to get the full name. Each value is converted to the field's
 * primitive type or stored as a String, and the two VPN password keys are decrypted first. The
 * applied assignments are logged and returned as text, one per line.
 */
package com.ue.oa.util;

import android.content.Context;
import android.util.Log;

import com.ue.asf.task.Value;
import com.ue.asf.util.StringHelper;
import com.ue.box.app.ASFApplicationN;
import com.ue.box.app.BoxApplication;
import com.ue.box.config.Config;
import com.ue.box.config.GlobalInfo;
import com.ue.box.config.Project;
import com.ue.box.connection.common.VPNConstants;
import com.ue.box.connection.garsadex.Constants;
import com.ue.box.util.AESUtils;
import com.ue.oa.config.Feature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyUtil {

    public final static String TAG = PropertyUtil.class.getSimpleName();
    /**
     * Maps simple class names to full names, so a key such as Feature.DEBUG resolves to
     * com.ue.oa.config.Feature. A class that is not listed must be written with its full name in
     * the key.
     */
    public static Map<String, String> PROP_CLASS_MAP = new HashMap<>();

    static {
        PROP_CLASS_MAP.put(Feature.class.getSimpleName(), Feature.class.getName());
        PROP_CLASS_MAP.put(BoxApplication.class.getSimpleName(), BoxApplication.class.getName());
        PROP_CLASS_MAP.put(ASFApplicationN.class.getSimpleName(), ASFApplicationN.class.getName());
        PROP_CLASS_MAP.put(Project.class.getSimpleName(), Project.class.getName());
        PROP_CLASS_MAP.put(Config.class.getSimpleName(), Config.class.getName());
        PROP_CLASS_MAP.put(Constants.class.getSimpleName(), Constants.class.getName());
        PROP_CLASS_MAP.put(VPNConstants.class.getSimpleName(), VPNConstants.class.getName());
        PROP_CLASS_MAP.put(GlobalInfo.class.getSimpleName(), GlobalInfo.class.getName());
    }

    /**
     * If the file is missing, the reader stays null, load fails inside loadProperties, and the
     * empty Properties it returns means no fields are set.
     */
    public static String initProperties(Context context, File propertyFile) {
        Reader in = null;
        try {
            in = new FileReader(propertyFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return initProperties(context, in);
    }

    public static String initAssetProperties(Context context, String propertyAssetFileName) {
        InputStream inputStream = FileHelperEx.getAssetsFileInputStream(context, propertyAssetFileName);
        Reader in = new InputStreamReader(inputStream);

        return initProperties(context, in);
    }

    private static String initProperties(Context context, Reader propertyFileReader) {
        Properties properties = loadProperties(propertyFileReader);
        Set<String> printPropSet = new HashSet<String>();

        if (properties != null) {

            Set<String> propertiesSet = properties.stringPropertyNames();
            for (String item : propertiesSet) {

                // Values are trimmed, so trailing spaces in the file never reach the fields.
                String fieldValue = properties.getProperty(item, "");
                if (fieldValue != null) {
                    fieldValue = fieldValue.trim();
                }

                // Splitting at the last dot lets fully qualified keys work: com.x.Cls.F gives
                // class com.x.Cls and field F. Keys with no dot, or with the dot first or last,
                // are skipped without any message.
                int dotIndex = item.lastIndexOf(".");
                if (dotIndex > 0 && dotIndex < item.length() - 1) {
                    String className = item.substring(0, dotIndex);
                    String fieldName = item.substring(dotIndex + 1);
                    String printProp = className + "." + fieldName + " = ";

                    String realClassName = PROP_CLASS_MAP.get(className);
                    if (StringHelper.isNotNullAndEmpty(realClassName)) {
                        className = realClassName;
                    }

                    try {
                        Class<?> cls = Class.forName(className);
                        // getField only finds public fields. Setting with a null target below
                        // requires the field to be static.
                        Field field = cls.getField(fieldName);
                        Class<?> fieldType = field.getType();
                        if (fieldType.equals(int.class)) {
                            field.setInt(null, Value.getInt(fieldValue));
                        } else if (fieldType.equals(boolean.class)) {
                            field.setBoolean(null, Value.getBoolean(fieldValue));
                        } else if (fieldType.equals(long.class)) {
                            field.setLong(null, Value.getLong(fieldValue));
                        } else if (fieldType.equals(double.class)) {
                            field.setDouble(null, Value.getDouble(fieldValue));
                        } else if (fieldType.equals(float.class)) {
                            field.setFloat(null, Value.getFloat(fieldValue));
                        } else if (fieldType.equals(String.class)) {
                            // Only these exact short keys are decrypted, so a key written with the
                            // full class name is stored without decryption.
                            if (item.equals("Constants.VPN_PASSWORD") || item.equals("VPNConstants.VPN_PASSWORD")) {
                                field.set(null, AESUtils.decrypt(fieldValue));
                            } else {
                                field.set(null, fieldValue);
                            }
                        } else {
                            // A field of an unsupported type is not set, but it still appears in
                            // the returned list.
                            Log.e("properties", printProp + fieldValue + "[" + fieldType + "]unknown field type");
                        }

                        // For the password keys the value recorded here is the file text before
                        // decryption.
                        printProp += fieldValue;
                        printPropSet.add(printProp);

                    } catch (Exception e) {
                        Log.e("properties", e.getMessage());
                        e.printStackTrace();
                        throw new RuntimeException(printProp + e.getMessage());
                    }
                }

            }
        }

        StringBuilder sb = new StringBuilder();

        for (String item : printPropSet) {
            sb.append(item);
            sb.append("\n");
        }

        // Passing false keeps the truncated log from shortening the property list.
        LogUtil.printLog("[Properties]:\n" + sb.toString(), false);

        return sb.toString();
    }

    /**
     * Never returns null. On a read error the result holds whatever was loaded before the failure,
     * possibly nothing.
     */
    public static Properties loadProperties(Reader in) {
        Properties p = new Properties();
        try {
            p.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }


    public static void write(String propFile, String content) {
        FileWriter propWriter = null;
        try {
            File file = new File(propFile);
            // Without an append flag the file is overwritten with content. Errors are only
            // printed.
            propWriter = new FileWriter(file);
            propWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (propWriter != null) {
                try {
                    propWriter.close();
                } catch (Exception e) {

                }
            }
        }
    }


}
