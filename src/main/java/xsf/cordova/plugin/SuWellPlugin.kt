/*
 * Cordova plugin that, for the "openSuWell" action, checks the JSON arguments on the main thread
 * and passes them to an external function API fetched under "ext_sySignSdk_startSign". The inner
 * UI callback forwards each non-empty "data" result to the most recent JavaScript callback, which
 * stays open. A fragment lifecycle callback that the external API registers is stored and notified
 * when the plugin is destroyed.
 */
package xsf.cordova.plugin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tencent.wwl.jsfunext.api.ExtFuncCallback
import com.tencent.wwl.jsfunext.api.ExtUIFragmentLifecycleCallback
import com.tencent.wwl.jsfunext.api.ExtUIFuncCallback
import com.ue.asf.util.StringHelper
import com.ue.box.app.BoxApplication
import com.ue.box.util.SystemUtils
import com.ue.box.utils.JSFuncApiHelper
import com.ue.box.utils.JSONHelper
import com.ue.celap.DroidGapActivity
import java.util.Locale
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONObject

class SuWellPlugin : CordovaPlugin() {
    /**
     * Overwritten by every execute call; the UI callback replies through this field, so results go
     * to whichever call came last.
     */
    var callbackContext: CallbackContext? = null
    private val TAG = "SuWellPlugin"
    lateinit var uicallback // 创建ExtUIFuncCallback，可实现addView/removeView等方法
            : ExtUIFuncCallbackDemo
    var extUIFragmentLifecycleCallback: ExtUIFragmentLifecycleCallback? = null
    lateinit var context: Activity

    override fun pluginInitialize() {
        super.pluginInitialize()
        uicallback = ExtUIFuncCallbackDemo()
        context = cordova.activity

    }

    override fun execute(action: String, jsonArray: CordovaArgs, callbackContext: CallbackContext?): Boolean {
        // Published for every action, before the action is checked.
        DroidGapActivity.mCordovaPlugin = this
        this.callbackContext = callbackContext
        // Any action other than "openSuWell" still returns true, so Cordova treats it as valid and
        // reports no invalid-action error.
        if ("openSuWell" == action) {
            // Checks run later on the main thread, so execute returns first and errors reach
            // JavaScript asynchronously.
            Handler(Looper.getMainLooper()).post { HandWrite(jsonArray, callbackContext!!) }
        }
        return true
    }


    /**
     * The posting lambda discards the Boolean result, and every path returns false.
     */
    private fun HandWrite(jsonArray: CordovaArgs, callbackContext: CallbackContext): Boolean {
        try {
            val jsonObject = JSONObject(jsonArray.getString(0))
            val url = JSONHelper.getString(jsonObject, "downUrl", "")
            val fileName = JSONHelper.getString(jsonObject, "fileName", "")
            val userName = JSONHelper.getString(jsonObject, "userName", "")

            val noteData = JSONHelper.getJSONObject(jsonObject, "noteData")
            val noteMode = JSONHelper.getBoolean(noteData, "noteMode", false)

            // Stored globally before validation, so an empty user name still overwrites the
            // previous value.
            BoxApplication.USER_NAME = userName

            // An empty download URL is accepted only when noteData.noteMode is true.
            if (StringHelper.isNullOrEmpty(url) && !noteMode) {
                callbackContext.error("无效的文件路径")
                SystemUtils.showToastOnUIThread(context, "无效的文件路径")
                return false
            }

            if (StringHelper.isNullOrEmpty(userName)) {
                callbackContext.error("用户名不能为空")
                SystemUtils.showToastOnUIThread(context, "用户名不能为空")
                return false
            }

            if (StringHelper.isNullOrEmpty(fileName)) {
                callbackContext.error("无效文件名称")
                SystemUtils.showToastOnUIThread(context, "无效文件名称")
                return false
            }

            // The comparison ignores case: "Report.PDF" becomes "report.pdf" and passes, while
            // "a.docx" fails.
            if (!fileName.lowercase(Locale.ROOT).endsWith(".pdf") && !fileName.lowercase(Locale.ROOT).endsWith(".ofd")) {
                callbackContext.error("文件格式错误")
                SystemUtils.showToastOnUIThread(context, "文件格式错误")
                return false
            }

            // Failures while loading or calling the external API only show a toast; the JavaScript
            // callback gets no error.
            try {
                val jsExtFuncMap = JSFuncApiHelper.loadJsFuncMap()
                val channel2CallbackFunction = HashMap<String, CallBackFunction>()
                val callback = ExtFuncCallbackDemo()
                // Parameters are built from the whole input object, including fields not checked
                // above.
                val params = JSFuncApiHelper.getMapForJson(jsonObject.toString())
                val extFuncApi = jsExtFuncMap["ext_sySignSdk_startSign"] // 通过loadJsFuncMap获取map后，再通过对应key抽取出需要的实例
                // Set before runInController so the callback sees the current activity and a fresh
                // empty channel map on each call.
                uicallback.activity = cordova.activity
                uicallback.channel2CallbackFunction = channel2CallbackFunction
                // If the key is missing from the map, extFuncApi is null and nothing is launched
                // or reported.
                extFuncApi?.runInController(cordova.activity, params, uicallback, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                SystemUtils.showToastOnUIThread(context, "页面未找到")
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun onDestroy() {
        if (null != extUIFragmentLifecycleCallback) {
            extUIFragmentLifecycleCallback!!.onDestroy()
        }
        super.onDestroy()
    }

    inner class ExtFuncCallbackDemo : ExtFuncCallback {
        var function: CallBackFunction? = null
        var funcName: String? = null
        override fun onSuccess(map: Map<String, String>) {

        }

        override fun onFail(map: Map<String, String>) {

        }

        override fun onCancel(map: Map<String, String>) {

        }


    }

    inner class ExtUIFuncCallbackDemo : ExtUIFuncCallback {
        var activity: Activity? = null
        var channel2CallbackFunction: HashMap<String, CallBackFunction>? = null
        override fun onSuccess(map: Map<String, String>) {
            Log.i(TAG, "回调监听222:" + map)
            // Only a non-empty "data" entry is forwarded; for example {"data":"x"} sends "x" as an
            // OK result, while a map without "data" sends nothing.
            val json = JSONObject(map)
            val data = JSONHelper.getString(json, "data", "")

            if (data.isNotEmpty()) {
                val pluginResult = PluginResult(PluginResult.Status.OK, data)
                pluginResult.keepCallback = true
                callbackContext?.sendPluginResult(pluginResult)
            }
        }

        override fun addView(view: View, layoutParams: RelativeLayout.LayoutParams) {
        }

        override fun removeView(view: View) {
        }

        override fun registerFragmentLifecycleCallbacks(extUIFragmentLifecycleCallback: ExtUIFragmentLifecycleCallback) {
            // Only one lifecycle callback is held; a later registration replaces the earlier one.
            this@SuWellPlugin.extUIFragmentLifecycleCallback = extUIFragmentLifecycleCallback
        }

        override fun unregisterFragmentLifecycleCallbacks(extUIFragmentLifecycleCallback: ExtUIFragmentLifecycleCallback) {
            // Clears the field whichever callback is passed in.
            this@SuWellPlugin.extUIFragmentLifecycleCallback = null
        }

    }


}
