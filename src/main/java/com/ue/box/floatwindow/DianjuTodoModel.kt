/*
 * Represents one to-do item with its attachments, and checks upload status from each attachment's
 * state flag. Parcel order is id, pnid, title, sendUrl, attachments, then sendTime. uploading is
 * not written and comes back false. update is an Observer callback with an empty body.
 */
package com.ue.box.floatwindow

import android.os.Parcel
import android.os.Parcelable
import java.util.Observable
import java.util.Observer

class DianjuTodoModel() : Parcelable, Observer {
    var id: String = ""
    var pnid: String = ""
    var title: String = ""
    var sendUrl: String = ""
    var attList: List<DianjuFileModel>? = null
    var uploading: Boolean = false
    var sendTime: Long = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        pnid = parcel.readString()
        title = parcel.readString()
        sendUrl = parcel.readString()
        attList = parcel.createTypedArrayList(DianjuFileModel)
        sendTime = parcel.readLong()
    }

    override fun toString(): String {
        return "DianjuTodoModel(id=$id, pnid=$pnid, title=$title, sendUrl=$sendUrl, attList=$attList, sendTime=$sendTime)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(pnid)
        parcel.writeString(title)
        parcel.writeString(sendUrl)
        parcel.writeTypedList(attList)
        parcel.writeLong(sendTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun update(o: Observable?, arg: Any?) {

    }

    /**
     * 返回所有需要上传的文件
     */
    val needUploadTask: ArrayList<DianjuFileModel> get() {
        // Collects the attachments whose state is false, meaning not yet uploaded. A null or empty
        // attList gives an empty list.
        val needUploadFile = ArrayList<DianjuFileModel>()
        val files = attList
        if (files != null && files.size > 0) {
            for (f in files) {
                if (!f.state) {
                    needUploadFile.add(f)
                }
            }
        }
        return needUploadFile
    }

    //检查所有附件是否上传完成
    fun checkUploadAll(): Boolean {
        // Starts true, so a null or empty attList counts as fully uploaded. Any attachment with
        // state false makes the result false; for example, states true, false, true give false.
        var allDone = true
        val files = attList
        if (files != null && files.size > 0) {
            for (f in files) {
                allDone = allDone && f.state
            }
        }
        return allDone
    }

    //检查单子的附件是否上传失败
    fun checkUploadFail(): Boolean {
        // Gives true when every attachment has state true or there are no attachments. A single
        // false state gives false.
        var allDone = true
        val files = attList
        if (files != null && files.size > 0) {
            for (f in files) {
                allDone = allDone && f.state
            }
        }
        return allDone
    }

    companion object CREATOR : Parcelable.Creator<DianjuTodoModel> {
        override fun createFromParcel(parcel: Parcel): DianjuTodoModel {
            return DianjuTodoModel(parcel)
        }

        override fun newArray(size: Int): Array<DianjuTodoModel?> {
            return arrayOfNulls(size)
        }
    }


}
