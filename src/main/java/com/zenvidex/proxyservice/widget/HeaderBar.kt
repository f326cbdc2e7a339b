/*
 * Custom title bar that reads its back-button visibility, title, right text, right icon and
 * right-text background from XML attributes. It inflates its layout into itself and applies those
 * values once during construction. The back button finishes the hosting Activity unless a Callback
 * is set, and the view getters expose the inflated children for later changes.
 */
package com.zenvidex.proxyservice.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.ui.setOnClick
import com.zenvidex.proxyservice.ui.setVisible
import kotlin.jvm.JvmOverloads
import kotlinx.android.synthetic.main.layout_header_bar.view.*
import org.jetbrains.anko.backgroundDrawable

/**
 * 自定义的标题栏
 */
class HeaderBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // 左侧按钮
    private var showLeftIcon: Boolean = true
    // 标题
    private var titleText: String? = null
    // 右侧文字
    private var rightText: String? = null
    // 右侧图标
    private var rightIcon: Drawable? = null
    // 右侧文字背景
    private var rightTextBackground: Drawable? = null

    // 回调
    var callback: Callback? = null

    val leftView: ImageView
        get() = mLeftIv

    val titleView: TextView
        get() = mTitleTv

    val rightTextView: TextView
        get() = mRightTv

    val rightImageView: ImageView
        get() = mRightImage


    init {
        // All attribute values are copied into fields before initViews, which reads only the
        // fields, so the array can be recycled afterwards.
        val array = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar)
        showLeftIcon = array.getBoolean(R.styleable.HeaderBar_isShowBack, true)
        titleText = array.getString(R.styleable.HeaderBar_titleText)
        rightText = array.getString(R.styleable.HeaderBar_rightText)
        rightIcon = array.getDrawable(R.styleable.HeaderBar_rightIcon)
        rightTextBackground =
            array.getDrawable(R.styleable.HeaderBar_rightTextBg)

        initViews()

        array.recycle()
    }

    private fun initViews() {
        View.inflate(context, R.layout.layout_header_bar, this)

        // 左侧控件是否显示
        mLeftIv.visibility = if (showLeftIcon) View.VISIBLE else View.GONE

        // 标题文字
        titleText?.let {
            mTitleTv.text = it
        }

        // 右侧文字
        rightText?.run {
            mRightTv.text = this
            // Right text becomes visible only when the attribute is set; otherwise its visibility
            // stays as the layout defines it.
            mRightTv.visibility = View.VISIBLE
        }

        // 右侧文字背景
        rightTextBackground?.run {
            mRightTv.backgroundDrawable = this
        }

        // 左侧点击
        mLeftIv.setOnClick {
            // With no callback the back button finishes the context only if it is an Activity;
            // with any other context the click does nothing.
            if (callback == null) {
                (context as? Activity)?.finish()
            } else {
                callback?.onBackClick()
            }
        }

        // 是否显示右侧图片
        mRightImage.setVisible(rightIcon != null)
        // The icon is applied as the image view's background, not as its image source.
        rightIcon?.run {
            mRightImage.backgroundDrawable = this
        }
    }

    interface Callback {
        fun onBackClick()
    }

}
