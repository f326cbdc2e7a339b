/*
 * Builds a centered, non-cancelable confirm/cancel dialog from a shared layout. build stores the
 * message, button texts, button style and listener in companion-level fields and creates the
 * dialog. bindContent then reads those fields back to fill the views and wire the buttons. Because
 * the fields live in the companion, every dialog built shares them, and each build call overwrites
 * the previous values.
 */
package com.zenvidex.proxyservice.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zenvidex.proxyservice.R

/**
 * 提示的dialog
 */
open class TipDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    companion object {
        private var listener: Listener? = null
        private var messageText: String? = ""
        private var buttonStyle: Int? = null//按钮样式
        private var confirmText: String? = ""
        private var cancelText: String? = ""

        /**
         * Holds the most recently built dialog and is reassigned on each build.
         */
        private lateinit var mDialog: TipDialog


        fun build(
            context: Context,

            message: String? = "",

            listener: Listener?,

            confirmText: String? = null,

            cancelText: String? = null,

            buttonStyle: Int? = 2

        ): TipDialog {
            // Values are stored before bindContent runs because it reads them through the getters,
            // not from these parameters.
            setListener(listener)
            setMessageText(message)
            setButtonStyle(buttonStyle)
            setConfirmText(confirmText)
            setCancelText(cancelText)

            mDialog = TipDialog(context, R.style.commonDialog)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mRootView = inflater.inflate(
                R.layout.layout_commom_blue_tip_dialog,
                null
            )
            bindContent(
                mDialog,
                mRootView
            )
            mDialog.setContentView(mRootView)
            // Back presses and outside taps do not close the dialog; the buttons only notify the
            // listener, and nothing here dismisses it.
            mDialog.setCancelable(false)
            mDialog.setCanceledOnTouchOutside(false)

            val window = mDialog.getWindow()
            window?.let {
                val wl = it.getAttributes()
                wl?.gravity = Gravity.CENTER
            }

            val lp = mDialog.getWindow()?.getAttributes()
            // Dims the content behind the dialog to half, and writes the changed attributes back
            // with setAttributes.
            lp?.dimAmount = 0.5f
            mDialog.getWindow()?.setAttributes(lp)
            return mDialog

        }

        private fun bindContent(
            dialog: TipDialog,
            layout: View
        ) {
            val mContent = layout.findViewById<TextView>(R.id.tip_text)
            val mCancelBtn = layout.findViewById<Button>(R.id.cancel)
            val mConfirmBtn = layout.findViewById<Button>(R.id.confirm)

            // A null text keeps the button text from the layout; build defaults both texts to
            // null.
            getCancelText()?.run {
                mCancelBtn.text = "$this"
            }

            getConfirmText()?.run {
                mConfirmBtn.text = "$this"
            }


            mContent.setVisibility(View.VISIBLE)
            // The listener is looked up at click time, so a later build call changes which
            // listener an earlier dialog notifies; onConfirm always receives null data.
            mConfirmBtn.setOnClickListener {
                getListener()?.onConfirm(dialog, null)
            }
            mContent.setText(getMessageText())


            mCancelBtn.setOnClickListener {
                getListener()?.onCancel(
                    dialog
                )
            }

            getButtonStyle()?.run {
                // Style 1 hides the cancel button for a single-button prompt; the build default 2,
                // any other value or null keeps both buttons.
                if (this == 1) {
                    mCancelBtn.setVisibility(View.GONE)
                }
            }

        }

        fun setButtonStyle(style: Int?) {
            buttonStyle = style
        }

        fun setCancelText(text: String?) {
            cancelText = text
        }

        fun getCancelText(): String? {
            return cancelText

        }

        fun setListener(listener: Listener?) {
            this.listener = listener
        }

        fun getListener(): Listener? {
            return listener

        }

        fun setConfirmText(text: String?) {
            confirmText = text
        }

        fun getConfirmText(): String? {
            return confirmText

        }

        fun setMessageText(text: String?) {
            messageText = text
        }

        fun getButtonStyle(): Int? {
            return buttonStyle

        }

        fun getMessageText(): String? {
            return messageText

        }


    }

    interface Listener {
        fun onConfirm(dialog: TipDialog, data: String?)

        fun onCancel(dialog: TipDialog)

    }
}
