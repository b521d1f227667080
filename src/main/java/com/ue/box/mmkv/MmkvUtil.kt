package com.ue.box.mmkv

import android.content.Context
import com.tencent.mmkv.MMKV
import com.ue.box.floatwindow.DianjuTodoListModel

object MmkvUtil {
    val TODO = "todo"
    val COMPLETE_TODO = "complete_todo"
    val FAIL_TODO = "fail_todo"

    /**
     * Must run before any MMKV.defaultMMKV() call in this object. Data is stored under the app's
     * files directory in mmkv_data.
     */
    fun initMMKV(context: Context?) {
        val rootDir = "${context?.filesDir?.absolutePath}/mmkv_data"
        MMKV.initialize(context, rootDir)
    }

    fun putTodo(dianjuTodoListModel: DianjuTodoListModel): Boolean {
        return MMKV.defaultMMKV()
            .encode(TODO + "userid", dianjuTodoListModel)
    }

    /**
     * Returns a new empty DianjuTodoListModel when nothing decodes under the key, so callers never
     * receive null.
     */
    fun getTodo(): DianjuTodoListModel {
        return MMKV.defaultMMKV()
            .decodeParcelable(TODO + "userid", DianjuTodoListModel::class.java)
            ?: DianjuTodoListModel()
    }

    fun putCompeleteTodo(dianjuCompleteTodoListModel: DianjuTodoListModel): Boolean {
        return MMKV.defaultMMKV()
            .encode(COMPLETE_TODO + "userid", dianjuCompleteTodoListModel)
    }

    fun getCompeleteTodo(): DianjuTodoListModel {
        return MMKV.defaultMMKV()
            .decodeParcelable(COMPLETE_TODO + "userid", DianjuTodoListModel::class.java)
            ?: DianjuTodoListModel()
    }

    fun putFailTodo(dianjuFailTodoListModel: DianjuTodoListModel): Boolean {
        return MMKV.defaultMMKV()
            .encode(FAIL_TODO + "userid", dianjuFailTodoListModel)
    }

    fun getFailTodo(): DianjuTodoListModel {
        return MMKV.defaultMMKV()
            .decodeParcelable(FAIL_TODO + "userid", DianjuTodoListModel::class.java)
            ?: DianjuTodoListModel()
    }
}
