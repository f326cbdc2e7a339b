/*
 * Tests the app's custom widgets against a RightTipsActivity that is created lazily; JUnit makes a
 * new test instance for each test, so each test gets a fresh activity. It covers how HeaderBar
 * reads attributes and handles back, the texts and listener calls of TipDialog, the countdown of
 * VerifyButton and how BannerPagerAdapter adds and removes pages. The countdown runs on the main
 * looper's clock, so idleFor jumps whole seconds without waiting for real time.
 */
package com.zenvidex.proxyservice

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zenvidex.proxyservice.login.adapter.BannerPagerAdapter
import com.zenvidex.proxyservice.login.ui.RightTipsActivity
import com.zenvidex.proxyservice.widget.HeaderBar
import com.zenvidex.proxyservice.widget.TipDialog
import com.zenvidex.proxyservice.widget.VerifyButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val activity by lazy { Robolectric.buildActivity(RightTipsActivity::class.java).setup().get() }

    @Test
    fun headerBarTakesItsAttributesAndGoesBack() {
        // Resource attributes are given as "@drawable/..." strings for Robolectric to resolve.
        // isShowBack set to false hides the back view, and rightText and rightIcon each show their
        // view with a background.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.isShowBack, "false")
            .addAttribute(R.attr.titleText, "标题")
            .addAttribute(R.attr.rightText, "保存")
            .addAttribute(R.attr.rightIcon, "@drawable/ic_logo")
            .addAttribute(R.attr.rightTextBg, "@drawable/bg_dialog")
            .build()
        val full = HeaderBar(activity, attrs)
        assertEquals(View.GONE, full.leftView.visibility)
        assertEquals("标题", full.titleView.text.toString())
        assertEquals("保存", full.rightTextView.text.toString())
        assertEquals(View.VISIBLE, full.rightTextView.visibility)
        assertNotNull(full.rightTextView.background)
        assertEquals(View.VISIBLE, full.rightImageView.visibility)
        assertNotNull(full.rightImageView.background)

        // Without attributes the back view shows and both right views are gone.
        val plain = HeaderBar(activity)
        assertEquals(View.VISIBLE, plain.leftView.visibility)
        assertEquals(View.GONE, plain.rightTextView.visibility)
        assertEquals(View.GONE, plain.rightImageView.visibility)
        var backs = 0
        // With a callback set, a back click goes to it and the activity keeps running. With the
        // callback null, the same click finishes the host activity.
        plain.callback = object : HeaderBar.Callback {
            override fun onBackClick() { backs++ }
        }
        plain.leftView.performClick()
        assertEquals(1, backs)
        assertFalse(activity.isFinishing)
        plain.callback = null
        plain.leftView.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tipDialogShowsItsTextsAndReportsTheButtons() {
        val heard = mutableListOf<String>()
        val listener = object : TipDialog.Listener {
            override fun onConfirm(dialog: TipDialog, data: String?) { heard += "confirm:$data" }
            override fun onCancel(dialog: TipDialog) { heard += "cancel" }
        }
        // The dialog takes its text, its listener and the confirm and cancel labels. It cannot be
        // cancelled by the system, so it closes only through its buttons, and confirm reports null
        // data when none was given.
        val dialog = TipDialog.build(activity, "确认删除？", listener, "删除", "保留")
        assertEquals("确认删除？", dialog.findViewById<TextView>(R.id.tip_text).text.toString())
        assertEquals("删除", dialog.findViewById<TextView>(R.id.confirm).text.toString())
        assertEquals("保留", dialog.findViewById<TextView>(R.id.cancel).text.toString())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.cancel).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<View>(R.id.confirm).performClick()
        dialog.findViewById<View>(R.id.cancel).performClick()
        assertEquals(listOf("confirm:null", "cancel"), heard)

        // buttonStyle 1 hides the cancel button, and confirm falls back to the tip_confirm string.
        val single = TipDialog.build(activity, "提示", listener, buttonStyle = 1)
        assertEquals(View.GONE, single.findViewById<View>(R.id.cancel).visibility)
        assertEquals(activity.getString(R.string.tip_confirm), single.findViewById<TextView>(R.id.confirm).text.toString())
    }

    @Test
    fun verifyButtonCountsDownThenResets() {
        val button = VerifyButton(activity, Robolectric.buildAttributeSet().build())
        assertEquals("获取验证码", button.text.toString())
        var clicks = 0
        button.setOnVerifyBtnClick(object : VerifyButton.ClickListener {
            override fun onClick() { clicks++ }
        })
        // startCountdown calls the click listener at once, a single time.
        button.startCountdown()
        assertEquals(1, clicks)
        // waitFor lets the first tick run. After 59 more seconds the text reads 1 second, and one
        // second later the button is enabled again with a label that differs from its initial one.
        waitFor { button.text.toString() == "60秒后重发" }
        assertFalse(button.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals("1秒后重发", button.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(button.isEnabled)
        assertEquals("发送验证码", button.text.toString())

        button.startCountdown()
        waitFor { button.text.toString() == "60秒后重发" }
        // cancelCountdown stops the ticks but leaves the text and the disabled state as they are.
        // Only resetButton enables the button again, with the text it is given.
        button.cancelCountdown()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals("60秒后重发", button.text.toString())
        assertFalse(button.isEnabled)
        button.resetButton("重新获取")
        assertEquals("重新获取", button.text.toString())
        assertTrue(button.isEnabled)
    }

    @Test
    fun bannerAdapterAddsAndRemovesItsPages() {
        val pages = listOf(View(activity), View(activity))
        val adapter = BannerPagerAdapter(pages)
        val container = FrameLayout(activity)
        assertEquals(2, adapter.count)
        // instantiateItem adds the page for that position to the container and returns the view
        // itself as the key. destroyItem detaches it again.
        val page = adapter.instantiateItem(container, 1)
        assertSame(pages[1], page)
        assertSame(container, pages[1].parent)
        assertTrue(adapter.isViewFromObject(pages[1], page))
        assertFalse(adapter.isViewFromObject(pages[0], page))
        adapter.destroyItem(container, 1, page)
        assertNull(pages[1].parent)
        // POSITION_NONE makes a ViewPager drop this page and create it again when
        // notifyDataSetChanged is called.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(page))
    }
}
