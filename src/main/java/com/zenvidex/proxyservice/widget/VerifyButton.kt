/*
 * Text view that acts as a verification-code button, with a 60-second countdown driven by a
 * Handler on the creating thread's looper. startCountdown begins the ticks and notifies the click
 * listener, and resetButton restores the enabled state.
 */
package com.zenvidex.proxyservice.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenvidex.proxyservice.R

class VerifyButton(context: Context, attr: AttributeSet) : AppCompatTextView(context, attr) {

    init {
        text = "获取验证码"
    }

    private val handler: Handler = Handler()
    private var countdownSeconds = 60

    /**
     * Each tick shows the current count, reschedules itself one second later, then decrements;
     * from 60 it shows 60 down to 0, and the tick showing 0 calls resetButton at once.
     */
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            text = "${countdownSeconds}秒后重发"
            setBackgroundColor(resources.getColor(R.color.transparent))
            setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            isEnabled = false
            if (countdownSeconds > 0) {
                handler.postDelayed(this, 1000)
                countdownSeconds--
            } else {
                resetButton()
            }
        }
    }

    /**
     * Only stops further ticks; the button stays disabled and the count keeps its value until
     * resetButton runs.
     */
    fun cancelCountdown() {
        handler.removeCallbacks(countdownTask)
    }

    fun startCountdown() {
        handler.postDelayed(countdownTask, 0)
        clickListener?.onClick()
    }


    private var clickListener: ClickListener? = null

    fun setOnVerifyBtnClick(listener: ClickListener) {
        clickListener = listener
    }

    interface ClickListener {
        fun onClick()
    }

    fun resetButton(vararg args: String) {
        isEnabled = true
        // An empty call or an empty first argument shows the default label; otherwise the first
        // argument is shown.
        if (args.isEmpty() || args[0] == "") {
            text = "发送验证码"
        } else {
            text = args[0]
        }
        setBackgroundColor(resources.getColor(R.color.transparent))
        //设置字的颜色
        setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
        countdownSeconds = 60
    }


}
