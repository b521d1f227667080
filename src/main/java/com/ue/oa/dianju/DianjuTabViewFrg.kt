/*
 * Hosts a tabbed viewer whose pages are signing pages (DianjuViewFrg) or web pages for forms and
 * attachments, plus a title bar with send, save, back and collection buttons. onViewCreated builds
 * everything from the parent activity's mJsonArray and mainButtons. Send, save and a confirmed
 * exit all run saveDianju on a worker thread. saveDianju saves every changed signing page and
 * waits on the activity's saveCDL. uploadFile then uploads them and waits on uploadCDL, and on
 * success closes the activity as a send or a finish. The flags isSendClick, isfinishClick and
 * hasUploadFailed carry the user's intent and the last upload outcome between these steps.
 */
package com.ue.oa.dianju

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.ue.asf.task.Result
import com.ue.asf.task.TaskItem
import com.ue.asf.task.TaskPoolExecutor
import com.ue.asf.util.DensityUtils
import com.ue.asf.util.Log
import com.ue.box.R
import com.ue.box.fragment.BaseFragment
import com.ue.box.fragment.X5WebFragment
import com.ue.box.util.SystemUtils
import com.ue.box.utils.JSONHelper
import com.ue.oa.config.Feature
import com.ue.oa.http.HttpClientEx
import com.ue.oa.util.LogUtil
import com.ue.oa.view.CustomScrollViewPager
import com.ue.oa.view.WaitDialog

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import unnamed.DianjuViewFrg

