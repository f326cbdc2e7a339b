/*
 * Feeds a fixed list of prebuilt views to a ViewPager, using each view as its own page key, added
 * on instantiate and removed on destroy.
 */
package com.zenvidex.proxyservice.login.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 轮播控件适配器
 */
class BannerPagerAdapter(
    var views: List<View>
) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean =
        view == `object`

    override fun getCount(): Int = views.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Every page is reported as gone, so notifyDataSetChanged rebuilds all pages.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
