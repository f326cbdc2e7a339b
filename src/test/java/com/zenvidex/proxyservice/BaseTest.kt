/*
 * Robolectric tests for the base classes. They cover the AppManager activity stack, and the hook
 * order of BaseActivity and BaseFragment with the layout set directly or inflated later. They also
 * cover the loading dialog and the one-toast rule, the base-url and header interceptors against a
 * local stub server, and how presenters and BaseSubscriber report to a view. setUp runs before
 * each test and empties the shared AppManager stack. One test rewrites
 * BaseConstant.SERVER_ADDRESS, which other code reads.
 */
package com.zenvidex.proxyservice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.mvp.ServicePresenter
import com.kotlin.base.data.net.BaseUrlManagerInterceptor
import com.kotlin.base.data.net.BasicParamsInterceptor
import com.zenvidex.proxyservice.base.AppManager
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.base.BaseFragment
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.base.rx.BaseException
import com.zenvidex.proxyservice.base.rx.BaseSubscriber
import com.zenvidex.proxyservice.widget.LoadingDialog
import com.zenvidex.proxyservice.widget.ToastView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException

/** Records the order in which BaseActivity runs its hooks; "container" picks the async layout. */
class HookActivity : BaseActivity() {
    /**
     * Each hook appends its name, so the list records the call order.
     */
    val calls = mutableListOf<String>()
    /**
     * The mode is read from the launch intent, so each test picks it through hooks().
     */
    override fun useContainerLayout() = intent.getBooleanExtra("container", false)
    override fun getLayoutId() = R.layout.activity_main
    override fun onPreInit(savedInstanceState: Bundle?) { calls += "pre" }
    override fun onPostInit(savedInstanceState: Bundle?) { calls += "post" }
    override fun initData() { calls += "data" }
    override fun initViews() { calls += "views" }
    override fun initImmersionBar() { calls += "bar" }
}

