/* Stand-in for TUIKit's title bar contract. */
package com.tencent.qcloud.tim.uikit.base

interface ITitleBarLayout {
    enum class POSITION { LEFT, MIDDLE, RIGHT }

    fun setTitle(title: String?, position: POSITION)
}
