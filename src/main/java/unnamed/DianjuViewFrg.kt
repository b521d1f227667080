/*
 * Downloads one document into the app's temp directory, opens it in a DianjuWrapper for
 * handwritten annotation, and uploads the annotated file when the host tab activity asks for a
 * save. onCreateView reads the DATA JSON arguments, builds the toolbars and starts downloadFile;
 * lazy tabs other than position 0 wait for setUserVisibleHint instead. When the download succeeds,
 * initDianjuContent opens the file and posts message 10001 to dianjuOpenHandler, which sets the
 * write-mode controls. Toolbar clicks go through onClick to wrapper calls that refresh the page
 * label. Saving is two steps: saveDianju writes the strokes and counts down the host's saveCDL,
 * then saveTask uploads path and counts down uploadCDL.
 */
package unnamed

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.ue.asf.task.Result
import com.ue.asf.task.TaskItem
import com.ue.asf.task.TaskPoolExecutor
import com.ue.asf.util.StringHelper
import com.ue.box.R
import com.ue.box.app.ASFApplicationN
import com.ue.box.config.Project
import com.ue.box.fragment.BaseFragment
import com.ue.box.util.SystemUtils
import com.ue.box.utils.JSONHelper
import com.ue.oa.config.Feature
import com.ue.oa.dianju.DianjuTabViewActivity
import com.ue.oa.dianju.util.DianjuWrapper
import com.ue.oa.http.HttpClientEx
import com.ue.oa.util.FileHelperEx
import com.ue.oa.util.Utils
import com.ue.oa.view.ProgressLoadingDialog

import java.io.File

import org.json.JSONObject

import xsf.util.DianjuPluginHelper

/**
 * onCreateView casts the host activity to DianjuTabViewActivity, and the tab buttons and both
 * countdown latches are reached through that reference.
 */
class DianjuViewFrg : BaseFragment(), View.OnClickListener {
    /**
     * Set by downloadFile to the temp "file/" directory plus fileName. Until then it is empty, so
     * saveTask finds no file and reports success without uploading; onDestroy deletes whatever it
     * names.
     */
    var path = ""
        private set
    var res = 0
    private var dianjuXFormContent: LinearLayout? = null
    private var dianjuBar: View? = null
    private var dianjuPageContainer: View? = null
    private var dianjuSettingContainer: LinearLayout? = null
    private var pageView: TextView? = null
    private var dianjuPen: TextView? = null

    private var mTopHandwrittenTxt: TextView?= null
    private var dianju_handwritten_txt: TextView? = null
    private var mRdGroup: RadioGroup? = null

    private var dianjuWrapper: DianjuWrapper? = null
    /**
     * True means finger writing. switchWriteMode toggles it, and the load handler forces it on
     * when FEATURE_DEFAULT_WRITE_MODE is set on a non-EBEN device.
     */
    var isUseFingerWrite = false
    /**
     * Taken from "canEdit" in the DATA JSON (default true). It decides whether the toolbar, the
     * bottom save/send bar and the load-time mode controls appear, and whether the wrapper accepts
     * input.
     */
    private var dianjuEditable = false
    private var fileName = ""
    private var title = ""
    private var uploadUrl = ""
    private var templatePath = ""
    private var templateUrl = ""
    /**
     * Together with postion, decides when the download runs: at once when not lazy or at position
     * 0, otherwise on first visibility.
     */
    private var isLazy = false
    private var postion = 0
    var OPINION_SENT = false
    /**
     * Assigned by saveTask(function) before the upload runs. Invoking it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: ((success: Boolean) -> Unit)

    private var isSendClick = false
    var isfinishClick = false
    /**
     * Set in initOther when Utils.isModel("EBEN") matches; it blocks the default switch to finger
     * writing.
     */
    private var iSEBEN = false
    private var isListener = true

    /**
     * Index into typeArray (0..2), passed to DianjuWrapper.setMode. For example, picking the
     * second item stores 1, and OK calls setMode(1) and shows typeArray[1] on the pen label.
     */
    private var choiceItemsIndex = 0
    /**
     * Built in initOther. onCreateView calls initOther before downloadFile, so it is ready before
     * toggleDianjuPen reads it.
     */
    private lateinit var typeArray: Array<String>

