/*
 * Runs a three-page onboarding pager with a circle indicator and a start button that fades in only
 * on the last page. onCreate sets the layout, builds the button animator, inflates the pages, and
 * then wires the listeners and the indicator. Tapping start records the "is_guide" flag, then
 * opens the home or login screen depending on the session, and closes this screen.
 */
package com.zenvidex.proxyservice.login.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.login.adapter.BannerPagerAdapter
import com.zenvidex.proxyservice.ui.setVisible
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.utils.Preferences
import com.zenvidex.proxyservice.utils.SessionUtils
import com.zenvidex.proxyservice.widget.SolidCircleNavigator
import kotlinx.android.synthetic.main.activity_guide.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.jetbrains.anko.startActivity

class GuideActivity : BaseActivity() {

    /**
     * Assigned once in onCreate; initListeners and initIndicator dereference it with !!, so they
     * must run after that assignment.
     */
    var pages: List<View>? = null

    /**
     * Fade-in for start_btn, built in initLayout, started when the last page is selected and
     * cancelled when another page is.
     */
    var startAnimator: AnimatorSet? = null

    override fun initImmersionBar() {
        super.initImmersionBar()
        // The navigation bar is hidden only on devices that report one; the setup from super
        // applies in every case.
        if (ImmersionBar.hasNavigationBar(this)) {
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) // 隐藏虚拟导航栏
                .init()
        }
    }

    override fun getStatusBarColorRes() = R.color.white

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        // Runs right after setContentView because the animator targets start_btn from the inflated
        // layout.
        initLayout()

        // vp is passed as parent so the pages get its layout params, but they are not attached to
        // it here.
        val pageLayout1 = LayoutInflater.from(this).inflate(R.layout.guide_layout1, vp, false)
        val pageLayout2 = LayoutInflater.from(this).inflate(R.layout.guide_layout2, vp, false)
        val pageLayout3 = LayoutInflater.from(this).inflate(R.layout.guide_layout3, vp, false)
        pages = mutableListOf(pageLayout1, pageLayout2, pageLayout3)
        initListeners()
        initIndicator()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun initLayout() {
        startAnimator = AnimatorSet()

        // Alpha goes from 0 to 1 over 100 ms, so each showStartButton replays the whole fade from
        // transparent.
        val startAnim = ObjectAnimator.ofFloat(start_btn, "alpha", 0f, 1f)
        startAnimator?.duration = 100
        startAnimator?.playTogether(startAnim)
    }

    private fun initIndicator() {
        val navigator = SolidCircleNavigator(this)
        navigator.setFollowTouch(true)
        // One circle per page, so three circles for the three inflated layouts.
        navigator.circleCount = pages!!.size
        navigator.circleColor = Color.parseColor("#4071F9")
        navigator.solidCircleColor = Color.parseColor("#E8E8E8")
        magic_indicator.navigator = navigator

        // Binding lets pager scrolling and page selection move the indicator's active circle.
        ViewPagerHelper.bind(magic_indicator, vp)
    }

    @SuppressLint("SetTextI18n")
    private fun initListeners() {
        start_btn.setOnClickListener {
                // LauncherActivity.navigateNext reads this flag, so later launches skip the guide.
                Preferences.instance.putBoolean("is_guide", true)
                enterApp()
        }

        vp.adapter = BannerPagerAdapter(pages!!)
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // With three pages, position 2 shows the button and positions 0 and 1 hide it. The
                // first page is not reported on setup, so the button keeps its layout visibility
                // until the first swipe.
                if (position == pages!!.size - 1) {
                    showStartButton()
                } else {
                    hideStartButton()
                }
            }
        })
    }

    private fun showStartButton() {
        start_btn.setVisible(true)
        startAnimator?.start()
    }

    private fun hideStartButton() {
        start_btn.setVisible(false)
        // Cancelling stops a fade that is still running while the button is being hidden.
        startAnimator?.cancel()
    }


    @SuppressLint("CheckResult")
    private fun enterApp() {
        // Both branches finish this activity, so Back does not return to the guide.
        if (SessionUtils.isLoggedIn()) {
            LoginManager.refreshRetrofit()
            startActivity<HomeActivity>()
            finish()
        } else {
            LoginManager.logout()
            startActivity<LoginActivity>()
            finish()
        }
    }
}
