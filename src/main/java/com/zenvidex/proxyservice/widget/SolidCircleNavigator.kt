/*
 * Draws a row of equal dots for a pager, all in solidCircleColor, then one more dot in circleColor
 * over the current page. Pager callbacks set currentIndex and offset and redraw the view. With
 * followTouch the highlight slides by the scroll offset; without it, the highlight jumps only when
 * a page is selected.
 */
package com.zenvidex.proxyservice.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * 实心圆点指示器：每页一个 solidCircleColor 的圆点，当前页的圆点为 circleColor。With followTouch
 * the current dot slides between pages while the pager is dragged.
 */
class SolidCircleNavigator(context: Context) : View(context), IPagerNavigator {
    var circleCount = 0
        set(value) {
            field = value
            // The width depends on the count, so the view must be measured again.
            requestLayout()
        }
    var circleColor = 0
    var solidCircleColor = 0

    private val radius = 4 * resources.displayMetrics.density
    private val spacing = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var followTouch = false
    var currentIndex = 0
        private set
    private var offset = 0f

    fun setFollowTouch(followTouch: Boolean) {
        this.followTouch = followTouch
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot is 2*radius wide, with spacing between neighbours. For example, 3 dots at
        // density 2 give 3*16 + 2*16 = 80 px, plus padding.
        val width = circleCount * radius * 2 + (circleCount - 1).coerceAtLeast(0) * spacing
        setMeasuredDimension(
            resolveSize(width.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((radius * 2).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /**
     * index may be fractional, so the highlight can sit between two dots.
     */
    private fun centerX(index: Float) = paddingLeft + radius + index * (radius * 2 + spacing)

    override fun onDraw(canvas: Canvas) {
        val cy = height / 2f
        paint.color = solidCircleColor
        for (i in 0 until circleCount) canvas.drawCircle(centerX(i.toFloat()), cy, radius, paint)
        paint.color = circleColor
        // The highlight is drawn last so it covers the dot beneath it. During a drag, currentIndex
        // + offset, for example 1 + 0.25, places it a quarter of the way from dot 1 to dot 2.
        canvas.drawCircle(centerX(currentIndex + offset), cy, radius, paint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Without followTouch, scrolling is ignored, and onPageSelected alone moves the highlight.
        if (followTouch) {
            currentIndex = position
            offset = positionOffset
            invalidate()
        }
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
        offset = 0f
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
