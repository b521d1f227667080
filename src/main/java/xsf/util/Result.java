/*
 * A JSONObject subclass used as a fluent response builder. me() gives an empty instance, and
 * success() or error() fill success, message, state (20000 or 20001) and data in one chain. put is
 * overridden to swallow JSONException and return Result, so the setters chain without try blocks.
 */
package xsf.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends JSONObject {
    public static final int SUCCESS = 20000;
    public static final int ERROR = 20001;

    private Result() {
        super();
    }

    public static Result me() {
        return new Result();
    }

    public Result setMessage(String message) {
        this.put("message", message);
        return this;
    }

    public Result setSuccess(boolean success) {
        try {
            // This resolves to JSONObject's put(String, boolean), not the override, which is why
            // it needs its own try block; setState is the same for int.
            this.put("success", success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Result setData(Object d) {
        this.put("data", d);
        return this;
    }

    public boolean isSuccess() {
        try {
            return this.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            // A Result with no "success" key, such as one fresh from me(), ends in a
            // RuntimeException, so call this only after success() or error().
            throw new RuntimeException();
        }
    }

    public Result setState(int code) {
        try {
            this.put("state", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Result success(Object data) {
        return this.setSuccess(true)
                .setMessage("成功")
                .setState(SUCCESS)
                .setData(data == null ? new JSONObject() : data);
    }

    public Result success() {
        return this.success(null);
    }

    public Result error(Object data) {
        return this.setSuccess(false)
                .setMessage("失败")
                .setState(ERROR)
                .setData(data == null ? new JSONObject() : data);
    }

    public Result error() {
        return this.error(null);
    }

    @Override
    public Result put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
