/*
 * Shows a dialog listing the permissions the user refused, each with a localized description. The
 * dialog offers either the app's system details settings page or, if asked, closing the activity.
 * One overload takes a plain Activity and Permission beans. The other serves a Cordova plugin and
 * takes raw permission strings. Both build the same non-cancelable dialog, and both launch
 * settings with REQUEST_CODE_PERMISSION, so the result handler can tell that return apart and
 * check the permissions again.
 */
package com.ue.box.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.qw.soul.permission.bean.Permission
import com.ue.box.R
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin

object PermissionUtils {
    /**
     * Request code for the settings screen in both overloads; activity result handlers compare
     * against it.
     */
    const val REQUEST_CODE_PERMISSION = 10111

    fun showPermissionAlert(
        activity: Activity,
        refusedPermissions: Array<Permission>,
        finish: Boolean
    ) {
        val pNames = StringBuilder()
        pNames.append("应用需要以下权限：\n")
        refusedPermissions.forEach {
            // Each refused permission adds one dash-prefixed line, and repeats are not merged.
            // READ_CONTACTS plus WRITE_CONTACTS give the contact description twice.
            pNames.append("-${getPermissionNameDesc(activity, it.permissionName)}\n")
        }
        pNames.append("请前往设置")
        // With setCancelable(false), Back or an outside tap cannot dismiss the dialog, so the user
        // has to pick one of the two buttons.
        AlertDialog.Builder(activity)
            .setTitle("系统消息")
            .setMessage(pNames)
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The "package:" URI points the details settings screen at this app itself.
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivityForResult(intent, REQUEST_CODE_PERMISSION)
            }
            .setNegativeButton("取消") { _, _ ->
                if (finish) {
                    // When finish is false, cancelling only closes the dialog, and the activity
                    // keeps running without the permissions.
                    activity.finish()
                }
            }
            .show()

    }

    fun showPermissionAlert(
        cordova: CordovaInterface,
        plugin: CordovaPlugin,
        refusedPermissions: Array<String>,
        finish: Boolean
    ) {
        val pNames = StringBuilder()
        pNames.append("应用需要以下权限：\n")
        refusedPermissions.forEach {
            // This overload's entries are raw permission name strings, passed straight to the same
            // lookup.
            pNames.append("-${getPermissionNameDesc(cordova.activity, it)}\n")
        }
        pNames.append("请前往设置")
        AlertDialog.Builder(cordova.activity)
            .setTitle("系统消息")
            .setMessage(pNames)
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:" + cordova.activity.packageName)
                // Starting through cordova, not the activity, sends the result to this plugin's
                // onActivityResult.
                cordova.startActivityForResult(plugin, intent, REQUEST_CODE_PERMISSION)
            }
            .setNegativeButton("取消") { _, _ ->
                if (finish) {
                    cordova.activity.finish()
                }
            }
            .show()
    }

    private fun getPermissionNameDesc(context: Context, permission: String): String {
        // Maps both single permissions and permission groups to string resources, and several
        // share one string. Coarse and fine location, for example, both give permission_location.
        // Any name not listed gets permission_undefined.
        return when(permission) {
            Manifest.permission.ACCESS_COARSE_LOCATION -> context.resources.getString(R.string.permission_location)
            Manifest.permission.READ_CONTACTS -> context.resources.getString(R.string.permission_contact)
            Manifest.permission.CALL_PHONE -> context.resources.getString(R.string.permission_call)
            Manifest.permission.CAMERA -> context.resources.getString(R.string.permission_camera)
            Manifest.permission.READ_EXTERNAL_STORAGE -> context.resources.getString(R.string.permission_storage)
            Manifest.permission.READ_PHONE_STATE -> context.resources.getString(R.string.permission_phone_status)
            Manifest.permission.WRITE_CONTACTS -> context.resources.getString(R.string.permission_contact)
            Manifest.permission.GET_ACCOUNTS -> context.resources.getString(R.string.permission_contact)
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> context.resources.getString(R.string.permission_storage)
            Manifest.permission.RECORD_AUDIO -> context.resources.getString(R.string.permission_record)
            Manifest.permission.ACCESS_FINE_LOCATION -> context.resources.getString(R.string.permission_location)
            Manifest.permission_group.PHONE -> context.resources.getString(R.string.permission_call)
            Manifest.permission_group.CAMERA -> context.resources.getString(R.string.permission_camera)
            Manifest.permission_group.CONTACTS -> context.resources.getString(R.string.permission_contact)
            Manifest.permission_group.LOCATION -> context.resources.getString(R.string.permission_location)
            Manifest.permission_group.STORAGE -> context.resources.getString(R.string.permission_storage)
            else -> context.resources.getString(R.string.permission_undefined)
        }
    }
}
