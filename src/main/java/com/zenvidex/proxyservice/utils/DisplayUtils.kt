/*
 * Reads the status bar height from the platform's own dimension resource.
 */
package com.zenvidex.proxyservice.utils

import android.content.Context

object DisplayUtils {

    /** 状态栏高度（px），系统没有该尺寸时为 0 */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the resource is not found.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