class DianjuTabViewFrg : BaseFragment(), View.OnClickListener {
    /**
     * Visible only when canEdit is true.
     */
    private var tabSend: ImageButton? = null// 发送
    private var tabSave: ImageButton? = null// 保存
    lateinit var tablayout: TabLayout
    lateinit var viewpager: CustomScrollViewPager
    lateinit var parentActivity: DianjuTabViewActivity
    /**
     * Its tag holds a Boolean: true means the item is already collected, so the next click calls
     * deleteFocus, and false means it calls setFocusFn.
     */
    private var tabCollection: ImageButton? = null// 收藏
    /**
     * Set by the send button and read after a successful upload to choose closeActivity("send").
     * It also tells the exit dialog and saveDianju that a send, not a close, is under way.
     */
    var isSendClick: Boolean = false
    /**
     * Set by back() so that a successful upload ends with closeActivity("finish").
     */
    var isfinishClick: Boolean = false
    private var setFocusFn = ""
    private var deleteFocus = ""
    private var canEdit = false
    /**
     * While true, isModifyDianjuFrg treats every signing page as changed, so the next save uploads
     * all of them again.
     */
    var hasUploadFailed = false// 是否上传失败
    var types: ArrayList<String> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The pool has zero core threads, an unbounded maximum and a SynchronousQueue. Each task
        // goes to an idle thread or a new one, and idle threads end after 60 seconds. saveDianju
        // blocks on latches, so it must run here and not on the main thread.
        mHandler = Handler(Looper.getMainLooper())
        threadPoolExecutor = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue())
        return inflater.inflate(R.layout.frg_dianju_tab, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentActivity = activity as DianjuTabViewActivity
        initParams()
        initView(view)
        // initTab must run before initButtonState, because it computes the canEdit that decides
        // whether send and save are shown.
        initTab()
        initButtonState()
    }

    private fun initButtonState() {
        tabSend?.visibility = if (canEdit) View.VISIBLE else View.GONE// 有编辑权限 操作按钮才显示
        tabSave?.visibility = if (canEdit) View.VISIBLE else View.GONE//  有编辑权限 保存按钮才显示
        for (i in 0..parentActivity.mainButtons.length() - 1) {
            val item = JSONHelper.getJSONObject(parentActivity.mainButtons, i)
            // Each added button is inserted at index 0 of button_ll, so later entries appear to
            // the left of earlier ones.
            when (JSONHelper.getString(item, "action")) {
                "refuseRecycle" -> {
                    var button = addButton("refuseRecycle", R.drawable.texticon_save)
                    button.setOnClickListener {
                        button.setOnClickListener { }
                    }
                }
                "agreeRecycle" -> {
                    var button = addButton("agreeRecycle", R.drawable.tab_a_collction)
                    button.setOnClickListener {
                        parentActivity.showLoading("agreeRecycle")
                        parentActivity.sendResult(true, "agreeRecycle")
                    }
                }
                "setFocus" -> {
                    setFocusFn = JSONHelper.getString(item, "setFocusFn", "")
                    deleteFocus = JSONHelper.getString(item, "deleteFocusFn", "")
                    tabCollection?.tag = false
                    Log.i("asdasdasdasd", tabCollection?.tag.toString())
                    tabCollection?.visibility = View.VISIBLE// 有此属性 则收藏按钮显示
                    tabCollection?.setImageResource(if (tabCollection?.tag as Boolean) R.drawable.tab_a_collction else R.drawable.tab_collction)
                }
                "deleteFocus" -> {
                    setFocusFn = JSONHelper.getString(item, "setFocusFn", "")
                    deleteFocus = JSONHelper.getString(item, "deleteFocusFn", "")
                    tabCollection?.tag = true
                    Log.i("asdasdasdasd", tabCollection?.tag.toString())
                    tabCollection?.visibility = View.VISIBLE// 有此属性 则收藏按钮显示
                    tabCollection?.setImageResource(if (tabCollection?.tag as Boolean) R.drawable.tab_a_collction else R.drawable.tab_collction)
                }
            }
        }
    }

    private fun initParams() {
    }

    fun getCanEdit():Boolean{
        return canEdit
    }
    fun setCanEdit(can:Boolean){
        this.canEdit = can
    }
    // 初始化tab
    var fragments: ArrayList<Fragment> = arrayListOf()
    var titles: ArrayList<String> = arrayListOf()
    private fun initTab() {

        for (i in 0..parentActivity.mJsonArray.length() - 1) {
            val jsonObject = parentActivity.mJsonArray[i] as JSONObject
            val title = JSONHelper.getString(jsonObject, "title", "")
            val type = JSONHelper.getString(jsonObject, "type", "")
            // A missing canEdit key counts as true.
            val can = JSONHelper.getBoolean (jsonObject,"canEdit",true)
            // The fragment becomes editable if any tab allows it. For example, tabs with canEdit
            // false and canEdit absent give false || false || true, which is true.
            canEdit = canEdit || can
            types.add(type)
            titles.add(title)
            tablayout.addTab(getTab(tablayout, title, i))
            // Only signing pages get the lazy flag and their position. Form and attachment pages
            // get just their fileUrl as "URL".
            if ("sign" == type) {
                var dianjuViewFrg = DianjuViewFrg()
                var bundle = Bundle()
                bundle.putString("DATA", jsonObject.toString())
                bundle.putInt("postion", i)
                bundle.putBoolean("islazy", true)
                dianjuViewFrg.arguments = bundle
                fragments.add(dianjuViewFrg)
            } else if ("form" == type || "attachment" == type) {
                var x5WebFragment = X5WebFragment()
                val fileUrl = JSONHelper.getString (jsonObject,"fileUrl")
                val bundle = Bundle()
                bundle.putString("URL",fileUrl)
                x5WebFragment.arguments = bundle
                fragments.add(x5WebFragment)
            }
        }
        viewpager.setScrollable(false)
        viewpager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            // After a configuration change the pager shows the pages its fragment manager restored,
            // not those made above, so the list is pointed at the page actually shown.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = super.instantiateItem(container, position) as Fragment
                fragments[position] = page
                return page
            }
        }
        // Keeps every page alive so all signing pages can be checked and saved. For example, three
        // pages give a limit of 2. With one page the value is 0, which ViewPager raises to its
        // default of 1.
        viewpager.offscreenPageLimit = fragments.size - 1
        tablayout.setupWithViewPager(viewpager)
        Log.i("sadasdad",canEdit.toString())
    }

    private fun getTab(tabLayout: TabLayout, title: String, position: Int): TabLayout.Tab {
        val tab = tabLayout.newTab()
        val view = LayoutInflater.from(activity).inflate(R.layout.tab_item_view, null)
        val textView = view.findViewById<TextView>(R.id.tab_text)
        textView.text = title
        // Only the first tab starts highlighted, matching the page the pager shows first.
        if (position == 0) {
            textView.setTextColor(Color.parseColor("#33B5E5"))
        }
        tab.customView = view
        return tab
    }

    private fun initView(view: View) {
        tabSend = view.findViewById(R.id.tab_send)
        tabSave = view.findViewById(R.id.tab_save)
        tabCollection = view.findViewById(R.id.tab_collection)
        view.findViewById<View>(R.id.tab_back).setOnClickListener(this)
        view.findViewById<View>(R.id.back_txt).setOnClickListener(this)
        tabSend?.setOnClickListener(this)
        tabSave?.setOnClickListener(this)
        tabCollection?.setOnClickListener(this)
        tablayout = view.findViewById(R.id.tablayout)
        viewpager = view.findViewById(R.id.viewpager)
        tablayout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        tablayout.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tab_back || v.id == R.id.back_txt) {
            back()
        } else if (v.id == R.id.tab_send) {
            isSendClick = true
            isfinishClick = false
            // The first else belongs to the inner if. If the reminder is on and pages changed, the
            // dialog appears only when DIANJU_SEND_SHOW_MESSAGE is set; otherwise the save starts
            // at once. With the reminder off or no changes, the save also starts directly, and
            // saveDianju then offers sendTips.
            if (Feature.DIANJU_EXIT_REMINDING && isModifyDianju())
                if (Feature.DIANJU_SEND_SHOW_MESSAGE)
                    dianjuExitModifyRemding()
                else
                    threadPoolExecutor?.execute(
                            Runnable { saveDianju() }
                    )
            else
                threadPoolExecutor?.execute(
                        Runnable { saveDianju() }
                )
        } else if (v.id == R.id.tab_save) {
            // A save is neither a send nor a close, even after a send or back that failed.
            isSendClick = false
            isfinishClick = false
            threadPoolExecutor?.execute(
                    Runnable { saveDianju() }
            )
        } else if (v.id == R.id.tab_collection) {
            collection()
        }
    }

    fun collection() {
        TaskPoolExecutor.getInstance().execute(object : TaskItem() {
            var data = ""
            var url = ""
            override fun doing() {
                // The tag is read on the task's own thread to pick the endpoint.
                url = if (tabCollection?.tag as Boolean) deleteFocus else setFocusFn
                // An early return leaves data empty. JSONObject("") then throws in update, so the
                // user also sees the "操作失败" toast.
                if (url.isEmpty()) {
                    SystemUtils.showToastOnUIThread(context, "地址不能为空！")
                    return
                }
                // Posts with no form fields; the URL alone identifies the item.
                data = HttpClientEx.doPost(url, LinkedHashMap())
            }

            override fun update(taskResult: Result?) {
                var showText = "操作失败"
                try {
                    val res = JSONObject(data)
                    val result = JSONHelper.getBoolean(res, "result", false)
                    showText = JSONHelper.getString(res, "message", "操作失败")
                    // The icon and tag flip only when the server reports result true. The server's
                    // message is shown either way.
                    if (result) {
                        tabCollection?.tag = !(tabCollection?.tag as Boolean)
                        tabCollection?.setImageResource(if (tabCollection?.tag as Boolean) R.drawable.tab_a_collction else R.drawable.tab_collction)
                    }
                } catch (e: Exception) {
                    LogUtil.printLog("url:" + url + "\nException:" + e)
                }

                SystemUtils.showToast(activity, showText)
            }

        })
    }

    fun back() {
        isfinishClick = true
        isSendClick = false
        // Only unsaved edits trigger the prompt, because isModifyDianju ignores hasUploadFailed.
        // After a failed upload with no new edits, back closes straight away.
        val isModify = isModifyDianju()
        if (Feature.DIANJU_EXIT_REMINDING && isModify)
            dianjuExitModifyRemding()
        else
            closeActivity("finish")
    }

    // 签批单退出修改提示
    fun dianjuExitModifyRemding() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("提示")
        builder.setMessage("签批单已修改，是否需要保存？")
        builder.setNegativeButton(
                "取消",
                { dialog, _ ->
                    if (!isSendClick) {
                        closeActivity("finish")
                    }
                    isSendClick = false
                    isfinishClick = false
                }
        )
        builder.setPositiveButton(
                "确定"
        ) { dialog, _ ->
            dialog.dismiss()
            // Saving keeps the current flags, so a successful upload ends with the send or finish
            // the user started.
            threadPoolExecutor?.execute {
                saveDianju()
            }
        }
        builder.show()
    }

    private var mHandler: Handler? = null

    var threadPoolExecutor: ExecutorService? = null
    // 保存
    private fun saveDianju() {
        // The result holds indexes into fragments. An empty list means there is nothing to save
        // unless this is a send, which still offers to send the unchanged file.
        val flist = isModifyDianjuFrg()

        if (flist.size == 0) {
            if (isSendClick) {
                sendTips()
            } else {
                SystemUtils.showToastOnUIThread(context, "文件未修改")
            }
            return
        }
        // The latch counts one per page to save. await below blocks this worker thread until it
        // reaches zero, and nothing in this class counts it down.
        parentActivity.saveCDL = CountDownLatch(flist.size)
        val waitDialog = WaitDialog()
        waitDialog.setMessage("正在保存，请稍候...")
        waitDialog.show(requireFragmentManager(), "save")
        // 需要保存list加入
        var flags = ArrayList<Boolean>()
        for (p in flist) {
            val tmpFrg = fragments[p]
            if (tmpFrg is DianjuViewFrg) {
                // Collects each page's immediate save result. A single false skips the upload and
                // shows the save-failure toast.
                flags.add(tmpFrg.saveDianju())
            }
        }
        parentActivity.saveCDL?.await()
        waitDialog.dismiss()
        if (!flags.contains(false)) {
            uploadFile(flist)
        } else
            SystemUtils.showToastOnUIThread(context, "文件保存失败！")
    }

    fun sendTips() {
        var builder: AlertDialog.Builder
        // The dialog must be built on the main thread, because saveDianju calls this from a pool
        // thread. The inner Runnable is created and run at once inside the posted block.
        mHandler?.post {
            Runnable {
                builder = AlertDialog.Builder(context)
                builder.setTitle("提示").setMessage("当前文件未修改，确认直接发送吗？")
                builder.setPositiveButton(
                        "发送"
                ) { dialog, _ ->
                    dialog?.dismiss()
                    // Sends the unchanged file without a save or upload.
                    closeActivity("send")// 关闭并发送
                }
                builder.setNegativeButton(
                        "取消"
                ) { dialog, _ ->
                    dialog?.dismiss()
                }
                builder.create().show()
            }.run()
        }
    }

    // 文件上传
    fun uploadFile(modifyDianjuFrg: List<Int>) {
        // One count per page to upload. await below waits for all of them before the results are
        // judged.
        parentActivity.uploadCDL = CountDownLatch(modifyDianjuFrg.size)
        val waitDialog = WaitDialog()
        var uploadResults = ArrayList<Boolean>()
        waitDialog.setMessage("正在进行文件上传，请稍候...\n" + uploadResults.size + "/" + modifyDianjuFrg.size)
        waitDialog.show(requireFragmentManager(), "upload")
        for (p in 0 until modifyDianjuFrg.size) {
            val tmpFrg = fragments[modifyDianjuFrg[p]]
            if (tmpFrg is DianjuViewFrg) {
                // The callback receives each page's upload outcome. The progress text advances
                // only on successes, so the dialog shows a count such as 2/3.
                tmpFrg.saveTask {
                    uploadResults.add(it)
                    if (it)
                        waitDialog.setMessage("正在进行文件上传，请稍候...\n" + uploadResults.size + "/" + modifyDianjuFrg.size)
                }
            }
        }
        parentActivity.uploadCDL?.await()
        waitDialog.dismiss()
        // An empty result list counts as success; one false marks the whole upload as failed and
        // sets hasUploadFailed for the next save.
        if (!uploadResults.contains(false)) {
            hasUploadFailed = false
            SystemUtils.showToastOnUIThread(context, "保存成功")
            if (isSendClick) {
                // Only the flags decide whether the activity closes. A plain save from the save
                // button leaves it open.
                closeActivity("send")
            } else if (isfinishClick)
                closeActivity("finish")
        } else {
            hasUploadFailed = true
            SystemUtils.showToastOnUIThread(context, "文件上传失败！")
        }
    }

    // 获取改动过的签批单Frg
    // 返回所有改动签批单的index
    fun isModifyDianjuFrg(): List<Int> {
        val list = arrayListOf<Int>()
        for (i in 0 until fragments.size) {
            val tmp = fragments[i]
            if (tmp is DianjuViewFrg) {
                val flag = tmp.isModifyDianju()
                // For example, pages [sign, form, sign] with only index 2 edited give [2]. After a
                // failed upload they give [0, 2], because every signing page is resent.
                if (flag || hasUploadFailed) {
                    list.add(i)
                }
            }
        }
        return list.toList()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // 关闭当前activity
    fun closeActivity(type: String) {
        parentActivity.sendResult(true, type)
        // The flags are cleared after finish is requested, so any later callback sees neither a
        // send nor a close pending.
        requireActivity().finish()
        isSendClick = false
        isfinishClick = false
    }

    // 判断是否修改过签批单.
    fun isModifyDianju(): Boolean {
        var modify = false
        // Stops at the first changed signing page. Non-signing pages never count as changes.
        for (tmpFrg in fragments) {
            if (tmpFrg !is DianjuViewFrg)
                continue
            val flag = tmpFrg.isModifyDianju()
            if (flag) {
                modify = flag
                break
            }
        }
        return modify
    }

    /**
     * 同步画笔的设置
     *
     * @param penWidth
     * @param penColor
     */
    fun syncPenSetting(penWidth: Int, penColor: Int) {
        // Applies one pen width and color to every signing page so they all draw alike.
        for (tmpFrg in fragments) {
            if (tmpFrg is DianjuViewFrg) {
                tmpFrg.setPen(penWidth, penColor)
            }
        }
    }

    fun updateState() {
        for ((i, fragment) in fragments.withIndex()) {
            // Pairs each page with the mJsonArray entry at the same index and re-reads its
            // canEdit. Only signing pages receive the new value, and the title bar buttons are
            // then rebuilt from mainButtons.
            val jsonObject = parentActivity.mJsonArray[i] as JSONObject
            var canEdit = JSONHelper.getBoolean(jsonObject, "canEdit")
            if (fragment is DianjuViewFrg) {
                fragment.updateCanEdit(canEdit)
            }
        }
        initButtonState()
    }

    fun addButton(action: String, bg: Int) : ImageButton{
        // The padding is 5dp and the width 48dp, both converted to pixels for the current screen
        // density. The height wraps the image.
        val padding = DensityUtils.dip2px(context, 5f)
        var button = ImageButton(context)
        button.setPadding(padding, padding, padding, padding)
        button.setBackgroundResource(R.drawable.common_titlebar_btn_selector)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        button.setImageResource(bg)
        button.tag = action
        val params = ViewGroup.LayoutParams(
                DensityUtils.dip2px(context, 48f),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<LinearLayoutCompat>(R.id.button_ll).addView(button, 0, params)
        return button
    }
}
