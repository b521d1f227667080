/*
 * Bridges Cordova calls to the Dianju document viewers: openDianju checks the target paths and
 * storage permission, shows a cancellable progress dialog and hands a DianjuPluginTask to a
 * one-thread executor, while openDianjuTab starts DianjuTabViewActivity straight away.
 * downloadAndOpen blocks on the download, then starts DianjuViewActivity for a result, and
 * onActivityResult turns that result into the final callback message. The shared showTips flag
 * ties the cancel button to the download: cancelling clears it, and downloadAndOpen then reports
 * nothing. sendPluginResult keeps the JavaScript callback open for a later message, while
 * sendResult ends it.
 */
package xsf.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.ue.box.app.ASFApplicationN
import com.ue.box.util.HMSBadgeUtil
import com.ue.box.util.SystemUtils
import com.ue.box.utils.JSONHelper
import com.ue.oa.config.Feature
import com.ue.oa.dianju.DianjuTabViewActivity
import com.ue.oa.dianju.DianjuViewActivity
import com.ue.oa.http.HttpClientEx
import com.ue.oa.view.ProgressLoadingDialog
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONObject
import xsf.cordova.plugin.CommonPlugin
import java.io.File
import java.io.IOException

/**
 *@Description:典聚插件帮助类
 */
