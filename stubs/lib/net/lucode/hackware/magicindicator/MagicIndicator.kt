/*
 * Stand-in for MagicIndicator (not served by any registry): a frame that shows its navigator, when
 * that is a view, and passes the pager's page events on to it.
 */
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

class MagicIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var navigator: IPagerNavigator? = null
        set(value) {
            field = value
            removeAllViews()
            if (value is View) {
                // Centered at wrapped width; MagicIndicator makes it fill the frame.
                addView(value, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
            }
        }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        navigator?.onPageScrolled(position, positionOffset, positionOffsetPixels)

    fun onPageSelected(position: Int) = navigator?.onPageSelected(position)

    fun onPageScrollStateChanged(state: Int) = navigator?.onPageScrollStateChanged(state)
}
