/*
 * Binds each DianjuTodoModel to a row with its title, a done, uploading or waiting label and one
 * progress bar. The list passed in is read by position, not copied, so the owner must notify the
 * adapter after changing it.
 */
package com.ue.box.floatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ue.box.R

/**
 * 上传任务列表：每项显示标题、上传状态和附件的平均进度
 */
class UploadAdapter(private val context: Context, private val list: ArrayList<DianjuTodoModel>) :
    RecyclerView.Adapter<UploadAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.upload_title)
        val state: TextView = view.findViewById(R.id.upload_state)
        val progress: ProgressBar = view.findViewById(R.id.upload_progress)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_upload, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        // An empty title falls back to the model id.
        holder.title.text = if (model.title.isNotEmpty()) model.title else model.id
        val files = model.attList ?: emptyList()
        // checkUploadAll takes priority: a finished model shows done and 100 even while uploading
        // is still set.
        val done = model.checkUploadAll()
        holder.state.setText(
            when {
                done -> R.string.core_upload_done
                model.uploading -> R.string.core_upload_uploading
                else -> R.string.core_upload_waiting
            }
        )
        // Averages per-file progress, counting a file whose state is true as 100, e.g. files at
        // state true, 40 and 20 give 160 / 3 = 53 by integer division.
        holder.progress.progress = when {
            done -> 100
            files.isEmpty() -> 0
            else -> files.sumOf { if (it.state) 100 else it.progress } / files.size
        }
    }

    override fun getItemCount(): Int = list.size
}
