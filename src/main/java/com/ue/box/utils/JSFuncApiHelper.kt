/*
 * Finds JS extension functions through Java ServiceLoader and builds a map from function name to
 * implementation; it also turns a JSON object string into a one-level map. loadJsFuncMap goes
 * through each discovered IJsExtFuncRegister in loader order. From each one it keeps only the
 * functions whose names start with that register's supplier prefix.
 */
package com.ue.box.utils

import android.util.Log
import com.tencent.wwl.jsfunext.api.IJsExtFuncApi
import com.tencent.wwl.jsfunext.api.IJsExtFuncRegister
import org.json.JSONObject
import java.util.ServiceLoader

object JSFuncApiHelper {

    fun loadJsFuncMap(): HashMap<String, IJsExtFuncApi> {
        val funcMap = HashMap<String, IJsExtFuncApi>()
        for (register in getRegisterList()) {
            val supplierPrefix = register.supplierPrefix()
            for (api in register.registerJsFunc()) {
                // The first registration of a name wins. If two registers both expose "x_open"
                // under prefix "x_", the later one is dropped, and a function named outside its
                // own prefix is never added.
                if (api.funcName().startsWith(supplierPrefix) && !funcMap.containsKey(api.funcName())) {
                    funcMap[api.funcName()] = api
                }
            }
        }
        return funcMap
    }

    fun getRegisterList(): List<IJsExtFuncRegister> {
        val resultList = mutableListOf<IJsExtFuncRegister>()
        ServiceLoader.load(IJsExtFuncRegister::class.java)?.forEach { resultList.add(it) }
        return resultList
    }


    fun getMapForJson(jsonStr: String?): Map<String, Any> {
        var jsonObject: JSONObject
        try {
            jsonObject = JSONObject(jsonStr)

            val keyIter: Iterator<*> = jsonObject.keys()
            var key: String
            var value: Any
            val valueMap: MutableMap<String, Any> = HashMap()

            while (keyIter.hasNext()) {
                key = keyIter.next() as String
                // Values stay as org.json returns them, so nested objects and arrays go in as
                // JSONObject or JSONArray, not as maps.
                value = jsonObject[key]
                valueMap[key] = value
            }
            return valueMap
        } catch (e: Exception) {
            e.printStackTrace()
            Log.v("getMapForJson_exception:", "" + e)
        }
        // Malformed input throws inside the try and ends here, so the caller gets an empty map
        // instead of an exception.
        return mapOf()
    }
}
