/*
 * Splash screen that applies stored server addresses, shows a stored company name, and then routes
 * onward once the permission check passes. onCreate starts a main-thread coroutine that waits for
 * setUrl to finish on the IO dispatcher and then runs initLayout. initLayout routes on only if
 * every listed permission is held and the stored notice version matches
 * BaseConstant.PHONE_RIGHT_VERSION. Otherwise it shows RightTipsDialog, whose options let the user
 * quit, grant the permissions, or read a tips screen. navigateNext posts a 2000 ms delayed route
 * to the guide, home or login screen through a handler that onDestroy clears.
 */
package com.zenvidex.proxyservice.login.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.permissions.PermissionConstants
import com.zenvidex.proxyservice.permissions.PermissionListener
import com.zenvidex.proxyservice.permissions.PermissionUtils
import com.zenvidex.proxyservice.ui.showToast
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.utils.NetworkUtils
import com.zenvidex.proxyservice.utils.Preferences
import com.zenvidex.proxyservice.utils.SessionUtils
import com.zenvidex.proxyservice.widget.RightTipsDialog
import kotlinx.android.synthetic.main.activity_launcher_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class LauncherActivity : BaseActivity() {
    /**
     * All of these must be granted: initLayout checks the whole array, and requestPermissions asks
     * for the whole array.
     */
    var permissions: Array<String> = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /** Holds the delayed routes, so that they are dropped when the splash closes first. */
    private val handler = Handler()

    override fun initImmersionBar() {
        if (ImmersionBar.hasNavigationBar(this)) {
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR) // 隐藏虚拟导航栏
                .fullScreen(true)
                .init()
        }
    }

    /**
     * A transparent status bar pairs with the full-screen flag set in initImmersionBar.
     */
    override fun getStatusBarColorRes() = R.color.transparent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher_home)

        // Runs synchronously before the coroutine, so the name shows without waiting for the
        // stored addresses.
        showCompanyName()
        // The stored server addresses take effect before the launcher routes on.
        GlobalScope.launch(Dispatchers.Main) {
            setUrl()
            initLayout()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCompanyName() {
        val baseInfo = AccountInfoStore.getAccountInfo()
        var companyName: String? = null
        var companyLogo: String? = null
        // With no account info, or with a null name, the layout's own text and drawables stay as
        // they are.
        if (baseInfo != null) {
            companyName = baseInfo.companyName
            companyLogo = baseInfo.logo
        }
        if (companyName != null) {
            // All compound drawables are removed, so only the stored name appears.
            tv_company_name?.setCompoundDrawables(null, null, null, null)
            tv_company_name?.text = companyName
        }
    }

    @SuppressLint("CheckResult")
    private fun initLayout() {
        // A stored version that differs from BaseConstant.PHONE_RIGHT_VERSION brings the dialog
        // back even when every permission is already held.
        val oldVersion = Preferences.instance.getInt("phone_right_version")
        if (PermissionUtils.hasPermissions(
                this,
                permissions,
                PermissionConstants.REQUEST_CODE,
                PermissionConstants.SETTING_REQUEST_CODE
            ) && oldVersion == BaseConstant.PHONE_RIGHT_VERSION
        ) {
            navigateNext()
        } else {
            showRightTipsDialog()
        }
    }

    private fun showRightTipsDialog() {
        RightTipsDialog(this, R.style.commonDialog, object : RightTipsDialog.OnOptionClickListener {
            @SuppressLint("CheckResult")
            override fun onOptionClick(which: Int) {
                // Option 1 quits and 2 starts the permission request. Options 3 and 4 open
                // RightTipsActivity with tips_type 0 or 1, and any other value does nothing.
                when (which) {
                    1 -> finish()
                    2 -> requestPermissions(this@LauncherActivity)
                    3 -> startActivity<RightTipsActivity>("tips_type" to 0)
                    4 -> startActivity<RightTipsActivity>("tips_type" to 1)
                }
            }
        }).show()
    }

    private fun requestPermissions(launcherHomeActivity: Activity) {
        PermissionUtils.with(this)
            .request()
            .permissions(permissions, PermissionConstants.REQUEST_CODE, PermissionConstants.SETTING_REQUEST_CODE)
            .listener(object : PermissionListener {
                @SuppressLint("CheckResult")
                override fun onResult(
                    permissions: List<String>,
                    allGranted: Boolean
                ) {
                    // Only a full grant stores the version, so the next launch skips the dialog. A
                    // partial grant opens the app settings, shows a toast and closes the splash,
                    // leaving the user to relaunch the app.
                    if (allGranted) {
                        Preferences.instance.putInt("phone_right_version", BaseConstant.PHONE_RIGHT_VERSION)
                        navigateNext()
                    } else {
                        PermissionUtils.openAppSettings(this@LauncherActivity)
                        showToast(
                            this@LauncherActivity,
                            this@LauncherActivity.resources.getString(R.string.permissionsRequestSetting)
                        )
                        finish()
                    }
                }

                override fun onDenied(
                    permissions: List<String>,
                    allGranted: Boolean
                ) {
                }
            })
    }

    /**
     * Each key overrides its BaseConstant field only when its stored value is non-null and
     * non-empty; otherwise the current value stays. The caller suspends until all three reads on
     * the IO dispatcher are done.
     */
    suspend fun setUrl() {
        withContext(Dispatchers.IO) {
            val baseUrl = Preferences.instance.getString("base_url")
            if (baseUrl != null && baseUrl.isNotEmpty()) {
                BaseConstant.SERVER_ADDRESS = baseUrl
            }
            val passportUrl = Preferences.instance.getString("base_passport_url")
            if (passportUrl != null && passportUrl.isNotEmpty()) {
                BaseConstant.SERVER_ADDRESS_PASSPORT = passportUrl
            }
            val mobileUrl = Preferences.instance.getString("base_mobile_url")
            if (mobileUrl != null && mobileUrl.isNotEmpty()) {
                BaseConstant.MOBILE_ADDRESS = mobileUrl
            }
        }
    }

    private fun onEmptyInit() {
    }

    /**
     * Returns true when the network is up; otherwise it shows a short toast and returns false.
     */
    fun isNetworkAvailable(): Boolean {
        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
            return true
        } else {
            Toast.makeText(
                this,
                "网络不可用",
                Toast.LENGTH_SHORT
            ).show()
        }
        return false

    }

    @SuppressLint("CheckResult")
    private fun navigateNext() {
        // Unless the guide has already set "is_guide", the user is sent to the guide first,
        // whatever the login state.
        if (!Preferences.instance.getBoolean("is_guide")) {
            // The handler uses the main thread's looper. The 2000 ms delay keeps the splash
            // visible.
            handler.postDelayed({
                startActivity<GuideActivity>()
                finish()
            }, 2000)
        } else {
            // Every route waits the same 2000 ms, so the splash stays on screen the same length of
            // time on each path.
            if (SessionUtils.isLoggedIn()) {
                navigateHomeDelayed(2000)
            } else {
                handler.postDelayed({
                    LoginManager.logout()
                    startActivity<LoginActivity>()
                    finish()
                }, 2000)
            }
        }
    }

    private fun navigateHomeDelayed(delay: Long) {
        handler.postDelayed({
            // Routing only happens after setUrl has returned in the onCreate coroutine, so the
            // client is refreshed with the stored addresses already applied.
            LoginManager.refreshRetrofit()
            startActivity<HomeActivity>()
            finish()
        }, delay)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
