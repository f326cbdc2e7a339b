/*
 * Exercises the app's UI helpers under Robolectric: spannable builders, lenient number parsing,
 * view and drawable helpers, toasts and the Rx helpers that unwrap responses and move work between
 * threads. Each test builds its own views or activity from the Robolectric application. The two
 * asynchronous tests depend on waitFor from the shared test support, which keeps idling the main
 * looper until the result arrives, because results are posted there from other threads. The
 * lifecycle test must drive its activity through pause, stop and destroy before the subject emits
 * again, so that only the subscription without an owner still receives values.
 */
package com.zenvidex.proxyservice

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.rx.BaseSubscriber
import com.zenvidex.proxyservice.login.ui.RightTipsActivity
import com.zenvidex.proxyservice.ui.buildColoredSpannable
import com.zenvidex.proxyservice.ui.buildTitleSpannable
import com.zenvidex.proxyservice.ui.setDrawableResources
import com.zenvidex.proxyservice.ui.setDrawables
import com.zenvidex.proxyservice.ui.setOnClick
import com.zenvidex.proxyservice.ui.setOnClickAction
import com.zenvidex.proxyservice.ui.setVisible
import com.zenvidex.proxyservice.ui.showToast
import com.zenvidex.proxyservice.ui.subscribeIo
import com.zenvidex.proxyservice.ui.subscribeWithLifecycle
import com.zenvidex.proxyservice.ui.toDoubleSafe
import com.zenvidex.proxyservice.ui.unwrapResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.Observable
import rx.subjects.BehaviorSubject

