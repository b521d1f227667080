/*
 * Builds JSON reply objects by chaining setters on a JSONObject subclass. me() creates an empty
 * one, and success() or error() fill the success, message, state and data keys. put() is
 * overridden to swallow JSONException and return the same object, so every setter can be chained.
 */
package org.apache.cordova;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends JSONObject {

    private Result(){}

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static Result me(){
        return new Result();
    }

    public Result setMessage(String message){
        this.put("message",message);
        return this;
    }

    public Result setSuccess(boolean success){
        try {
            this.put("success",success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Result setData(Object obj){
        this.put("data",obj);
        return this;
    }

    public boolean isSuccess(){
        try {
            // Throws a bare RuntimeException when success has not been set, so call success(),
            // error() or setSuccess() first.
            return this.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public Result setState(int state){
        try {
            this.put("state",state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public static final int SUCCESS = 20000;
    public static final int ERROR = 20001;


    public Result success(Object object){
        // A null payload becomes an empty JSONObject, so the data key is always present; for
        // example Result.me().success() gives success true, state 20000 and data {}.
        return setSuccess(true).setMessage("成功").setState(SUCCESS).setData(object == null ? new JSONObject() : object);
    }

    public Result success(){
        return success(null);
    }


    public Result error(Object object){
        return setSuccess(false).setMessage("失败").setState(ERROR).setData(object == null ? new JSONObject() : object);
    }

    public Result error(){
        return error(null);
    }

    @Override
    public Result put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
