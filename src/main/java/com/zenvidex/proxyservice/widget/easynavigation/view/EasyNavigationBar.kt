/*
 * The builder setters only store values until build() runs. build() sizes the bottom bar, creates
 * one tab per title, and attaches a FragmentPagerAdapter over the fragments. It also adds a page
 * listener that recolours the tabs. Selection always passes through the pager: a tab click or
 * selectTab changes the current item, and onPageSelected then updates the icons and text colours,
 * so the tab views hold no selection state of their own. Titles, icons and fragments are matched
 * by index.
 */
package com.zenvidex.proxyservice.widget.easynavigation.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenvidex.proxyservice.utils.ScreenUtils

/**
 * 底部导航栏：the fragments sit in a pager and the tab bar (addContainerLayout: a top line and one
 * tab per title) lies over its bottom edge, unless hasPadding keeps the pages above it. Set it up
 * with the builder calls, then build(). A tab click goes to OnTabClickListener first, and true
 * from it refuses the click.
 */
class EasyNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * There is one tab per title, so normalIcons and selectIcons need at least as many entries, or
     * showSelected throws.
     */
    private var titles: Array<String> = emptyArray()
    private var normalIcons = IntArray(0)
    private var selectIcons = IntArray(0)
    /**
     * Each fragment is one page, and tab i selects page i.
     */
    private var fragments: List<Fragment> = emptyList()
    /**
     * Required before build(), which dereferences it with !!.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * Text size is in sp, while textTop, navigationHeight and lineHeight are in dp and go through
     * dp() when applied.
     */
    private var textSize = 12
    private var textTop = 2
    private var normalTextColor = 0xFF666666.toInt()
    /**
     * Colours are ARGB ints; 0xFF666666 is an opaque grey.
     */
    private var selectTextColor = 0xFF191919.toInt()
    private var scaleType = ImageView.ScaleType.CENTER_INSIDE
    private var tabClickListener: OnTabClickListener? = null
    private var smoothScroll = false
    private var canScroll = false
    private var navigationHeight = 50
    private var lineHeight = 1
    /**
     * When true, the pager gets a bottom margin equal to the bar height; with the defaults that is
     * 50 + 1 = 51 dp.
     */
    private var hasPadding = false

    /**
     * Swipes are ignored unless canScroll is set, so pages then change only through tabs or
     * selectTab.
     */
    private val pager = object : ViewPager(context) {
        override fun onInterceptTouchEvent(ev: MotionEvent) = canScroll && super.onInterceptTouchEvent(ev)
        override fun onTouchEvent(ev: MotionEvent) = canScroll && super.onTouchEvent(ev)
    }
    private val line = View(context)
    private val tabLayout = LinearLayout(context)

    /** 底部栏（分割线和标签），网页可以隐藏或显示它 */
    val addContainerLayout = LinearLayout(context)

    /** 当前选中的标签 */
    val currentPosition: Int
        get() = pager.currentItem

    init {
        // A FragmentPagerAdapter places its fragments in the pager by its id, so the pager needs
        // an id before an adapter is set.
        pager.id = View.generateViewId()
        addContainerLayout.orientation = LinearLayout.VERTICAL
        addContainerLayout.addView(line)
        addContainerLayout.addView(tabLayout)
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The bar is added after the pager, so it is drawn over the pager's bottom edge.
        addView(addContainerLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun titleItems(titles: Array<String>) = apply { this.titles = titles }
    fun normalIconItems(icons: IntArray) = apply { normalIcons = icons }
    fun selectIconItems(icons: IntArray) = apply { selectIcons = icons }
    fun fragmentList(fragments: List<Fragment>) = apply { this.fragments = fragments }
    fun fragmentManager(manager: FragmentManager) = apply { fragmentManager = manager }
    fun tabTextSize(sp: Int) = apply { textSize = sp }
    fun tabTextTop(dp: Int) = apply { textTop = dp }
    fun normalTextColor(color: Int) = apply { normalTextColor = color }
    fun selectTextColor(color: Int) = apply { selectTextColor = color }
    fun scaleType(type: ImageView.ScaleType) = apply { scaleType = type }
    fun navigationBackground(color: Int) = apply { addContainerLayout.setBackgroundColor(color) }
    fun setOnTabClickListener(listener: OnTabClickListener) = apply { tabClickListener = listener }
    fun smoothScroll(smooth: Boolean) = apply { smoothScroll = smooth }
    fun canScroll(can: Boolean) = apply { canScroll = can }

    /** Only the plain mode, 0 (a row of equal tabs), is drawn. */
    fun navigationMode(mode: Int) = this
    fun navigationHeight(dp: Int) = apply { navigationHeight = dp }
    fun lineHeight(dp: Int) = apply { lineHeight = dp }
    fun lineColor(color: Int) = apply { line.setBackgroundColor(color) }
    fun hasPadding(padding: Boolean) = apply { hasPadding = padding }

    fun build(): EasyNavigationBar {
        line.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(lineHeight))
        tabLayout.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(navigationHeight))
        (pager.layoutParams as LayoutParams).bottomMargin = if (hasPadding) dp(navigationHeight + lineHeight) else 0
        // Clearing the tab row first keeps it from growing if build() runs again.
        tabLayout.removeAllViews()
        titles.forEachIndexed { position, title -> tabLayout.addView(createTab(position, title)) }

        // Every page stays alive, so leaving a tab does not destroy its fragment's view.
        pager.offscreenPageLimit = fragments.size
        pager.adapter = object : FragmentPagerAdapter(fragmentManager!!) {
            override fun getCount() = fragments.size
            override fun getItem(position: Int) = fragments[position]
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Any page change, whether by tab, selectTab or swipe, recolours the tabs.
            override fun onPageSelected(position: Int) = showSelected(position)
        })
        // Setting the adapter does not fire onPageSelected for the first page, so page 0 is
        // painted here by hand.
        showSelected(0)
        return this
    }

    /** 选中标签，与点击相同，但不询问 OnTabClickListener */
    fun selectTab(position: Int) {
        // If position is already the current page, no page change fires and the tabs are not
        // repainted.
        pager.setCurrentItem(position, smoothScroll)
    }

    private fun createTab(position: Int, title: String): View {
        val tab = LinearLayout(context)
        tab.orientation = LinearLayout.VERTICAL
        tab.gravity = Gravity.CENTER
        // Zero width with weight 1 gives every tab an equal share of the row.
        tab.layoutParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        val icon = ImageView(context)
        icon.scaleType = scaleType
        // Icons are fixed at 24 dp square, and scaleType decides how the drawable fits inside.
        tab.addView(icon, LinearLayout.LayoutParams(dp(24), dp(24)))
        val text = TextView(context)
        text.text = title
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat())
        tab.addView(text, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            .apply { topMargin = dp(textTop) })
        tab.setOnClickListener {
            // A null listener or a false answer lets the click through; only true blocks it.
            if (tabClickListener?.onTabClickEvent(it, position) != true) selectTab(position)
        }
        return tab
    }

    private fun showSelected(position: Int) {
        for (i in 0 until tabLayout.childCount) {
            // Child 0 of each tab is the icon and child 1 is the text, in the order createTab adds
            // them.
            val tab = tabLayout.getChildAt(i) as LinearLayout
            val selected = i == position
            (tab.getChildAt(0) as ImageView).setImageResource(
                if (selected) selectIcons[i] else normalIcons[i]
            )
            (tab.getChildAt(1) as TextView).setTextColor(if (selected) selectTextColor else normalTextColor)
            // Setting isSelected lets state-list backgrounds on the tab react to selection.
            tab.isSelected = selected
        }
    }

    private fun dp(value: Int) = ScreenUtils.dp2px(value.toFloat(), context)

    interface OnTabClickListener {
        /** @return true 拦截这次点击，标签不切换 */
        fun onTabClickEvent(view: View, position: Int): Boolean
    }
}
