/*
 * Reports whether the active network is connected.
 */
package com.zenvidex.proxyservice.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /** 当前是否有已连接的网络 */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the call gives null, which reads as false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
