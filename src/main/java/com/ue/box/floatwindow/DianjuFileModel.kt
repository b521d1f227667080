/*
 * Describes one attachment of a to-do item and its upload status, and can be passed through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order. progress and
 * reTryCount are not written, so a copy read back from a Parcel has them at 0.
 */
package com.ue.box.floatwindow

import android.os.Parcel
import android.os.Parcelable
import java.util.Observable

class DianjuFileModel() : Observable(), Parcelable {
    var fileId: String = "" //附件id
    var url: String = "" //文件地址
    var path: String = "" //本地路径
    var uploadUrl: String = "" //附件上传后的服务地址
    var state: Boolean = true //false 未上传  true 上传成功   默认是true
    var fileSize: Long = 0 //文件大小
    var localFileSize: Long = 0 //本地文件大小
    var progress: Int = 0 //上传进度
    var reTryCount: Int = 0 //重试次数

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(fileId)
        writeString(url)
        writeString(path)
        writeString(uploadUrl)
        // The boolean is stored as one byte, 1 for true and 0 for false, and the Parcel
        // constructor reads any nonzero byte as true.
        writeByte(if (state) 1 else 0)
        writeLong(fileSize)
        writeLong(localFileSize)
    }

    override fun toString(): String {
        return "DianjuFileModel(fileId=$fileId, url=$url, path=$path, uploadUrl=$uploadUrl, state=$state, fileSize=$fileSize, localFileSize=$localFileSize, progress=$progress)"
    }


    constructor(parcel: Parcel) : this() {
        fileId = parcel.readString()
        url = parcel.readString()
        path = parcel.readString()
        uploadUrl = parcel.readString()
        state = parcel.readByte() != 0.toByte()
        fileSize = parcel.readLong()
        localFileSize = parcel.readLong()
    }

    /**
     * The companion must be named CREATOR so Android's Parcelable machinery can find it when
     * rebuilding objects.
     */
    companion object CREATOR : Parcelable.Creator<DianjuFileModel> {
        override fun createFromParcel(parcel: Parcel): DianjuFileModel {
            return DianjuFileModel(parcel)
        }

        override fun newArray(size: Int): Array<DianjuFileModel?> {
            return arrayOfNulls(size)
        }
    }


}