object DianjuPluginHelper {
    /**
     * Global to the object, not per call: openDianju sets it true when its dialog shows and the
     * cancel button sets it false, so a download ended by cancelling sends no result and shows no
     * toast.
     */
    var showTips = true
    @JvmStatic
    fun openDianju(cordova: CordovaInterface, jsonObject: JSONObject?, callbackContext: CallbackContext) {
        // The Cordova host activity must be a FragmentActivity, or this cast throws
        // ClassCastException.
        val activity = cordova.getActivity() as FragmentActivity
        activity.runOnUiThread {
            val fileUrl = JSONHelper.getString(jsonObject, "fileUrl")
            val templateUrl = JSONHelper.getString(jsonObject, "templateUrl")
            val uploadUrl = JSONHelper.getString(jsonObject, "uploadUrl")
            // Missing keyId and userName fall back to "123" and "admin" and are written to static
            // fields, so each call overwrites the values left by the previous one.
            val keyId = JSONHelper.getString(jsonObject, "keyId", "123")
            val userName = JSONHelper.getString(jsonObject, "userName", "admin")
            val title = JSONHelper.getString(jsonObject, "title")
            Feature.DIANJU_KEY = keyId
            ASFApplicationN.USER_NAME = userName
            val canEdit = JSONHelper.getBoolean(jsonObject, "canEdit", false)
            // Canonical paths reject a title that climbs out of either directory. For example,
            // title "../a" gives <temp>/file/../a, which resolves to <temp>/a, and <temp>/file/ is
            // never among its parents.
            if (!isInsideDir(ASFApplicationN.getTempDir() + "template/", ASFApplicationN.getTempDir() + "template/" + title)
                    || !isInsideDir(ASFApplicationN.getTempDir() + "file/", ASFApplicationN.getTempDir() + "file/" + title)) {
                sendResult(false, "dianjuOpenError", "open", callbackContext)
                SystemUtils.showToastOnUIThread(activity, "文件下载失败")
                return@runOnUiThread
            }
            // When the permission is missing, the request is made and the page is told the open
            // failed, so the download does not start on this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 10023)
                    sendResult(false, "dianjuOpenError", "open", callbackContext)
                    return@runOnUiThread
                }
            }
            // No core threads, at most one worker, no queue, and an idle worker ends after 10
            // seconds. Each call builds its own executor, so shutdownNow on cancel only interrupts
            // this call's download.
            val executor: ExecutorService = ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, SynchronousQueue())
            val mProgressDialog = ProgressLoadingDialog(activity)
            mProgressDialog.setMessage("正在下载，请稍候...")
            mProgressDialog.setProgress(0)
            mProgressDialog.setCancelText("取消下载")
            // Cancelling dismisses the dialog, interrupts the worker and clears showTips so the
            // failed download stays silent.
            mProgressDialog.setOnCancelClickListener {
                mProgressDialog.dismiss()
                executor.shutdownNow()
                showTips = false
            }
            mProgressDialog.show()
            // Reset after showing so that a cancel from an earlier call does not silence this one.
            showTips = true
            val templatePath = ASFApplicationN.getTempDir() + "template/" + title //模板下载后存放位置
            // The template path goes to the viewer as an extra. The document itself is downloaded
            // to <temp>/file/title by downloadAndOpen.
            executor.execute(DianjuPluginTask(fileUrl, title, callbackContext, activity, jsonObject, templateUrl,
                    templatePath, canEdit, uploadUrl, mProgressDialog))
        }
    }


    /**
     * The download step of openDianju as one call (DianjuPluginTask runs it): downloads fileUrl to
     * <temp>/file/title and opens DianjuViewActivity, or reports the failure.
     */
    @JvmStatic
    fun downloadAndOpen(fileUrl: String?, title: String?, callbackContext: CallbackContext,
                        activity: Activity, jsonObject: JSONObject?, templateUrl: String?,
                        templatePath: String?, canEdit: Boolean, uploadUrl: String?,
                        mProgressDialog: ProgressLoadingDialog) {
        val httpEx = HttpClientEx()
        // Must match the file/ path that openDianju checked with isInsideDir, since that check is
        // the only guard on title.
        val path = ASFApplicationN.getTempDir() + "file/" + title //文档下载后存放位置
        // downFile blocks the worker thread. Progress updates move to the UI thread, and the
        // dialog closes itself at 100, so the success branch does not dismiss it again.
        val res: Boolean = httpEx.downFile(null, fileUrl, path) { progress ->
            activity.runOnUiThread {
                if (mProgressDialog != null) {
                    mProgressDialog.setProgress(progress)
                }
                if (progress == 100) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss()
                    }
                }
            }
        }
        if (res) {
            // Sent with keepCallback so the same callback can still deliver the close or upload
            // message once the viewer returns.
            sendPluginResult(true, "dianjuOpenSuccess", "open", callbackContext)
            val intent = Intent(activity, DianjuViewActivity::class.java)
            val webData = JSONHelper.getJSONObject(jsonObject, "webData")
            val formUrl = JSONHelper.getString(webData, "formUrl", "")
            val attachmentUrl = JSONHelper.getString(webData, "attachmentUrl", "")
            val webDianjutTab = JSONHelper.getBoolean(webData, "webDianjutTab", false)
            val tab = JSONHelper.getJSONArray(jsonObject, "tab")
            intent.putExtra("webDianjutTab", webDianjutTab)
            intent.putExtra("formUrl", formUrl)
            intent.putExtra("tab", tab.toString())
            intent.putExtra("attachmentUrl", attachmentUrl)
            intent.putExtra("templateUrl", templateUrl)
            intent.putExtra("templatePath", templatePath)
            intent.putExtra("canEdit", canEdit)
            intent.putExtra("TITLE", title)
            intent.putExtra("PATH", path)
            intent.putExtra("UPLOADURL", uploadUrl)
            // The viewer's answer comes back under this request code and, once handed to
            // onActivityResult, becomes the last message on the kept callback.
            activity.startActivityForResult(intent, CommonPlugin.DIANJU_SEND_REQUEST_CODE)
        } else {
            // If the download was cancelled, showTips is false and no result is sent on this
            // callback.
            if (showTips) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss()
                }
                sendResult(false, "dianjuOpenError", "open", callbackContext)
                SystemUtils.showToastOnUIThread(activity, "文件下载失败")
            }
        }
    }

    /**
     * 打开Dianju
     */
    @JvmStatic
    fun openDianjuTab(cordova: CordovaInterface, jsonObject: JSONObject?, callbackContext: CallbackContext,
                      webView: CordovaWebView) {
        // Unlike openDianju, this runs on the calling thread and skips both the path check and the
        // permission check. Only the activity start is posted to the UI thread.
        val activity = cordova.getActivity() as FragmentActivity
        val keyId = JSONHelper.getString(jsonObject, "keyId", "123")
        val userName = JSONHelper.getString(jsonObject, "userName", "admin")
        Feature.DIANJU_KEY = keyId
        ASFApplicationN.USER_NAME = userName
        val tabs = JSONHelper.getJSONArray(jsonObject, "tab")
        // A missing or empty tab array fails before the key or any activity is used, although the
        // key and user name are already stored.
        if (tabs == null || tabs.length() == 0) {
            sendResult(false, "dianjuOpenError:tab=null", "open", callbackContext)
            return
        }
        // Success is sent, and the callback kept open, before the activity starts. startDocAct
        // receives the callback and web view for later messages.
        sendPluginResult(true, "dianjuOpenSuccess", "open", callbackContext)
        activity.runOnUiThread{
            val intent = Intent(activity, DianjuTabViewActivity::class.java)
            intent.putExtra("DATA", jsonObject.toString())
            DianjuTabViewActivity.startDocAct(activity, intent, callbackContext,webView)
            HMSBadgeUtil.addBadge(activity, 10)
        }
    }

    /**
     * A null Intent sends nothing. A present Intent must carry a TYPE extra, or the !! throws.
     * "send" maps to dianjuUploadSuccess, and any other type to dianjuFileClose, with the type
     * echoed back.
     */
    @JvmStatic
    fun onActivityResult(data: Intent?, callbackContext: CallbackContext) {
        if (null != data) {
            val type: String = data.getStringExtra("TYPE")!!
            var message = "dianjuFileClose"
            if ("send" == type) {
                message = "dianjuUploadSuccess"
            }
            sendResult(true, message, type, callbackContext)
        }
    }

    /**
     * Builds the same {message, result, type} JSON as sendResult, but keepCallback lets later
     * results reach the same JavaScript callback.
     */
    fun sendPluginResult(result: Boolean, message: String, type: String, callbackContext: CallbackContext) {
        val jsonObject = JSONObject()
        JSONHelper.put(jsonObject, "message", message)
        JSONHelper.put(jsonObject, "result", result)
        JSONHelper.put(jsonObject, "type", type)
        val pluginResult = PluginResult(PluginResult.Status.OK, jsonObject.toString())
        pluginResult.setKeepCallback(true)
        callbackContext.sendPluginResult(pluginResult)
    }

    /**
     * callbackContext.success sends an OK result without keepCallback, which ends the callback, so
     * nothing can follow it.
     */
    fun sendResult(result: Boolean, message: String, type: String, callbackContext: CallbackContext) {
        val jsonObject = JSONObject()
        JSONHelper.put(jsonObject, "message", message)
        JSONHelper.put(jsonObject, "result", result)
        JSONHelper.put(jsonObject, "type", type)
        callbackContext.success(jsonObject.toString())
    }

    /**
     * Canonicalises both paths, resolving ".." and symbolic links, then climbs the parent chain of
     * path until it meets base or runs out. For example, base /t/file/ and path /t/file/a/b go
     * /t/file/a/b → /t/file/a → /t/file, which returns true. An IOException counts as outside.
     */
    private fun isInsideDir(base: String, path: String): Boolean {
        return try {
            val baseDir = File(base).canonicalFile
            var current: File? = File(path).canonicalFile
            while (current != null) {
                if (current == baseDir) {
                    return true
                }
                current = current.parentFile
            }
            false
        } catch (e: IOException) {
            false
        }
    }

    fun buildViewIntent(path: String): Intent {
        val viewIntent = Intent("android.intent.action.QUICK_VIEW")
        viewIntent.setDataAndType(Uri.parse(path),
                "*/*")
        var flag = 0x20000001
        // Write permission on the Uri is added to the preset flags.
        flag = flag or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        viewIntent.setFlags(flag)
        return viewIntent
    }
}
