/*
 * Offers push setup and device-info calls: init has no body, and getDeviceInfo returns an empty
 * JSONObject.
 */
package com.ue.box.utils

import android.content.Context
import org.json.JSONObject

object PushUtils {

    fun init(context: Context) {
    }

    fun getDeviceInfo(context: Context): JSONObject {
        val info = JSONObject()
        return info
    }
}
