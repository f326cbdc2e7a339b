/*
 * Drives the home screen of a freshly logged-in user under Robolectric. It covers the four tabs,
 * chat sign-in, the role check that guards the orders tab and the notification prompt. It also
 * covers back handling and the web tabs with their JavaScript bridge, link handling, titles and
 * file chooser. home() logs in by phone and builds the activity, keeping its controller so
 * tearDown can pause, stop and destroy it after each test. Tests that swap a global URL,
 * ChatApi.signUrl or LoginModel.userTokenUrl, restore it in finally so later tests reach the stub
 * server again. page() and system() reach a web fragment and the Robolectric shadow of the
 * platform WebView inside it, which records loaded URLs, history and bridge objects.
 */
package com.zenvidex.proxyservice

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appserver.StubServer
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.zenvidex.proxyservice.base.web.BaseWebFragment
import com.zenvidex.proxyservice.chat.api.ChatApi
import com.zenvidex.proxyservice.home.ui.ClientFragment
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.home.ui.MineFragment
import com.zenvidex.proxyservice.home.ui.OrderFragment
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.ui.LoginActivity
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.DisplayUtils
import com.zenvidex.proxyservice.utils.SessionUtils
import com.zenvidex.proxyservice.widget.TipDialog
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Handle to the stub server set up before each test; tests read the requests it has received.
     */
    private lateinit var stub: StubServer
    /**
     * Stays null until home() runs, so tearDown only tears down a screen that was actually built.
     */
    private var controller: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        stub = useStubServer()
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /** Home for a freshly logged-in phone; users whose id ends in an odd digit are staff (role 2). */
    private fun home(phone: String): HomeActivity {
        loginAs(phone)
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * The tab views are the children of the container's second child. Positions 0 to 3 follow the
     * tab order 消息, 客户, 订单, 我的, and each tab's second child is its label.
     */
    private fun HomeActivity.tab(position: Int) =
        (navigationBar.addContainerLayout.getChildAt(1) as ViewGroup).getChildAt(position)

    /**
     * Waits until the stub server has seen a request with exactly this path.
     */
    private fun HomeActivity.requested(path: String) = waitFor { stub.requests.any { it.path == path } }

    /**
     * Reified so the fragment class can be matched at runtime. Waits until such a fragment exists
     * and has its web view, then returns the first one.
     */
    private inline fun <reified F : BaseWebFragment> HomeActivity.page(): F {
        waitFor { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.webView != null }
        return supportFragmentManager.fragments.filterIsInstance<F>().first()
    }

    /**
     * The fragment's web view wraps a platform android.webkit.WebView. Its Robolectric shadow
     * records loads, history and JavaScript interfaces.
     */
    private fun BaseWebFragment.system() = shadowOf(webView.view as android.webkit.WebView) as ShadowWebView

    @Test
    fun homeHasFourTabsSignsInToChatAndLetsAnOwnerOpenOrders() {
        val activity = home("13800000020")
        assertEquals(listOf("消息", "客户", "订单", "我的"),
            (0..3).map { ((activity.tab(it) as ViewGroup).getChildAt(1) as TextView).text.toString() })
        // Chat sign-in runs after the screen opens, so the test waits for its success toast before
        // checking the signed-in user.
        waitFor { lastToast() == "登录成功" }
        assertEquals("u13800000020", TUIKit.loginUser)

        // Clicks again until the bar reports position 2, because the owner's role may not be known
        // when the first click lands.
        waitFor { activity.tab(2).performClick(); activity.navigationBar.currentPosition == 2 }
        assertTrue(activity.tab(2).isSelected)
        assertFalse(activity.tab(0).isSelected)
    }

    @Test
    fun staffCannotOpenTheOrdersTab() {
        // 13800000021 ends in 1, so this user is staff.
        val activity = home("13800000021")
        activity.requested("/web/manager-srv/v0/token/user")
        // Lets the role answer be handled before the click. The orders click must then be refused
        // with a toast, leaving the bar at 0, while the clients tab still opens.
        repeat(10) { waitFor { true } }
        activity.tab(2).performClick()
        assertEquals("当前无权限查看该栏目内容", lastToast())
        assertEquals(0, activity.navigationBar.currentPosition)
        activity.tab(1).performClick()
        assertEquals(1, activity.navigationBar.currentPosition)
    }

    @Test
    fun aSignatureTheChatServiceRefusesIsToasted() {
        val server = MockWebServer()
        // The mock answers the sign request with code 200 but a signature the chat service
        // rejects. The failure therefore comes from the chat sign-in, not from the HTTP call.
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"sign":"not-a-signature"}}"""))
        val signUrl = ChatApi.signUrl
        ChatApi.signUrl = server.url("/v0/user/sign").toString()
        try {
            home("13800000022")
            waitFor { lastToast() == "IM 登录失败" }
            // A rejected signature leaves no signed-in chat user.
            assertNull(TUIKit.loginUser)
        } finally {
            ChatApi.signUrl = signUrl
            server.shutdown()
        }
    }

    @Test
    fun aRoleRequestWithoutNetworkIsToastedAndKeepsOrdersClosed() {
        val roleUrl = LoginModel.userTokenUrl
        // Binding port 0 picks a free port, and use closes it at once. Nothing listens there, so
        // the role request cannot connect, and its toast is expected to mention 127.0.0.1.
        LoginModel.userTokenUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/web/manager-srv/v0/token/user"
        try {
            val activity = home("13800000024")
            waitFor { lastToast()?.contains("127.0.0.1") == true }
            activity.tab(2).performClick()
            // Without a role, the orders tab stays closed, as it does for staff.
            assertEquals(0, activity.navigationBar.currentPosition)
        } finally {
            LoginModel.userTokenUrl = roleUrl
        }
    }

    @Test
    fun notificationsOffBringTheirSettingsPrompt() {
        val app = RuntimeEnvironment.getApplication()
        // The notification manager shadow now reports notifications as disabled, which makes the
        // home screen show its TipDialog.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val activity = home("13800000026")
        val dialog = ShadowDialog.getLatestDialog() as TipDialog
        assertEquals("请在“通知”中打开通知权限", dialog.findViewById<TextView>(R.id.tip_text).text.toString())
        // The prompt offers only the confirm button; cancel is hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.cancel).visibility)

        dialog.findViewById<View>(R.id.confirm).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backWalksTheWebHistoryOfTheShownTab() {
        val activity = home("13800000028")
        // Sends a full back press, key down then key up, through the activity's dispatch.
        fun pressBack() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
            .forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

        activity.tab(1).performClick()
        val client = activity.page<ClientFragment>()
        // Two pushed entries give the client page history to go back in. The press is spent on one
        // goBack call, and the activity stays open.
        client.system().pushEntryToHistory("${stub.url}client/detail")
        client.system().pushEntryToHistory("${stub.url}client/more")
        pressBack()
        assertEquals(1, client.system().goBackInvocations)
        assertFalse(activity.isFinishing)

        // The chat tab has no web history, so back there finishes the home screen.
        activity.tab(0).performClick()
        pressBack()
        assertTrue("back on the chat tab closes the home screen", activity.isFinishing)
    }

    @Test
    fun aPageLogoutEndsTheSessionAndShowsLogin() {
        val activity = home("13800000030")
        val token = SessionUtils.getToken()
        val mine = activity.page<MineFragment>()
        val bridge = mine.system().getJavascriptInterface("android")
        // Calls the bridge's logout as page JavaScript would, by reflection with an empty
        // argument. isAccessible lets the call through even when the method or its class is not
        // public.
        bridge.javaClass.getMethod("logout", String::class.java).apply { isAccessible = true }.invoke(bridge, "")

        assertEquals(LoginActivity::class.java.name, nextStarted(activity).component?.className)
        assertTrue(activity.isFinishing)
        assertFalse(SessionUtils.isLoggedIn())
        assertNull(AccountInfoStore.getAccountInfo())
        // The logout request must carry the token captured before logging out as a bearer
        // authorization header.
        assertTrue(stub.requests.any { it.path == "/v1/logout" && it.headers["authorization"] == "Bearer $token" })
    }

    @Test
    fun webTabsLoadTheirPagesWithTheTokenAndReloadWithTheBarHeight() {
        val activity = home("13800000032")
        val token = SessionUtils.getToken()
        val height = DisplayUtils.getStatusBarHeight(activity)
        // Pairs each web tab with the path its page loads from the stub server; all three are
        // checked the same way.
        for ((page, path) in listOf(activity.page<ClientFragment>() to "client/list",
            activity.page<OrderFragment>() to "order/list", activity.page<MineFragment>() to "mine/mine")) {
            // The first load is the page path with the session token as the only query parameter.
            assertEquals("${stub.url}$path?token=$token", page.system().lastLoadedUrl)
            val bridge = page.system().getJavascriptInterface("android")
            // Only these three names are looked for among the bridge's declared methods; any other
            // method it declares is ignored.
            assertEquals(setOf("customDetail", "logout", "menu"),
                bridge.javaClass.declaredMethods.filter { it.name in setOf("customDetail", "logout", "menu") }.map { it.name }.toSet())
            // showPictureDialog is called on each concrete fragment type, not through
            // BaseWebFragment.
            when (page) {
                is ClientFragment -> page.showPictureDialog()
                is OrderFragment -> page.showPictureDialog()
                is MineFragment -> page.showPictureDialog()
            }
            // The reload appends the status bar height, so client/list?token=T becomes
            // client/list?token=T&height=H, with H from DisplayUtils.
            assertEquals("${stub.url}$path?token=$token&height=$height", page.system().lastLoadedUrl)
            page.webView.webViewClient.onPageFinished(page.webView, page.url)
            // A finished load of the page's own url clears the web history.
            assertTrue(page.system().wasClearHistoryCalled())
        }
    }

    @Test
    fun phoneAndMailLinksOpenTheirAppsInsteadOfLoadingInThePage() {
        val activity = home("13800000038")
        val client = activity.page<ClientFragment>()
        val shown = client.system().lastLoadedUrl
        // Builds a request for the request-based overload of shouldOverrideUrlLoading: a
        // main-frame GET with a gesture and no headers.
        val mail = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("mailto:desk@shop.example")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        // Covers both overloads, the string one for tel and the request one for mailto, and each
        // must claim the link.
        assertTrue(client.webView.webViewClient.shouldOverrideUrlLoading(client.webView, "tel:4008001234"))
        // Intents are compared through toUri(0), which renders action and data as one string.
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("tel:4008001234")).toUri(0),
            shadowOf(activity).nextStartedActivity.toUri(0))
        assertTrue(client.webView.webViewClient.shouldOverrideUrlLoading(client.webView, mail))
        assertEquals(Uri.parse("mailto:desk@shop.example"), shadowOf(activity).nextStartedActivity.data)
        // Neither link changed what the page has loaded.
        assertEquals(shown, client.system().lastLoadedUrl)
    }

    @Test
    fun pageTitlesShowOrHideTheBottomBarAndPageFinishedHidesTheCover() {
        val activity = home("13800000034")
        val order = activity.page<OrderFragment>()
        val bar = activity.navigationBar.addContainerLayout
        val chrome = order.webView.webChromeClient
        // 50 dp converted to pixels for the current density. This is the bottom padding the web
        // view has while the bar is visible.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, activity.resources.displayMetrics).toInt()

        // A detail title hides the bottom bar and drops the padding to 0; the tab's own title 订单
        // brings both back.
        chrome.onReceivedTitle(order.webView, "订单详情")
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0, order.webView.paddingBottom)
        chrome.onReceivedTitle(order.webView, "订单")
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(padding, order.webView.paddingBottom)

        // The load cover stays visible until onPageFinished is called.
        val cover = order.requireView().findViewById<View>(R.id.load_layout)
        assertEquals(View.VISIBLE, cover.visibility)
        order.webView.webViewClient.onPageFinished(order.webView, order.url)
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun theFileChooserHandsBackAGalleryPictureAPhotoOrNothing() {
        val activity = home("13800000036")
        val client = activity.page<ClientFragment>()
        // Collects every value given to the chooser callback, null included, so each choice can be
        // checked in turn.
        val chosen = mutableListOf<Array<Uri>?>()
        // Opens the chooser, checks that its dialog shows, clicks the given button and returns the
        // intent that was started, or null when none was.
        fun choose(button: Int): Intent? {
            client.webView.webChromeClient.onShowFileChooser(client.webView, ValueCallback<Array<Uri>> { chosen += it }, null)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(button).performClick()
            return shadowOf(activity).nextStartedActivity
        }

        val picked = Uri.parse("content://media/external/images/media/7")
        val gallery = choose(R.id.pic_choise_btn_tk)!!
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // Delivers the gallery result to the activity, which must pass the picked URI to the
        // callback as a one-element array.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, chosen.last()!!.single())

        val camera = choose(R.id.pic_choise_btn_xj)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera writes to a URI from the app's file provider. Its result carries no data, so
        // the callback must receive that same output URI.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.zenvidex.proxyservice.android7.fileprovider", output.authority)
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        assertEquals(output, chosen.last()!!.single())

        // Cancel starts nothing, and the callback then receives null as its third value.
        assertNull(choose(R.id.pic_choise_btn_cancel))
        waitFor { chosen.size == 3 }
        assertNull(chosen.last())
    }
}
