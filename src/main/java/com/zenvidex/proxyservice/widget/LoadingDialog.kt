/*
 * A loading dialog created only through create, which fills in the message and sets how the dialog
 * may be cancelled.
 */
package com.zenvidex.proxyservice.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zenvidex.proxyservice.R

/**
 * 加载中对话框；message 为空时显示默认文字。
 */
class LoadingDialog private constructor(context: Context) : Dialog(context, R.style.commonDialog) {

    init {
        setContentView(R.layout.dialog_loading)
    }

    /** 关闭并不再使用 */
    fun release() {
        // Does nothing when the dialog is not showing, so calling it twice is harmless.
        if (isShowing) dismiss()
    }

    companion object {
        /**
         * With the defaults, canCanceledOnTouchOutside is true but canCancel is false, so neither
         * the back key nor a touch outside closes the dialog. The return value is never null here.
         */
        fun create(
            context: Context,
            message: String? = null,
            canCancel: Boolean = false,
            canCanceledOnTouchOutside: Boolean = true
        ): LoadingDialog? {
            val dialog = LoadingDialog(context)
            if (!message.isNullOrEmpty()) {
                dialog.findViewById<TextView>(R.id.loading_text).text = message
            }
            // Set after the touch-outside flag, which would otherwise make the dialog cancelable.
            dialog.setCanceledOnTouchOutside(canCanceledOnTouchOutside)
            dialog.setCancelable(canCancel)
            return dialog
        }
    }
}
