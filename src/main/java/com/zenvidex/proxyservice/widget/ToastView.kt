package com.zenvidex.proxyservice.widget

import android.content.Context
import android.widget.Toast

/**
 * 应用内提示：同一时间只显示一条，新的提示替换旧的。Toast offers two lengths, so ms picks the
 * long one above two seconds.
 */
class ToastView(private val context: Context) {
    private var toast: Toast? = null

    fun show(text: String, ms: Long) {
        // Cancel first so the old toast does not stay up or show after the new one.
        toast?.cancel()
        toast = Toast.makeText(context, text, if (ms > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast?.show()
    }
}
