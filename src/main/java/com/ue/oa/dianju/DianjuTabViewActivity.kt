/*
 * Hosts a DianjuTabViewFrg in an activity started from a Cordova plugin through startDocAct, which
 * first stores the plugin's callback and web view in shared static fields. onCreate parses the
 * JSON "DATA" extra into global key and user settings and two button/tab arrays, then attaches the
 * fragment. onNewIntent re-parses only the arrays and tells the fragment to refresh. Results
 * travel back to JavaScript through sendResult on the stored callback, which stays registered for
 * repeated replies.
 */
package com.ue.oa.dianju

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ue.box.R
import com.ue.box.app.ASFApplicationN
import com.ue.box.utils.JSONHelper
import com.ue.oa.config.Feature
import com.ue.oa.view.WaitDialog
import java.util.concurrent.CountDownLatch
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

class DianjuTabViewActivity : AppCompatActivity() {

    lateinit var mainButtons: JSONArray
    lateinit var mJsonArray: JSONArray
    var loadingDialog : WaitDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh fragment is created on every onCreate; initView swaps it for the restored one
        // when the fragment manager already holds it.
        fragment = DianjuTabViewFrg()

        if (Feature.FEATURE_WINDOW_FLAG_SECURE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Runs before the fragment is attached so the lateinit arrays are assigned; reading them
        // earlier would throw UninitializedPropertyAccessException.
        InitParams()

        setContentView(R.layout.common_activity_content)
        initView()
    }

    private fun initView() {
        val fragmentManager = supportFragmentManager
        // After a configuration change the fragment manager has already restored the tab fragment:
        // the field points to that one and no second fragment is added over it.
        val restored = fragmentManager.findFragmentById(R.id.content)
        if (restored is DianjuTabViewFrg) {
            fragment = restored
            return
        }
        val fragmentTransaction = fragmentManager.beginTransaction()

        // Non-null here because onCreate assigns the field just before calling initView.
        fragmentTransaction.add(R.id.content, fragment!!)
        fragmentTransaction.commit()

    }

    private fun InitParams() {
        val data = intent.getStringExtra("DATA")
        // A non-JSON extra makes JSONObject throw, which aborts onCreate.
        val jobj = JSONObject(data)
        // The defaults "123" and "admin" apply when a key is absent; both values go into global
        // static fields shared outside this activity.
        val keyId = JSONHelper.getString(jobj, "keyId", "123")
        val userName = JSONHelper.getString(jobj, "userName", "admin")
        Feature.DIANJU_KEY = keyId
        ASFApplicationN.USER_NAME = userName
        mainButtons = JSONHelper.getJSONArray(jobj, "mainButtons")
        mJsonArray = JSONHelper.getJSONArray(jobj, "tab")

    }

    /**
     * The back key is handed to the fragment's own back handling; false is returned in every case
     * and super is never called, so the key is reported as unhandled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment?.back()
            return false
        }
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        super.onPointerCaptureChanged(hasCapture)
    }

    private var fragment: DianjuTabViewFrg? = null

    var uploadCDL: CountDownLatch? = null

    var position = 0

    var saveCDL: CountDownLatch? = null


    /**
     * The message depends on type: "send" gives "dianjuUploadSuccess", any other type gives
     * "dianjuFileClose"; for example sendResult(true, "send") sends
     * {"message":"dianjuUploadSuccess","result":true,"type":"send"}.
     */
    fun sendResult(result: Boolean, type: String){

        var message = "dianjuFileClose"

        if ("send" == type)
            message = "dianjuUploadSuccess"

        val json = JSONObject()
        JSONHelper.put(json, "message", message)
        JSONHelper.put(json, "result", result)
        JSONHelper.put(json, "type", type)

        val pluginResult = PluginResult(PluginResult.Status.OK, json.toString())
        // keepCallback leaves the JavaScript callback registered so later results can still reach
        // it; nothing is sent once onDestroy has cleared callbackContext.
        pluginResult.keepCallback = true
        callbackContext?.sendPluginResult(pluginResult)

    }

    fun setPen(penWidth: Int, penColor: Int){
        fragment?.syncPenSetting(penWidth, penColor)
    }

    companion object {
        /**
         * These are set by startDocAct before launch, shared by every instance, and cleared in
         * onDestroy unless the activity is only being recreated for a configuration change.
         */
        var callbackContext: CallbackContext? = null
        var webView : CordovaWebView? = null
        @JvmStatic
        fun startDocAct(context: Context, intent: Intent, callbackContext: CallbackContext, webView: CordovaWebView){
            // Only the latest caller is kept; a second launch overwrites the first caller's
            // callback.
            DianjuTabViewActivity.callbackContext = callbackContext
            DianjuTabViewActivity.webView = webView
            (context as Activity).startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            callbackContext = null
            webView = null
        }
    }

    fun showLoading(tag : String){

        // A single WaitDialog is reused; the isAdded check stops the same dialog fragment from
        // being shown twice while it is still added, and the tag matters only when it is shown
        // again.
        if (loadingDialog == null) {
            loadingDialog = WaitDialog().apply { setCancelable(true) }
        }
        if (!loadingDialog!!.isAdded){
            loadingDialog!!.show(this.supportFragmentManager, tag)
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the new intent rather than the one that
        // created the activity.
        setIntent(intent)

        loadingDialog?.dismiss()

        val data = intent.getStringExtra("DATA")
        val jobj = JSONObject(data)
        // Unlike InitParams, keyId and userName are not re-read here, so the global key and user
        // name keep their earlier values.
        mainButtons = JSONHelper.getJSONArray(jobj, "mainButtons")
        mJsonArray = JSONHelper.getJSONArray(jobj, "tab")

        fragment?.updateState()

    }
}
