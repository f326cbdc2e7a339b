/*
 * Hosts four tab fragments under a bottom navigation bar, signs the user in to chat, limits tabs
 * by role and handles logout. initData creates a ChatPresenter, listens for LoginOutEvent on the
 * bus, and, when a stored userId exists, requests a chat signature and the user's role. Every
 * result comes back through showChatResult, keyed by request URL, which logs in to IM, stores the
 * role or ends the session. The back key first walks the current tab's web history. onPause and
 * onResume together track whether a system navigation bar is present and re-pad the content view
 * when that changes.
 */
package com.zenvidex.proxyservice.home.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.CallSuper
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.gyf.immersionbar.ImmersionBar
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.AppManager
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.base.data.bus.LoginOutEvent
import com.zenvidex.proxyservice.chat.api.ChatApi
import com.zenvidex.proxyservice.chat.presenter.ChatPresenter
import com.zenvidex.proxyservice.chat.view.ChatView
import com.zenvidex.proxyservice.home.bean.SignInfo
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.login.bean.RoleInfo
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.ui.LoginActivity
import com.zenvidex.proxyservice.ui.showToast
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.ChatHelper
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.widget.TipDialog
import com.zenvidex.proxyservice.widget.easynavigation.view.EasyNavigationBar

import org.jetbrains.anko.startActivity

class HomeActivity : BaseActivity(),ChatView {

    /**
     * Set only in onResume: true when navigation bar presence differs from the value recorded at
     * the last onPause.
     */
    private var navigationBarChanged = false
    /**
     * Recorded in onPause and refreshed in onResume. While false, getNavigationBarHeight returns
     * 0.
     */
    private var hasNavigationBar = false
    /**
     * Index of the last tab the click listener let through. It starts at 0, the message tab, and
     * onKeyDown uses it to pick the fragment whose web history back should walk.
     */
    private var currentTab = 0


    var userId: String? = null
    /**
     * Starts at 2, so the order tab stays blocked until the loadUserRole answer replaces it. If
     * that answer carries a null role, the check in the click listener lets every tab through.
     */
    private var role:Long? = 2
    // 页面标题
    private val tabTitles = arrayOf("消息", "客户", "订单", "我的")

    // 默认tab图标
    private val tabIconsDefault = intArrayOf(
        R.mipmap.server_tabbar_icon_information_default,
        R.mipmap.server_tabbar_icon_client_default,
        R.mipmap.server_tabbar_icon_order_default,
        R.mipmap.server_tabbar_icon_mine_default
    )

    // 选中tab图标
    private val tabIconsSelected = intArrayOf(
        R.mipmap.server_tabbar_icon_information_selected,
        R.mipmap.server_tabbar_icon_client_selected,
        R.mipmap.server_tabbar_icon_order_selected,
        R.mipmap.server_tabbar_icon_mine_selected
    )

    // fragment集合
    private val fragments: List<Fragment> = listOf(
        MessageFragment(), ClientFragment(), OrderFragment(), MineFragment()
    )

    /**
     * Created in initData before subscribeLoginOut runs, so the logout handler finds it set.
     */
    var presenter: ChatPresenter? = null //chat

    /**
     * 检查通知权限是否开启，如果未开启则提示用户前往设置页面开启
     */
    private fun checkNotificationPermission() {
        // Runs on every onResume, so the dialog comes back each time the activity resumes while
        // notifications stay off.
        val manager = NotificationManagerCompat.from(this)
        val enabled = manager.areNotificationsEnabled()
        if (!enabled) {
            TipDialog.build(
                this,
                "请在“通知”中打开通知权限",
                object : TipDialog.Listener {
                    override fun onConfirm(currentDialog: TipDialog, tipContent: String?) {
                        openNotificationSettings()
                        currentDialog.dismiss()
                    }

                    override fun onCancel(currentDialog: TipDialog) {
                        currentDialog.dismiss()
                    }
                }, buttonStyle = 1
            ).show()
        }
    }

    /**
     * 退出前清理本地会话状态。
     */
    private fun clearSession() {
        LoginManager.logout()
        AccountInfoStore.clearAccountInfo()
    }

    /**
     * 执行退出登录并返回登录页。
     */
    private fun logout() {
        clearSession()

        // Finishes the activities AppManager holds before opening the login page, so back from
        // login does not return to a screen of the old session.
        AppManager.instance.finishAllActivities()
        startActivity<LoginActivity>()
    }

