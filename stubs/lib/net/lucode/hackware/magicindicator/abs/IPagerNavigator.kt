/* Stand-in for MagicIndicator (not served by any registry): what an indicator's navigator hears. */
package net.lucode.hackware.magicindicator.abs

interface IPagerNavigator {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun onPageSelected(position: Int)

    fun onPageScrollStateChanged(state: Int)
}