    private lateinit var jsonObject: JSONObject

    private fun getVerify() {
    }

    val TYPE_SEND = "send"
    val TYPE_FINISH = "finish"

    /**
     * Handler() binds to the looper of the thread that creates the fragment. It handles only what
     * == 10001, sent by initDianjuContent with arg1 = 1 when the file opened.
     */
    private val dianjuOpenHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 10001) {
                if (msg.arg1 == 1) {
                    // 加载成功
                    if (dianjuEditable) {
                        if (Feature.FEATURE_MODE_BUTTON) {
                            mRdGroup?.visibility = View.VISIBLE
                            dianjuPen!!.visibility = View.GONE
                        } else {
                            dianjuPen!!.visibility = View.VISIBLE
                            mRdGroup?.visibility = View.GONE
                        }

                        // Applies the current choiceItemsIndex to the wrapper and the pen label
                        // with no toast.
                        toggleDianjuPen(false)
                        // Uses the same labels as switchWriteMode's finger branch, so a later
                        // toggle stays in step.
                        if (Feature.FEATURE_DEFAULT_WRITE_MODE && !iSEBEN) { // 默认笔写
                            isUseFingerWrite = true
                            dianju_handwritten_txt?.text = "切换笔写"
                            mTopHandwrittenTxt?.text = "笔写"
                            switchWriteDianjuValue(isUseFingerWrite)
                        }
                    }
                } else {
                    SystemUtils.showToast(context, "加载失败")
                }
            }
            super.handleMessage(msg)
        }
    }

    private lateinit var fileUrl: String
    lateinit var parentActivity: DianjuTabViewActivity
    var penType = 0
    private var isVisibleToUser = false
    private var isDataInitiated = false

    /**
     * The order matters. initParameters sets dianjuEditable and the URLs; initSignXForm assigns
     * dianjuPen, which initDianjuXForm dereferences; initOther fills typeArray before any load. An
     * exception is printed, and the view inflated so far is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view: View? = null
        try {
            view = inflater.inflate(R.layout.frg_dianju_view, null)
            parentActivity = activity as DianjuTabViewActivity
            initParameters()
            if (Feature.FEATURE_SDK_DIANJU) {
                initSignXForm(view!!)
            }
            initDianjuXForm(view!!)
            initDianjuView()
            initOther()
            // A deferred tab downloads later through setUserVisibleHint.
            if (!isLazy || postion == 0) {
                downloadFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Reads pen settings from the "dianju_info" preferences, falling back to black, size 6 and an
     * empty license.
     */
    private fun initConfig(context: Context?) {
        context?.let {
            val prefs = it.getSharedPreferences("dianju_info", 0)
            penColor = prefs.getInt("pen_color", Color.BLACK)
            penSize = prefs.getInt("pen_size", 6)
            license = prefs.getString("licStr", "")
        }
    }

    private fun dianjuAuth() {
    }

    /**
     * Creates the wrapper once and reuses it afterwards. It then applies editability, pen, finger
     * flag and page text. The pen is set only when penSize > 0, so the default 0 leaves the
     * wrapper's own pen. The outcome goes to dianjuOpenHandler instead of updating the mode
     * controls here.
     */
    fun initDianjuContent() {
        val content = dianjuXFormContent ?: return
        if (dianjuWrapper == null) {
            dianjuWrapper = DianjuWrapper(content.context, content)
        }
        val opened = dianjuWrapper!!.openFile(path)
        dianjuWrapper!!.setEditable(dianjuEditable)
        if (penSize > 0) dianjuWrapper!!.setPen(penSize, penColor)
        switchWriteDianjuValue(isUseFingerWrite)
        pageView?.text = dianjuWrapper!!.pageText
        val msg = dianjuOpenHandler.obtainMessage(10001)
        msg.arg1 = if (opened) 1 else 0
        dianjuOpenHandler.sendMessage(msg)
    }

    /**
     * The pre-draw listener returns true, so it never cancels a draw pass.
     */
    private fun initDianjuView() {
        if (context == null) {
            return
        }
        dianjuXFormContent!!.viewTreeObserver.addOnPreDrawListener {
            if (isListener) {
                isListener = false
            }
            true
        }
    }

    /**
     * Visibility here comes from feature flags. The bottom save/send bar appears only when
     * DIANJU_BOTTOM_SEND_SAVE is set and the document is editable.
     */
    private fun initDianjuXForm(view: View) {
        dianjuXFormContent = view.findViewById<View>(R.id.dianju_xform_content) as LinearLayout
        if (Feature.DIANJU_ADDPAGE) {
            val dianjuAddPage = view.findViewById<View>(R.id.dianju_addPage) as TextView
            dianjuAddPage.setOnClickListener(this)
            dianjuAddPage.visibility = View.VISIBLE
        }
        if (Feature.DIANJU_BOTTOM_SEND_SAVE) {
            view.findViewById<View>(R.id.xform_titlebar_dianju).setBackgroundColor(Color.parseColor("#3296fa"))
            view.findViewById<View>(R.id.common_titlebar).setBackgroundColor(Color.parseColor("#3296fa"))
            if (dianjuEditable) {
                view.findViewById<View>(R.id.bottom_save_send).visibility = View.VISIBLE
            }
        }
        if (Feature.FEATURE_DIANJU_NOT_EBEN_CANEDIT) {
            dianju_handwritten_txt = view.findViewById<View>(R.id.dianju_handwritten_txt) as TextView
            dianju_handwritten_txt!!.visibility = View.VISIBLE
            dianju_handwritten_txt!!.setOnClickListener(this)
        }
        // The nullable cast leaves mRdGroup null when rd_group is absent, and the ?. calls then
        // skip it.
        mRdGroup = view.findViewById<View>(R.id.rd_group) as RadioGroup?
        if (Feature.FEATURE_MODE_BUTTON) {
            mRdGroup?.visibility = View.VISIBLE
            dianjuPen!!.visibility = View.GONE
        } else {
            dianjuPen!!.visibility = View.VISIBLE
            mRdGroup?.visibility = View.GONE
        }
    }

    /**
     * Hides the toolbar for read-only documents and makes this fragment the listener for each
     * toolbar and bottom-bar button.
     */
    private fun initSignXForm(root: View) {
        dianjuBar = root.findViewById<View>(R.id.xform_titlebar_dianju)
        dianjuBar!!.visibility = if (dianjuEditable) View.VISIBLE else View.GONE
        dianjuPageContainer = root.findViewById(R.id.dianju_page_container)
        dianjuSettingContainer = root.findViewById<View>(R.id.dianju_setting_container) as LinearLayout?
        if (Project.PROJECT_NEIMENG_PARTY_SM) {
            dianjuSettingContainer?.setGravity(Gravity.CENTER_VERTICAL or Gravity.LEFT)
        }
        root.findViewById<View>(R.id.dianju_undo).setOnClickListener(this)
        root.findViewById<View>(R.id.dianju_clear).setOnClickListener(this)
        root.findViewById<View>(R.id.dianju_setting).setOnClickListener(this)
        root.findViewById<View>(R.id.dianju_pan_setting).setOnClickListener(this)
        root.findViewById<View>(R.id.dianju_previous_page).setOnClickListener(this)
        root.findViewById<View>(R.id.dianju_next_page).setOnClickListener(this)
        root.findViewById<View>(R.id.save_bottom).setOnClickListener(this)
        root.findViewById<View>(R.id.send_bottom).setOnClickListener(this)

        dianjuPen = root.findViewById<View>(R.id.dianju_pen) as TextView
        dianjuPen!!.setOnClickListener(this)

        pageView = root.findViewById<View>(R.id.dianju_page_view) as TextView
        dianjuXFormContent = root.findViewById<View>(R.id.dianju_xform_content) as LinearLayout
    }


    /**
     * Dispatches on view id. Each undo, page or mode action ends in a wrapper call.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.dianju_undo) {
            undo()
        } else if (v.id == R.id.dianju_clear) {
            confirmClear()
        } else if (v.id == R.id.dianju_previous_page) {
            previousPage()
        } else if (v.id == R.id.dianju_next_page) {
            nextPage()
        } else if (v.id == R.id.dianju_pen) {
            showTypeSwitch()
        } else if (v.id == R.id.dianju_pan_setting) {
        } else if (v.id == R.id.dianju_addPage) {
        } else if (v.id == R.id.dianju_handwritten_txt) {
            switchWriteMode()
        } else if (v.id == R.id.save_bottom) {
            // The bottom bar saves and sends as the tab screen's own buttons do, with the upload.
            parentActivity.findViewById<View>(R.id.tab_save).performClick()
        } else if (v.id == R.id.send_bottom) {
            // Delegates to the host's send button, as save_bottom does for saving.
            parentActivity.findViewById<View>(R.id.tab_send).performClick()
        }
    }


    /**
     * Flips the flag, updates both labels to match, then pushes the new value to the wrapper.
     */
    fun switchWriteMode(){
        isUseFingerWrite = !isUseFingerWrite
        if (isUseFingerWrite) {
            dianju_handwritten_txt?.text = "切换笔写"
            mTopHandwrittenTxt?.text = "笔写"
        } else {
            dianju_handwritten_txt?.text = "切换手写"
            mTopHandwrittenTxt?.text = "手写"
        }
        switchWriteDianjuValue(isUseFingerWrite)
    }

    /**
     * A tapped choice is stored in choiceItemsIndex at once. Only OK sends it to the wrapper and
     * shows the confirmation toast.
     */
    private fun showTypeSwitch() {
        val mDialog = AlertDialog.Builder(context).setTitle("\u5207\u6362\u6A21\u5F0F").setIcon(android.R.drawable.ic_dialog_info)
            .setSingleChoiceItems(typeArray, choiceItemsIndex) { _, which -> choiceItemsIndex = which }
            .setPositiveButton(R.string.vpn_ok) { _, _ -> toggleDianjuPen(true) }
            .setNegativeButton(R.string.vpn_cancel, null).create()
        mDialog.show()
    }

    private fun toggleDianjuPen(enableTip: Boolean) {
        dianjuWrapper?.setMode(choiceItemsIndex)
        dianjuPen?.text = typeArray[choiceItemsIndex]
        if (enableTip) {
            SystemUtils.showToast(context, "已切换为" + typeArray[choiceItemsIndex])
        }
    }

    /**
     * Does nothing before the wrapper exists; initDianjuContent applies isUseFingerWrite once it
     * opens the file.
     */
    fun switchWriteDianjuValue(isUseFingerWrite: Boolean) {
        dianjuWrapper?.setFingerWrite(isUseFingerWrite)
    }

    /**
     * Writes the strokes into the downloaded file, which saveTask then uploads. Counts the host's
     * saveCDL down once, whatever the outcome, since the tab container waits on it.
     */
    fun saveDianju(): Boolean {
        // False when no wrapper exists yet, that is, before a download has succeeded.
        val saved = dianjuWrapper?.save() ?: false
        parentActivity.saveCDL?.countDown()
        return saved
    }

    /**
     * Keeps the values so initDianjuContent can apply them if the wrapper is created later.
     */
    fun setPen(penWidth: Int, penColor: Int) {
        this.penSize = penWidth
        this.penColor = penColor
        dianjuWrapper?.setPen(penWidth, penColor)
    }

    /**
     * Each navigation or undo method re-reads pageText, because the wrapper's action can change
     * the page shown.
     */
    fun undo() {
        dianjuWrapper?.undo()
        pageView?.text = dianjuWrapper?.pageText
    }

    fun undoAll() {
        dianjuWrapper?.undoAll()
        pageView?.text = dianjuWrapper?.pageText
    }

    fun nextPage() {
        dianjuWrapper?.nextPage()
        pageView?.text = dianjuWrapper?.pageText
    }


    fun previousPage() {
        dianjuWrapper?.previousPage()
        pageView?.text = dianjuWrapper?.pageText
    }

    /**
     * Clears unsaved strokes with undoAll only after the user confirms.
     */
    fun confirmClear() {
        if (context == null) {
            return
        }
        val alert = AlertDialog.Builder(context)
        alert.setTitle("提示")
        alert.setMessage("是否清空未保存的意见?")
        alert.setPositiveButton("是") { _: DialogInterface?, _: Int ->
            undoAll()
        }
        alert.setNegativeButton("否", null)
        alert.show()
    }

    /**
     * Changes only the toolbar and the wrapper; the bottom save/send bar keeps the visibility
     * chosen in initDianjuXForm.
     */
    fun updateCanEdit(canEdit: Boolean) {
        dianjuEditable = canEdit
        dianjuBar?.visibility = if (canEdit) View.VISIBLE else View.GONE
        dianjuWrapper?.setEditable(canEdit)
    }

    var verifyResult = ""

    /**
     * Requires arguments, because of bundle!!. A missing or malformed DATA string makes JSONObject
     * throw, and onCreateView's catch then skips the rest of setup.
     */
    private fun initParameters() {
        if (context != null) {
            if (StringHelper.isNotNullAndEmpty(title)) {
                title = title.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }
            val bundle = arguments
            val data = bundle?.getString("DATA", "")
            isLazy = bundle!!.getBoolean("islazy", false)
            postion = bundle.getInt("postion")
            jsonObject = JSONObject(data)
            fileUrl = JSONHelper.getString(jsonObject, "fileUrl", "")
            uploadUrl = JSONHelper.getString(jsonObject, "uploadUrl", "")
            fileName = JSONHelper.getString(jsonObject, "fileName", "")
            dianjuEditable = JSONHelper.getBoolean(jsonObject, "canEdit", true)
        }
    }

    /**
     * Removes the downloaded copy when the fragment is destroyed, so a later save must come first.
     */
    override fun onDestroy() {
        FileHelperEx.deleteFile(path)
        FileHelperEx.deleteFile(templatePath)
        super.onDestroy()
    }

    /**
     * 意见是否修改
     */
    fun isModifyDianju(): Boolean {
        return dianjuWrapper?.isModified() ?: false
    }

    /**
     * The order of the three labels fixes the mode index passed to setMode.
     */
    private fun initOther() {
        OPINION_SENT = false
        if (Utils.isModel("EBEN")) {
            iSEBEN = true
        }
        val arrayList = ArrayList<String>()
        arrayList.add("手写模式")
        arrayList.add("查看模式")
        arrayList.add("擦除模式")
        typeArray = arrayList.toTypedArray()
    }

    /**
     * Returns RESULT_OK with closeByUser under "TYPE" and finishes the host.
     */
    fun closeActivity(closeByUser: String?) {
        val intent = Intent()
        intent.putExtra("TYPE", closeByUser)
        requireActivity().setResult(RESULT_OK, intent)
        requireActivity().finish()
    }


    /**
     * Cancel closes with TYPE_FINISH unless a send is pending, and clears both click flags either
     * way. Confirm only saves (counting down saveCDL) and leaves the screen open.
     */
    fun dianjuExitModifyRemding() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("提示")
        builder.setMessage("签批单已修改，是否需要保存？")
        builder.setNegativeButton("取消") { dialogInterface: DialogInterface?, i: Int ->
            if (!isSendClick) {
                closeActivity(TYPE_FINISH)
            }
            isSendClick = false
            isfinishClick = false
        }
        builder.setPositiveButton("确定") { dialogInterface: DialogInterface?, i: Int -> saveDianju() }
        builder.show()
    }

    /**
     * Rejects names that leave the download directory. For example, fileName "../a.pdf" resolves
     * beside "file/" rather than inside it, so the toast shows and nothing is fetched.
     */
    fun downloadFile() {
        val downloadDir = File(ASFApplicationN.getTempDir() + "file/")
        if (!isInsideDir(downloadDir, File(downloadDir, fileName))) {
            SystemUtils.showToast(context, "签批单下载失败！")
            return
        }
        val mProgressDialog = ProgressLoadingDialog(context)
        mProgressDialog.setMessage("正在下载，请稍候...")
        mProgressDialog.progress = 0
        mProgressDialog.setCancelText("取消下载")
        // Cancelling interrupts only this download's thread: taskExecutor is the app's shared pool,
        // which saveTask submits to as well, so it is not shut down.
        mProgressDialog.setOnCancelClickListener {
            mProgressDialog.dismiss()
            downloadThread?.interrupt()
            DianjuPluginHelper.showTips = false
        }
        mProgressDialog.show()
        val httpClientEx = HttpClientEx()
        // Assigned before the task starts, so onDestroy and saveTask see it even if the download
        // fails.
        path = ASFApplicationN.getTempDir() + "file/" + fileName
        taskExecutor?.execute(object : TaskItem() {
            var result = false
            override fun doing() {
                // Recorded so the cancel button can interrupt this exact thread; it is cleared
                // once downFile returns.
                downloadThread = Thread.currentThread()
                // Progress arrives on the worker thread and is moved to the UI thread; reaching
                // 100 closes the dialog early.
                result = httpClientEx.downFile(null, fileUrl, path) { progress ->
                    requireActivity().runOnUiThread {
                        mProgressDialog.progress = progress
                        if (100 == progress) {
                            mProgressDialog.dismiss()
                        }
                    }
                }
                downloadThread = null
            }

            // isDataInitiated is set only on success, so a failed lazy tab downloads again the
            // next time it becomes visible.
            override fun update(taskResult: Result?) {
                mProgressDialog.dismiss()
                if (result) {
                    isDataInitiated = true
                    initDianjuContent()
                } else {
                    SystemUtils.showToastOnUIThread(context, "签批单下载失败！")
                }
            }
        })
    }

    /**
     * canonicalPath resolves ".." and links before comparing. The trailing separator stops
     * "/tmp/file2/x" from matching base "/tmp/file".
     */
    private fun isInsideDir(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return target.canonicalPath.startsWith(prefix)
    }

    /**
     * Triggers the deferred download for lazy tabs other than position 0, only once data has not
     * yet loaded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        if (isLazy && isVisibleToUser && 0 != postion && !isDataInitiated) {
            downloadFile()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }


    /**
     * A single TaskItem instance is reused for every save. It uploads path to uploadUrl, reports
     * through callback, then counts down uploadCDL.
     */
    private val saveTask: TaskItem = object : TaskItem() {
        var res: Result? = null
        override fun doing() {
            HttpClientEx()
            // The upload Result is kept in res and also handed to setResult.
            res = HttpClientEx.uploadFile(activity, uploadUrl, arrayOf(path), null, SaveTaskDoingProgressListener())
            setResult(res)
        }

        // Success stays false when no Result was produced.
        override fun update(result: Result?) {
            var success = false
            res?.run {
                success = this.result
            }
            callback(success)
            parentActivity.uploadCDL?.countDown()
        }
    }

    private var taskExecutor: TaskPoolExecutor? = TaskPoolExecutor.getInstance()
    /**
     * Volatile because the pool thread writes it while the cancel listener reads it on the UI
     * thread.
     */
    @Volatile private var downloadThread: Thread? = null

    /**
     * When no file exists (no download yet, or an empty path), it reports success at once and
     * still counts down uploadCDL. Each call therefore releases the host's latch once.
     */
    fun saveTask(function: (success: Boolean) -> Unit) {
        callback = function
        val file = File(path)
        if (file.exists()) {
            taskExecutor!!.execute(saveTask)
        } else {
            callback(true)
            parentActivity.uploadCDL?.countDown()
        }
    }

    var strPenText = ""

    /**
     * penColor and penSize start at 0. initDianjuContent skips setPen until setPen or initConfig
     * supplies a size.
     */
    private var penColor = 0
    private var penSize = 0
    private var license: String? = null
}
