/*
 * Lists the pending upload tasks in a RecyclerView; UploadActivity is opened by the overlay
 * button.
 */
package com.ue.box.floatwindow

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ue.box.R
import com.ue.box.mmkv.MmkvUtil

class UploadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)
        initView()
    }

    private fun initView() {
        val rvList = findViewById<RecyclerView>(R.id.upload_list)
        rvList.layoutManager = LinearLayoutManager(this)
        // The list is read once when the screen is created, so later queue changes appear only
        // after it is reopened.
        val list = MmkvUtil.getTodo().list
        val adapter = UploadAdapter(this, list)
        rvList.adapter = adapter

    }
}
