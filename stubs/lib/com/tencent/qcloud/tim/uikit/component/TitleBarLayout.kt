/*
 * Stand-in for TUIKit's title bar: a left group (back: finishes the activity), a title in the
 * middle and a right group, each with a text.
 */
package com.tencent.qcloud.tim.uikit.component

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout

class TitleBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ITitleBarLayout {
    /**
     * Text only. TUIKit's bar also shows a back arrow and a right icon; this one has no icons.
     */
    val leftGroup = LinearLayout(context)
    val rightGroup = LinearLayout(context)
    private val leftTitle = TextView(context)
    private val middleTitle = TextView(context)
    private val rightTitle = TextView(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = (48 * resources.displayMetrics.density).toInt()
        val padding = (12 * resources.displayMetrics.density).toInt()
        leftTitle.text = "返回"
        leftTitle.setPadding(padding, padding, padding, padding)
        rightTitle.setPadding(padding, padding, padding, padding)
        middleTitle.gravity = Gravity.CENTER
        middleTitle.textSize = 17f
        leftGroup.addView(leftTitle)
        rightGroup.addView(rightTitle)
        addView(leftGroup)
        addView(middleTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightGroup)
        leftGroup.setOnClickListener { (context as? Activity)?.finish() }
    }

    override fun setTitle(title: String?, position: ITitleBarLayout.POSITION) {
        when (position) {
            ITitleBarLayout.POSITION.LEFT -> leftTitle.text = title
            ITitleBarLayout.POSITION.MIDDLE -> middleTitle.text = title
            ITitleBarLayout.POSITION.RIGHT -> rightTitle.text = title
        }
    }
}
