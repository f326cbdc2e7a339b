package com.zenvidex.proxyservice.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import com.zenvidex.proxyservice.R

/**
 * 权限与隐私说明。Options: 1 leave, 2 agree (then the permissions are asked for), 3 service
 * terms, 4 privacy notice. Leaving and agreeing close the dialog; the two notices keep it open.
 */
class RightTipsDialog(
    context: Context,
    themeResId: Int,
    private val listener: OnOptionClickListener
) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_right_tips)
        // Not cancelable, so the back key cannot close it; only leave or agree do.
        setCancelable(false)
        option(R.id.right_tips_leave, 1, true)
        option(R.id.right_tips_agree, 2, true)
        option(R.id.right_tips_service, 3, false)
        option(R.id.right_tips_privacy, 4, false)
    }

    private fun option(viewId: Int, which: Int, close: Boolean) {
        findViewById<View>(viewId).setOnClickListener {
            // Dismissed before the callback, so the listener already sees the dialog closed.
            if (close) dismiss()
            listener.onOptionClick(which)
        }
    }

    interface OnOptionClickListener {
        fun onOptionClick(which: Int)
    }
}
