/*
 * Binds a list of guide steps to RecyclerView rows. onCreateViewHolder inflates one row layout,
 * the holder looks up its caption and picture views once, and onBindViewHolder fills them from the
 * bean at that position. The list is held by reference, so changes to it appear only after the
 * adapter is notified.
 */
package com.rensatia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatia.bean.LivingSettingBean
import com.ue.box.R

/**
 * The keep-alive guide's steps, one item each: the step number with its caption above its picture.
 */
class LivingSettingDesAdapter(private val list: MutableList<LivingSettingBean>) :
    RecyclerView.Adapter<LivingSettingDesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tv_living_setting_step)
        val img: ImageView = view.findViewById(R.id.iv_living_setting_step)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so that the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_living_setting_step, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list[position]
        // Step numbers start at 1: the bean at position 0 is shown as "1. caption".
        holder.text.text = "${position + 1}. ${bean.text}"
        holder.img.setImageResource(bean.img)
    }

    override fun getItemCount(): Int = list.size
}
