/*
 * Runs a background upload queue and shows an overlay button that opens the upload list screen.
 * onCreate stores a task in the pending queue only if that queue is empty, draws the overlay, and
 * loads the pending, complete and fail queues from MmkvUtil into fields. It then calls startUpload
 * on a pool thread. upload sends each unfinished file on its own pool thread and waits for them,
 * then moves the task to the complete or fail queue and calls startUpload again. The three queue
 * fields are shared across pool threads and written back to storage after each change.
 */
package com.ue.box.floatwindow

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.tencent.mmkv.MMKV
import com.ue.asf.task.Result
import com.ue.box.R
import com.ue.box.mmkv.MmkvUtil
import com.ue.oa.http.HttpClientEx
import com.ue.oa.http.UploadProgressListener

import org.apache.http.impl.client.DefaultHttpClient

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class FloatWindowService : Service() {
    /**
     * Pending queue; its first entry is the next task, and the whole queue is re-saved whenever a
     * file's state or progress changes.
     */
    var todoUpload : DianjuTodoListModel ?= null
    /**
     * upload appends tasks here once checkUploadAll reports every file done, then saves it through
     * putCompeleteTodo.
     */
    var todoconpleteUpload : DianjuTodoListModel ?=null
    /**
     * upload moves a task here when checkUploadAll is false after the wait.
     */
    var todoFailUpload : DianjuTodoListModel ?=null
    var context: Context ?= null
    /**
     * No core threads plus a SynchronousQueue means each job runs on an idle thread or a new one,
     * so upload can block one thread while its file jobs run on others; idle threads end after 60
     * seconds.
     */
    var threadPool: ExecutorService?=null
    /**
     * Kept so onDestroy can remove the overlay; it stays null when overlay permission is missing.
     */
    var floatView: TextView ?= null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        threadPool = ThreadPoolExecutor(0, Int.MAX_VALUE,60, TimeUnit.SECONDS, SynchronousQueue<Runnable>())
        // Store a sample pending task before loading the queues, only when none is queued
        val dianjuFileModel = DianjuFileModel().apply {
            path = "本地路径"
            state = true
            url = "www.tencent.com"
            uploadUrl = "上传地址"
        }
        val attList : MutableList<DianjuFileModel> = mutableListOf()
        attList.add(dianjuFileModel)
        val dianjuTodoListModel = DianjuTodoListModel()
        val list = ArrayList<DianjuTodoModel>()
        val dianjuTodoModel = DianjuTodoModel().apply {
            pnid = "1234"
            id = "id1234"
            sendUrl = "http://ww.baidu.com"
            this@apply.attList = attList
        }
        list.add(dianjuTodoModel)
        dianjuTodoListModel.list = list
        dianjuTodoListModel.userId = "666666"
        // Checking for an empty list first means a restart does not overwrite a queue that is
        // already stored.
        if (MmkvUtil.getTodo().list.isEmpty()) MmkvUtil.putTodo(dianjuTodoListModel)

        showFloatWindow()
        // Read after the possible put, so the stored task is in the queue that startUpload walks.
        todoUpload = MmkvUtil.getTodo()
        todoconpleteUpload = MmkvUtil.getCompeleteTodo()
        todoFailUpload = MmkvUtil.getFailTodo()
        Log.i("sadasdada",todoUpload?.toString()+"")
        // upload waits for its files, so the queue is sent off the main thread
        threadPool?.execute { startUpload() }

    }


    /**
     * 悬浮窗：点击打开上传列表。没有悬浮窗权限时不显示
     */
    fun showFloatWindow() {
        // On API 23 and above without overlay permission, this returns before any view is made,
        // leaving floatView null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) return
        // API 26 and above require TYPE_APPLICATION_OVERLAY for overlays; older levels use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE sends key input to whatever window sits beneath the button.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT)
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        floatView = TextView(this).apply {
            setText(R.string.core_upload_list)
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundResource(R.color.colorPrimary)
            setPadding(24, 16, 24, 16)
            setOnClickListener {
                // A Service has no task of its own, so NEW_TASK is needed to start an activity
                // from it.
                startActivity(Intent(context, UploadActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(floatView, params)
    }

    override fun onDestroy() {
        // The let guard skips removeView when the overlay was never added.
        floatView?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        super.onDestroy()
    }

    fun startUpload() {
        // Only the head is handled, and upload calls back here after removing it, so tasks run one
        // at a time; a null or empty list ends the chain.
        if (todoUpload?.list!=null&&todoUpload!!.list.size > 0) {
            upload(todoUpload!!.list[0])
        }
    }

    fun upload(dianjuTodoModel : DianjuTodoModel) {
        if (dianjuTodoModel.attList!=null&&dianjuTodoModel.attList!!.size > 0) {
            // Each submitted job counts down once, whether it succeeds or fails.
            val countDownLatch = CountDownLatch(dianjuTodoModel.needUploadTask.size)
            dianjuTodoModel.uploading = true
            for (i in dianjuTodoModel.attList!!.indices) {
                val dianjuFileModel = dianjuTodoModel.attList!![i]
                // Files already marked true are skipped, for example ones saved as done before a
                // restart.
                if (!dianjuFileModel.state) {
                    threadPool?.execute{
                        val result = uploadFile(dianjuFileModel,dianjuTodoModel)
                        if (result?.result==true) {
                            dianjuFileModel.state = true
                            // Saving the whole queue lets the file's new state survive a restart.
                            MmkvUtil.putTodo(todoUpload!!)
                            countDownLatch.countDown()
                        } else {
                            MmkvUtil.putTodo(todoUpload!!)
                            countDownLatch.countDown()
                        }
                    }
                }
            }
            // Blocks this pool thread until the per-file jobs have counted down.
            countDownLatch.await()
            dianjuTodoModel.uploading = false
            val allUploaded = dianjuTodoModel.checkUploadAll()
            if (allUploaded) {
                //全部上传完了，就从todolist中转移到complete里面
                todoconpleteUpload?.list?.add(dianjuTodoModel)
                // Removing the task before startUpload moves the head forward; otherwise the same
                // task would be picked again.
                todoUpload?.list?.remove(dianjuTodoModel)
                MmkvUtil.putTodo(todoUpload!!)
                MmkvUtil.putCompeleteTodo(todoconpleteUpload!!)
            } else {
                //失败的任务，转移到失败的数据库中
                todoFailUpload?.list?.add(dianjuTodoModel)
                todoUpload?.list?.remove(dianjuTodoModel)
                MmkvUtil.putTodo(todoUpload!!)
                MmkvUtil.putFailTodo(todoFailUpload!!)
            }
            // Each finished task adds one nested call on the same thread.
            startUpload()
        }
    }


    fun uploadFile(dianjuFileModel : DianjuFileModel,dianjuTodoModel : DianjuTodoModel): Result? {
        var lastProgress = 0
        val uploadFile = HttpClientEx.uploadFile(context, dianjuFileModel.uploadUrl, arrayOf(dianjuFileModel.path), null,object : UploadProgressListener {
                override fun progress(progress: Int, defaultHttpClient: DefaultHttpClient?) {
                    // Only rising values are stored, so a repeated or lower progress value causes
                    // no write.
                    if (progress > lastProgress) {
                        dianjuFileModel.progress = progress
                        // Also writes the task under the key "userid" in the default MMKV
                        // instance.
                        MMKV.defaultMMKV().encode("userid",dianjuTodoModel)
                        MmkvUtil.putTodo(todoUpload!!)
                        lastProgress = progress
                    }
                }
            })

        // With reTryCount at 0, failures raise it to 1, 2 and 3, and the fourth result is returned
        // whatever it is, so there are at most four attempts; each attempt starts lastProgress
        // again at 0.
        if ((uploadFile==null||!uploadFile.result)&&dianjuFileModel.reTryCount<3){
            dianjuFileModel.reTryCount += 1
            return uploadFile(dianjuFileModel,dianjuTodoModel)
        }
        return uploadFile
    }

}
