/*
 * Offers two picture sources and reports the id of the pressed button's view to the listener.
 */
package com.zenvidex.proxyservice.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import com.zenvidex.proxyservice.R

/**
 * 选择图片来源：拍照（pic_choise_btn_xj）或相册（pic_choise_btn_tk），交给 OnChoiceListener；
 * 取消按钮取消对话框，触发其 OnCancelListener。
 */
class PictureChoiseDialog(
    context: Context,
    themeResId: Int,
    private val listener: OnChoiceListener
) : Dialog(context, themeResId) {

    init {
        setContentView(R.layout.dialog_picture_choise)
        // Both source buttons share one listener, so the caller tells them apart by view id; data
        // is always null. The dialog stays open after a choice until the caller closes it.
        val choose = View.OnClickListener { listener.onChoice(it.id, null) }
        findViewById<View>(R.id.pic_choise_btn_xj).setOnClickListener(choose)
        findViewById<View>(R.id.pic_choise_btn_tk).setOnClickListener(choose)
        findViewById<View>(R.id.pic_choise_btn_cancel).setOnClickListener { cancel() }
    }

    interface OnChoiceListener {
        fun onChoice(id: Int, data: Any?)
    }
}
