/*
 * Configures xCrash to write its crash logs into "tombstones" under the application work
 * directory, then starts it.
 */
package com.ue.box.xcrash

import android.content.Context
import com.ue.box.app.BoxApplication
import xcrash.XCrash

object XcrashUtil {

    fun init(context: Context) {
        val initParameters = XCrash.InitParameters()
        initParameters.setLogDir(BoxApplication.getWorkDir()+"tombstones")
        XCrash.init(context, initParameters)
    }
}
