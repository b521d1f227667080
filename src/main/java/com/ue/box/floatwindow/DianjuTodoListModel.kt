/*
 * Holds one user's list of DianjuTodoModel items and carries them through a Parcel. The user id is
 * written first, then the list through each item's own writeToParcel, and the Parcel constructor
 * reads them back in that order.
 */
package com.ue.box.floatwindow

import android.os.Parcel
import android.os.Parcelable

class DianjuTodoListModel() : Parcelable {
    var userId: String = ""
    var list: ArrayList<DianjuTodoModel> = ArrayList()

    constructor(parcel: Parcel) : this() {
        userId = parcel.readString()
        // The companion CREATOR of DianjuTodoModel builds each element of the list.
        list = parcel.createTypedArrayList(DianjuTodoModel)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DianjuTodoListModel(userId=$userId, list=$list)"
    }

    companion object CREATOR : Parcelable.Creator<DianjuTodoListModel> {
        override fun createFromParcel(parcel: Parcel): DianjuTodoListModel {
            return DianjuTodoListModel(parcel)
        }

        override fun newArray(size: Int): Array<DianjuTodoListModel?> {
            return arrayOfNulls(size)
        }
    }


}
