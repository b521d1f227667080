/*
 * Null-tolerant accessors and writers over org.json objects and arrays. Every getter returns a
 * default instead of throwing when the container is null, the key or index is absent, or the
 * stored value cannot be converted. The defaults are caller-supplied or built in: null, 0, false,
 * or a new empty JSONObject or JSONArray. Every put overload does nothing on a null target and
 * catches JSONException, and clone copies the top-level entries into a new object.
 */
package com.ue.box.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {
    /**
     * Returns def for a null object, a missing key, or a value the library cannot read as a
     * string.
     */
    public static String getString(JSONObject json, String key, String def) {
        if (json == null) {
            return def;
        }
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Uses null as the fallback, so callers must handle a null result.
     */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static double getDouble(JSONObject json, String key) {
        return getDouble(json, key, 0);
    }

    /**
     * A conversion failure, such as a non-numeric string, yields def instead of an exception.
     */
    public static double getDouble(JSONObject json, String key, double def) {
        if (json == null) {
            return def;
        }
        if (json.has(key)) {
            try {
                return json.getDouble(key);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    public static long getLong(JSONObject json, String key) {
        return getLong(json, key, 0);
    }

    /**
     * Follows the same fallback rules as getDouble, with def returned on a missing key or a failed
     * conversion.
     */
    public static long getLong(JSONObject json, String key, long def) {
        if (json == null) {
            return def;
        }
        if (json.has(key)) {
            try {
                return json.getLong(key);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    /**
     * Returns def for a null object, a missing key, or a value JSONObject.getInt rejects.
     */
    public static int getInt(JSONObject json, String key, int def) {
        if (json == null) {
            return def;
        }
        if (json.has(key)) {
            try {
                return json.getInt(key);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    /**
     * A value that getBoolean cannot interpret yields def rather than throwing.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json == null) {
            return def;
        }
        if (json.has(key)) {
            try {
                return json.getBoolean(key);
            } catch (Exception e) {
                return def;
            }
        }
        return def;
    }


    /**
     * On any failure this returns a new empty object that is not attached to json, so writes to it
     * are not reflected in the source.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null) {
            return new JSONObject();
        }
        if (json.has(key)) {
            try {
                return json.getJSONObject(key);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }


    /**
     * Like getJSONObject, failures give a detached empty array, so callers can iterate without a
     * null check.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null) {
            return new JSONArray();
        }
        if (json.has(key)) {
            try {
                return json.getJSONArray(key);
            } catch (Exception e) {
                return new JSONArray();
            }
        }
        return new JSONArray();
    }

    /**
     * Only indexes below length are tried. For example, with length 2 an index of 2 returns an
     * empty object, and a negative index throws inside getJSONObject, which the catch turns into
     * an empty object.
     */
    public static JSONObject getJSONObject(JSONArray json, int i) {
        if (json == null) {
            return new JSONObject();
        }
        if (json.length() > i) {
            try {
                return json.getJSONObject(i);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }


    public static void remove(JSONObject json, String key) {
        if (json != null) {
            json.remove(key);
        }
    }

    /**
     * Any exception from put is swallowed, leaving json as it was for that key.
     */
    public static void put(JSONObject json, String key, String value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {

        }
    }

    /**
     * Only this overload prints the stack trace; the other put overloads discard the exception
     * silently.
     */
    public static void put(JSONObject json, String key, boolean value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void put(JSONObject json, String key, int value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {

        }
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with JSONException. That exception is
     * swallowed here, so such values are simply not stored.
     */
    public static void put(JSONObject json, String key, double value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {

        }
    }


    /**
     * The copy is shallow. Nested JSONObject and JSONArray values are the same instances as in the
     * source, so changing them affects both objects.
     */
    public static JSONObject clone(JSONObject json) {
        if (json == null) {
            return new JSONObject();
        }
        JSONObject newJson = new JSONObject();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                newJson.put(key, json.get(key));
            } catch (Exception e) {


            }
        }
        return newJson;
    }

    /**
     * A missing key returns a fresh Object rather than null, which equals nothing else. A JSON
     * null comes back as JSONObject.NULL.
     */
    public static Object get(JSONObject json, String key) {
        if (json != null) {
            try {
                return json.get(key);
            } catch (Exception e) {

            }
        }
        return new Object();
    }

    public static void put(JSONObject json, String key, JSONArray value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {

        }
    }

    public static void put(JSONObject json, String key, JSONObject value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (Exception e) {

        }
    }
}