@RunWith(RobolectricTestRunner::class)
class UiExtensionsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Turns every span of the given type into a start to end pair over the whole text, so
     * assertions compare ranges and ignore the span objects.
     */
    private fun Spanned.spans(type: Class<*>) = getSpans(0, length, type).map { getSpanStart(it) to getSpanEnd(it) }

    @Test
    fun titleSpannableEnlargesFromTheDotOrSlashAndBoldsBeforeTheSlash() {
        // The size is read from resources rather than written as a number, so the assertion holds
        // whatever density the 15dp dimension resolves to.
        val px = app.resources.getDimensionPixelSize(R.dimen.theme_dimes_text_general_15dp)
        // For "12.50" the size span runs from the dot (index 2) to the end (5), and bold covers
        // all five characters because there is no slash.
        val price = buildTitleSpannable("12.50")!!
        assertEquals(listOf(2 to 5), price.spans(AbsoluteSizeSpan::class.java))
        assertEquals(px, price.getSpans(0, 5, AbsoluteSizeSpan::class.java).single().size)
        assertEquals(listOf(0 to 5), price.spans(StyleSpan::class.java))
        assertEquals(Typeface.BOLD, price.getSpans(0, 5, StyleSpan::class.java).single().style)
        // For "3/5" the size span starts at the slash (1 to 3), and bold stops before it, covering
        // only "3" (0 to 1).
        val ratio = buildTitleSpannable("3/5")!!
        assertEquals(listOf(1 to 3), ratio.spans(AbsoluteSizeSpan::class.java))
        assertEquals(listOf(0 to 1), ratio.spans(StyleSpan::class.java))
        // With neither a dot nor a slash the whole text is bold, and null input gives empty text
        // rather than null.
        assertEquals(listOf(0 to 3), buildTitleSpannable("abc")!!.spans(StyleSpan::class.java))
        assertEquals("", buildTitleSpannable(null).toString())
    }

    @Test
    fun coloredSpannableAppliesOnlyTheGivenSpans() {
        // With both a size and a colour given, the size span covers 1 to 3 and exactly one
        // foreground span carries the colour.
        val both = buildColoredSpannable("abcdef", R.dimen.theme_dimes_text_general_15dp, Color.RED, 1, 3)!!
        assertEquals(listOf(1 to 3), both.spans(AbsoluteSizeSpan::class.java))
        assertEquals(Color.RED, both.getSpans(0, 6, ForegroundColorSpan::class.java).single().foregroundColor)
        // Any::class.java matches every span type, so a count of zero shows that null size and
        // null colour add no spans at all.
        assertEquals(0, buildColoredSpannable("abc", null, null, 0, 1)!!.getSpans(0, 3, Any::class.java).size)
        assertEquals("", buildColoredSpannable(null, null, null, 0, 0).toString())
    }

    @Test
    fun toDoubleSafeFallsBackToZero() {
        // A delta of 0.0 demands exact equality; text that is not a number and null both give 0.0
        // instead of throwing.
        assertEquals(1.5, "1.50".toDoubleSafe(), 0.0)
        assertEquals(0.0, "abc".toDoubleSafe(), 0.0)
        assertEquals(0.0, (null as String?).toDoubleSafe(), 0.0)
    }

    @Test
    fun viewAndDrawableHelpers() {
        val view = TextView(app)
        // Hiding maps to GONE, not INVISIBLE.
        view.setVisible(false)
        assertEquals(View.GONE, view.visibility)
        view.setVisible(true)
        assertEquals(View.VISIBLE, view.visibility)
        var clicks = 0
        // Both click helpers return the receiver. The second listener replaces the first, so
        // clicks end at 1 + 10 = 11; if both listeners ran it would be 12.
        assertSame(view, view.setOnClick(View.OnClickListener { clicks++ }))
        view.performClick()
        assertSame(view, view.setOnClickAction { clicks += 10 })
        view.performClick()
        assertEquals(11, clicks)

        // setDrawables bounds each drawable to its intrinsic size, here 0, 0, 10, 20. Index 1 of
        // compoundDrawables is the top slot, in the order left, top, right, bottom.
        val box = GradientDrawable().apply { setSize(10, 20) }
        view.setDrawables(top = box)
        assertEquals(listOf(0, 0, 10, 20), box.bounds.let { listOf(it.left, it.top, it.right, it.bottom) })
        assertSame(box, view.compoundDrawables[1])
        assertNull(view.compoundDrawables[0])
        // Setting only the left resource clears the earlier top drawable, so this call replaces
        // all four slots, and it bounds the new one to its minimum width.
        view.setDrawableResources(left = R.drawable.ic_logo)
        val logo = view.compoundDrawables[0]
        assertEquals(logo.minimumWidth, logo.bounds.width())
        assertNull(view.compoundDrawables[1])
    }

    @Test
    fun toastsReachTheAppFromAnActivityAContextOrAFragment() {
        val activity = Robolectric.buildActivity(RightTipsActivity::class.java).setup().get()
        showToast(activity, "来自页面")
        assertEquals("来自页面", lastToast())
        showToast(app as android.content.Context, "来自上下文")
        assertEquals("来自上下文", lastToast())
        val fragment = Fragment()
        // commitNow attaches the view-less fragment at once, so it has a host when showToast is
        // called through it.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        showToast(fragment, "来自片段")
        assertEquals("来自片段", lastToast())
    }

    @Test
    fun responsesUnwrapAndIoWorkIsDeliveredOnTheMainThread() {
        // A response built with code 201 still unwraps to its payload "x" and does not end in an
        // error.
        assertEquals("x", unwrapResponse(Observable.just(BaseResp(201L, null, "x"))).toBlocking().first())
        val seen = mutableListOf<Pair<String, Boolean>>()
        // The callable records the thread it ran on, and onNext records whether delivery happened
        // on the main looper.
        subscribeIo(Observable.fromCallable { Thread.currentThread().name }, object : rx.Subscriber<String>() {
            override fun onNext(t: String) {
                seen += t to (Looper.myLooper() == Looper.getMainLooper())
            }
            override fun onCompleted() {}
            override fun onError(e: Throwable?) {}
        })
        waitFor { seen.isNotEmpty() }
        // Threads of RxJava's io scheduler carry this name prefix, so the work ran off the main
        // thread while its result was delivered on it.
        assertTrue(seen.single().first.startsWith("RxIoScheduler"))
        assertTrue(seen.single().second)
    }

    @Test
    fun aLifecycleBoundSubscriptionEndsWithTheActivity() {
        val controller = Robolectric.buildActivity(RightTipsActivity::class.java).setup()
        // The BehaviorSubject replays "a" to each subscriber as it subscribes, so both lists
        // receive one value before the activity ends.
        val subject = BehaviorSubject.create("a")
        val bound = mutableListOf<String>()
        val unbound = mutableListOf<String>()
        val view = RecordingView()
        subscribeWithLifecycle(subject, object : BaseSubscriber<String>(view) {
            override fun onNext(t: String) {
                bound += t
            }
        }, controller.get())
        // A null owner leaves this subscription unbound. It shares the RecordingView with the
        // bound one.
        subscribeWithLifecycle(subject, object : BaseSubscriber<String>(view) {
            override fun onNext(t: String) {
                unbound += t
            }
        }, null)
        waitFor { bound.size == 1 && unbound.size == 1 }
        // After destroy, "b" reaches only the unbound subscriber, and the bound list stays at
        // ["a"].
        controller.pause().stop().destroy()
        subject.onNext("b")
        waitFor { unbound.size == 2 }
        assertEquals(listOf("a"), bound)
        // loading ends at -1, so across both subscribers hideLoading reached the view once more
        // than showLoading did. The message ties the extra call to the ended subscription.
        assertEquals("the ended subscription hid the loading", -1, view.loading)
    }
}