/** The same for BaseFragment. */
class HookFragment(private val container: Boolean) : BaseFragment() {
    /**
     * The mode is fixed at construction. No bar hook is recorded here, so the expected lists have
     * four entries.
     */
    val calls = mutableListOf<String>()
    override fun useContainerLayout() = container
    override fun getLayoutId() = R.layout.activity_main
    override fun onPreInit(savedInstanceState: Bundle?) { calls += "pre" }
    override fun onPostInit(savedInstanceState: Bundle?) { calls += "post" }
    override fun initViews() { calls += "views" }
    override fun initData() { calls += "data" }
}

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    /**
     * The Robolectric application, fetched anew on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        useStubServer()
        // AppManager is a process-wide singleton, so it is emptied to keep one test's activities
        // out of the next.
        AppManager.instance.finishAllActivities()
    }

    /**
     * Returns a controller that has not been started, so each caller chooses how far to drive the
     * lifecycle.
     */
    private fun hooks(container: Boolean) = Robolectric.buildActivity(HookActivity::class.java,
        Intent(app, HookActivity::class.java).putExtra("container", container))

    @Test
    fun appManagerKeepsTheActivityStack() {
        val manager = AppManager.instance
        // Three plain activities, created but not yet tracked by the manager.
        val (a, b, c) = List(3) { Robolectric.buildActivity(Activity::class.java).create().get() }
        manager.pushActivity(a)
        manager.pushActivity(b)
        assertSame(b, manager.getTopActivity())
        // Finishing through the manager both finishes the activity and removes it from the stack.
        manager.finishActivity(b)
        assertTrue(b.isFinishing)
        assertFalse(manager.containsActivity(b))
        // Finishes every other tracked activity, here only a, then pushes c on top.
        manager.finishOthersAndPush(c)
        assertTrue(a.isFinishing)
        assertSame(c, manager.getTopActivity())
        manager.finishAllActivities()
        assertTrue(c.isFinishing)
        assertFalse(manager.containsActivity(c))
    }

    @Test
    fun activityHooksRunInOrderAfterTheLayoutInBothModes() {
        // setup() drives the activity to resumed; with the layout set directly, every hook has
        // already run by then.
        val direct = hooks(false).setup().get()
        assertEquals(listOf("pre", "post", "data", "views", "bar"), direct.calls)
        // Creating a BaseActivity registers it with AppManager.
        assertTrue(AppManager.instance.containsActivity(direct))

        // Only create() runs here: in container mode the layout comes later, so no hook has run
        // yet and the parent panel stays hidden.
        val controller = hooks(true).create()
        val waiting = controller.get()
        assertTrue(waiting.calls.isEmpty())
        assertEquals(View.GONE, waiting.findViewById<View>(R.id.BaseActivityParentPanel).visibility)
        // Waits until the posted inflation has run the hooks.
        waitFor { waiting.calls.isNotEmpty() }
        assertEquals(listOf("pre", "post", "data", "views", "bar"), waiting.calls)
        val panel = waiting.findViewById<FrameLayout>(R.id.BaseActivityParentPanel)
        assertEquals(View.VISIBLE, panel.visibility)
        // The inflated layout is added to the panel exactly once.
        assertEquals(1, panel.childCount)
        // Destroying the activity removes it from AppManager.
        controller.destroy()
        assertFalse(AppManager.instance.containsActivity(waiting))
    }

    @Test
    fun fragmentHooksRunViewsFirstInBothModes() {
        val host = hooks(false).setup().get()
        val direct = HookFragment(false)
        // commitNow runs the fragment's lifecycle synchronously, so its hooks have run before the
        // assertion.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, direct).commitNow()
        // Fragments run views before data, the reverse of the activity's data-then-views order.
        assertEquals(listOf("pre", "post", "views", "data"), direct.calls)
        assertTrue(direct.isContentReady())

        val async = HookFragment(true)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, async).commitNow()
        // Right after the commit the async fragment's content is not ready, since its hooks wait
        // for the inflation.
        assertFalse(async.isContentReady())
        waitFor { async.isContentReady() }
        assertEquals(listOf("pre", "post", "views", "data"), async.calls)
        // findViewCached finds the panel while the fragment's view exists.
        val panel = async.findViewCached(R.id.BaseFragmentParentPanel) as FrameLayout
        assertEquals(1, panel.childCount)
        host.supportFragmentManager.beginTransaction().remove(async).commitNow()
        // After removal the cached lookup gives null, so views are not kept past the fragment's
        // view.
        assertNull(async.findViewCached(R.id.BaseFragmentParentPanel))
    }

    @Test
    fun loadingDialogShowsItsMessageAndIsReleased() {
        val activity = hooks(false).setup().get()
        // The given message replaces the layout's default text.
        val dialog = LoadingDialog.create(activity, "请稍候", canCancel = false)!!
        assertEquals("请稍候", dialog.findViewById<TextView>(R.id.loading_text).text.toString())
        // Robolectric's shadow exposes the cancelable flag.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.show()
        assertTrue(dialog.isShowing)
        dialog.release()
        assertFalse(dialog.isShowing)
        val plain = LoadingDialog.create(activity)!!
        // Without a message, the layout's own text, the loading string, stays.
        assertEquals(activity.getString(R.string.loading), plain.findViewById<TextView>(R.id.loading_text).text.toString())
    }

    @Test
    fun toastViewShowsOneToastAtATime() {
        val toasts = ToastView(app)
        // 1500 ms is not above 2000, so LENGTH_SHORT is used; the 3000 ms call below gives
        // LENGTH_LONG.
        toasts.show("短", 1500)
        val first = ShadowToast.getLatestToast()
        assertEquals(Toast.LENGTH_SHORT, first.duration)
        toasts.show("长", 3000)
        assertEquals("长", lastToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // The second show cancelled the first toast, so only one is visible.
        assertTrue(shadowOf(first).isCancelled)
    }

    @Test
    fun interceptorsRewriteTheBaseUrlAndSetTheHeaders() {
        val stub = Stub.server
        // Requests are sent to this address, and they reach the stub only if the rewrite
        // interceptor replaces it.
        val closed = "http://127.0.0.1:9/"
        BaseConstant.SERVER_ADDRESS = closed
        // The order matters here. The interceptor is built while SERVER_ADDRESS holds the closed
        // address, and then the field is pointed at the stub. The first request, sent to the
        // closed address, is expected to arrive at the stub.
        val rewrite = BaseUrlManagerInterceptor()
        BaseConstant.SERVER_ADDRESS = stub.url
        val params = BasicParamsInterceptor.Builder().addHeaderParam("Device-Type", "android").build()
        // Application interceptors run in the order added, so the url is rewritten before the
        // headers are set.
        val client = OkHttpClient.Builder().addInterceptor(rewrite).addInterceptor(params).build()
        // Each call sets Device-Type to ios itself, so the value the stub sees shows whether the
        // interceptor replaced it.
        val post = { url: String -> client.newCall(Request.Builder().url(url).header("Device-Type", "ios").build()).execute().close() }

        post("${closed}v1/logout")
        val first = stub.requests.last()
        assertEquals("/v1/logout", first.path)
        // The map's android value replaced the request's own ios value.
        assertEquals("android", first.headers["device-type"])
        // The map is live, so removing the entry changes the next request without rebuilding the
        // client.
        params.headerParamsMap.remove("Device-Type")
        post("${stub.url}v1/logout")
        // With no entry in the map, the request's own header passes through unchanged.
        assertEquals("ios", stub.requests.last().headers["device-type"])
    }

    @Test
    fun presentersCheckTheNetworkAndSubscribersReportErrors() {
        val view = RecordingView()
        val presenter = ServicePresenter(hooks(false).setup().get())
        // The view collects the error messages that the presenter and subscriber report.
        presenter.attachView(view)
        assertTrue(presenter.checkNetwork())
        // Robolectric's connectivity shadow drops the active network, so the next check fails and
        // reports to the view.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(presenter.checkNetwork())
        assertEquals(listOf("网络不可用"), view.errors)

        val subscriber = BaseSubscriber<String>(view)
        subscriber.onError(BaseException(400, "验证码错误"))
        subscriber.onError(IOException("offline"))
        subscriber.onCompleted()
        // The first entry is the presenter's earlier report; the later ones come from the
        // subscriber.
        assertEquals(listOf("网络不可用", "验证码错误", ""), view.errors)
        // The view's loading counter is expected to end at -3 after the two errors and the
        // completion.
        assertEquals(-3, view.loading)
    }

    @Test
    fun mainActivityShowsItsLayout() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The content root's first child is a FrameLayout whose first child is a TextView expected
        // to read 代理服务.
        assertEquals("代理服务", (activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout)
            .let { (it.getChildAt(0) as TextView).text.toString() })
    }
}