    /**
     * 获取底部导航栏遮挡的高度，用于自定义根据导航栏高度去动态设置View的高度
     */
    private fun getNavigationBarHeight(): Int =
        if (hasNavigationBar && !isGestureNavigation(this))
            /**
             * Pads only for a visible three-button bar. With gesture navigation on, the bottom
             * padding becomes 0.
             */
            ImmersionBar.getNavigationBarHeight(this)
        else
            0

    /**
     * 初始化底部导航栏
     */
    private fun setupNavigationBar() {
        // Titles, both icon arrays and fragments are matched by index 0 to 3. onKeyDown relies on
        // the same order when it casts fragments[currentTab].
        findViewById<EasyNavigationBar>(R.id.navigationBar)
            .titleItems(tabTitles)
            .normalIconItems(tabIconsDefault)
            .selectIconItems(tabIconsSelected)
            .fragmentList(fragments)
            .fragmentManager(supportFragmentManager)
            .tabTextSize(13)
            .tabTextTop(2)
            .normalTextColor(resources.getColor(R.color.theme_color_text_level_3_66))
            .selectTextColor(resources.getColor(R.color.theme_color_text_level_1_19))
            .scaleType(ImageView.ScaleType.CENTER_INSIDE)
            .navigationBackground(Color.WHITE)
            .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                // Returning true marks the click as handled here and leaves currentTab unchanged;
                // false lets it proceed and records the position. Example: role 2 and position 2
                // shows the toast and returns true.
                override fun onTabClickEvent(view: View, position: Int): Boolean {
                    // 角色为2时不允许查看订单栏目
                    return if (role != null && role == 2L && position == 2) {
                        showToast(this@HomeActivity, "当前无权限查看该栏目内容")
                        true
                    } else {
                        currentTab = position
                        false
                    }
                }
            })
            .smoothScroll(false)
            .canScroll(false)
            .navigationMode(0)
            .navigationHeight(55)
            .lineHeight(1)
             .lineColor(Color.parseColor("#FFE9EAEC"))
            .hasPadding(false)
            .build()
    }

    /**
     * 打开通知设置页面
     */
    private fun openNotificationSettings() {
        // Branches are tried top-down, so the first match wins. API 26 and up use
        // EXTRA_APP_PACKAGE; 21 to 25 pass the package and uid under plain string keys; 19 opens
        // the app details page; 15 to 18 and 20 reach the last branch.
        val intent = Intent()
        //先判断当前系统版本
        val sdkInt = Build.VERSION.SDK_INT
        when {
            sdkInt >= Build.VERSION_CODES.O -> {//8.0
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)

            }
            sdkInt >= Build.VERSION_CODES.LOLLIPOP -> {//5.0以上
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            // Matches API 19 exactly. API 20 fails this test and falls to the next branch.
            sdkInt == Build.VERSION_CODES.KITKAT -> {//4.4
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + packageName)
            }
            sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 -> {//4.0.3及以上
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            }
        }

        startActivity(intent)
    }

    private fun subscribeLoginOut(){
        // The handler only asks the server to log out. The local cleanup happens later, when
        // showChatResult receives the logoutUrl result.
        var subscribe = Bus.observe<LoginOutEvent>()
            .subscribe {
                presenter?.logout(LoginModel.logoutUrl)
            }
        // Ties the subscription to this activity; onDestroy releases it through Bus.unregister.
        subscribe.registerInBus(this)
    }


    /**
     * Replaces only the bottom padding of the decor view's first child and keeps the other three
     * sides.
     */
    private fun setContentPadding(hasNavigationBar: Boolean) {
        if (hasNavigationBar) {
            val decorView = window.decorView as ViewGroup
            val childView = decorView.getChildAt(0)
            childView.setPadding(
                childView.paddingLeft,
                childView.paddingTop,
                childView.paddingRight,
                getNavigationBarHeight()
            )
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        super.initData()
        // The presenter must be attached before the bus subscription and the requests below,
        // because all of them report back through this view.
        presenter = ChatPresenter(this)
        presenter?.attachView(this)
        subscribeLoginOut()

        //获取用户id
        var accountInfo = AccountInfoStore.getAccountInfo()
        userId = accountInfo?.userId
        //加载角色，判断是否有权限查看订单
        userId?.apply {
            //加载签名
            presenter?.sendChatSign(ChatApi.signUrl,SignReq(this))

            // The answer arrives in showChatResult under userTokenUrl and replaces role.
            presenter?.loadUserRole(LoginModel.userTokenUrl, SignReq(this))
        }


    }

    /**
     * 获取底部导航栏。
     */
    val navigationBar: EasyNavigationBar
        get() = findViewById<EasyNavigationBar>(R.id.navigationBar)

    override fun onDestroy() {
        super.onDestroy()

        //取消订阅登出消息
        Bus.unregister(this)

    }

    /**
     * Only the back key is handled; any other key returns false without reaching the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tab 0 has no case and falls through to the default handling. Each index here must
            // match the position of its fragment in the fragments list, or the cast throws.
            when (currentTab) {
                2 -> {
                    (fragments[currentTab] as OrderFragment).apply {
                        // Back walks the tab's web history first. Once history is exhausted the key
                        // goes to the default back handling, which closes the activity.
                        return if (this.webView.canGoBack()) {
                            this.webView.goBack()
                            true
                        } else {
                            super.onKeyDown(keyCode, event)
                        }
                    }
                }
                1 -> {
                    (fragments[currentTab] as ClientFragment).apply {
                        return if (this.webView.canGoBack()) {
                            this.webView.goBack()
                            true
                        } else {
                            super.onKeyDown(keyCode, event)
                        }
                    }
                }
                3 -> { //H5
                    (fragments[currentTab] as MineFragment).apply {
                        return if (this.webView.canGoBack()) {
                            this.webView.goBack()
                            true
                        } else {
                            super.onKeyDown(keyCode, event)
                        }
                    }
                }
            }

            // Reached for tab 0 and for any index without a case above.
            return super.onKeyDown(keyCode, event)
        }
        return false
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        // Snapshot taken so that onResume can tell whether the bar appeared or vanished while the
        // activity was paused.
        hasNavigationBar = ImmersionBar.hasNavigationBar(this)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // Example: paused with a bar (true), resumed without one (false). The flag becomes true
        // and the padding is reset to 0, because hasNavigationBar is now false. If nothing
        // changed, the padding is left alone here.
        navigationBarChanged = hasNavigationBar != ImmersionBar.hasNavigationBar(this)
        hasNavigationBar = ImmersionBar.hasNavigationBar(this)
        setContentPadding(navigationBarChanged)

        checkNotificationPermission()
    }

    override fun initImmersionBar() {
        // Routes through setupStatusBar with its defaults: dark status bar text and padding on.
        setupStatusBar()
    }

    override fun initViews() {
        super.initViews()
        // Runs after the base view setup, so the navigation bar view is already in the layout when
        // it is found by id.
        setupNavigationBar()
    }

    private fun loginIm(sign:String){
        userId?.apply {
            // Runs only when initData found a userId. Success or failure is shown as a toast.
            ChatHelper.login(this,sign) { success ->
                if (success){
                    showToast(this@HomeActivity, "登录成功")
                }else{

                    showToast(this@HomeActivity, "IM 登录失败")
                }
            }
        }


    }

    /**
     * 在应用中实现底部导航栏沉浸
     */
    fun setupStatusBar(darkFont: Boolean = true, withPadding: Boolean = true) {
        // Calls the base setup directly, because this class's initImmersionBar override routes
        // here.
        super.initImmersionBar()
        // 初始化沉浸式状态栏
        ImmersionBar
            .with(this)
            .statusBarDarkFont(darkFont) // 状态栏字体设置为深色
            .statusBarColor(R.color.white)
            .setOnNavigationBarListener { visible, type ->
                setContentPadding(withPadding)
            }
            .init()

        // Applied once straight away, and again each time ImmersionBar reports a navigation bar
        // change through the listener.
        setContentPadding(withPadding)
    }

    /**
     * 判断是否为全面屏手势导航,"navigation_gesture_on".
     */
    fun isGestureNavigation(context: Context): Boolean {
        // Reads a secure system setting, defaulting to 0 when it is absent. Any nonzero value
        // counts as gesture navigation.
        return Settings.Secure.getInt(context.contentResolver, "navigation_gesture_on", 0) != 0
    }

    override fun <T> showChatResult(key: String, result: T) {
        // A failure that is not the server's comes here as a Throwable; only logout goes on with
        // it.
        if (result is Throwable && key != LoginModel.logoutUrl) return onError(key, result)

        if (key == ChatApi.signUrl) {

            (result as SignInfo).sign?.apply {
                loginIm(this)
            }

        }else if (key == LoginModel.logoutUrl){

            logout()

        }else if (key == LoginModel.userTokenUrl){

            role = (result as RoleInfo).role
        }
    }

    override fun onError(message: String, detail: String, status: Long) {
        showToast(this, message)
    }

    override fun onError(operation: String, error: Throwable?) {

        // A null error shows a toast with a null message.
        showToast(this, error?.message)
    }

    override fun getLayoutId(): Int = R.layout.activity_home
}
