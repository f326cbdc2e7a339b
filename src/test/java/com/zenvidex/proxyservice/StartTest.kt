/*
 * Covers the launch flow under Robolectric. It tests the launcher layout and company name, the
 * notice dialog with its terms links and the permission request after agreeing. It also tests
 * routing to guide, login or home, the server addresses kept in preferences, the guide pages and
 * the terms screen. noticeAccepted sets the state of a user who already agreed, so launch() goes
 * straight to routing. The remaining tests meet the dialog and answer it through agreeAndAnswer.
 * Routing then depends on the is_guide flag and on whether a session exists, which loginAs
 * provides.
 */
package com.zenvidex.proxyservice

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.chat.api.ChatApi
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.login.bean.AccountInfoBean
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.ui.GuideActivity
import com.zenvidex.proxyservice.login.ui.LauncherActivity
import com.zenvidex.proxyservice.login.ui.LoginActivity
import com.zenvidex.proxyservice.login.ui.RightTipsActivity
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.Preferences
import com.zenvidex.proxyservice.utils.SessionUtils
import com.zenvidex.proxyservice.widget.HeaderBar
import com.zenvidex.proxyservice.widget.RightTipsDialog
import com.zenvidex.proxyservice.widget.SolidCircleNavigator
import kotlinx.android.synthetic.main.activity_guide.magic_indicator
import kotlinx.android.synthetic.main.activity_guide.start_btn
import kotlinx.android.synthetic.main.activity_guide.vp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The launcher's own permission list with duplicates removed, read from an instance made only
     * for this field. Tests grant and compare exactly the set it requests.
     */
    private val permissions = LauncherActivity().permissions.distinct().toTypedArray()

    @Before
    fun setUp() {
        useStubServer()
    }

    private fun noticeAccepted() {
        shadowOf(app).grantPermissions(*permissions)
        // Storing the current PHONE_RIGHT_VERSION alongside the grants lets launch route on
        // without the notice dialog.
        Preferences.instance.putInt("phone_right_version", BaseConstant.PHONE_RIGHT_VERSION)
    }

    private fun launch() = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()

    /**
     * Class name of the next activity the given activity started.
     */
    private fun routedTo(activity: Activity) = nextStarted(activity).component?.className

    /**
     * Waits until the latest dialog is a showing RightTipsDialog. It is called again after each
     * link, so it always returns the current dialog.
     */
    private fun noticeDialog(): RightTipsDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? RightTipsDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as RightTipsDialog
    }

    @Test
    fun theManifestsLauncherShowsItsLayout() {
        // Resolves the launcher activity from the manifest by package name, so the test follows
        // whatever activity is declared there.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // With no stored account, the default name 代理服务 is shown.
        assertEquals("代理服务", activity.findViewById<TextView>(R.id.tv_company_name).text.toString())
    }

    @Test
    fun theStoredCompanyNameReplacesTheAppName() {
        // Only companyName is set, and the launcher shows it in place of the app name.
        AccountInfoStore.saveAccountInfo(AccountInfoBean(companyName = "示例商行"))
        assertEquals("示例商行", launch().findViewById<TextView>(R.id.tv_company_name).text.toString())
    }

    @Test
    fun firstStartGoesToTheGuide() {
        noticeAccepted()
        assertEquals(GuideActivity::class.java.name, routedTo(launch()))
    }

    @Test
    fun afterTheGuideALoggedOutUserGoesToLogin() {
        noticeAccepted()
        // is_guide true marks the guide as seen; with no session, launch routes to login.
        Preferences.instance.putBoolean("is_guide", true)
        assertEquals(LoginActivity::class.java.name, routedTo(launch()))
    }

    @Test
    fun afterTheGuideALoggedInUserGoesHome() {
        noticeAccepted()
        Preferences.instance.putBoolean("is_guide", true)
        loginAs("13800000010")
        // Routing home leaves the session in place.
        assertEquals(HomeActivity::class.java.name, routedTo(launch()))
        assertTrue(SessionUtils.isLoggedIn())
    }

    @Test
    fun theNoticeDialogLeavesOrOpensTheTerms() {
        val activity = launch()
        noticeDialog().findViewById<View>(R.id.right_tips_service).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(RightTipsActivity::class.java.name, terms.component?.className)
        // tips_type 0 opens the service terms and 1 the privacy notice. The default of -1 makes a
        // missing extra fail the check.
        assertEquals(0, terms.getIntExtra("tips_type", -1))
        noticeDialog().findViewById<View>(R.id.right_tips_privacy).performClick()
        assertEquals(1, shadowOf(activity).nextStartedActivity.getIntExtra("tips_type", -1))

        noticeDialog().findViewById<View>(R.id.right_tips_leave).performClick()
        // Choosing to leave closes the launcher.
        assertTrue(activity.isFinishing)
    }

    /** Agrees in the notice dialog and answers the permission request that follows. */
    private fun agreeAndAnswer(activity: Activity, grant: Boolean) {
        noticeDialog().findViewById<View>(R.id.right_tips_agree).performClick()
        // Robolectric records the request as lastRequestedPermission and also as a started
        // activity with the platform's permission-request action.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        assertEquals(permissions.toSet(), request.requestedPermissions.toSet())
        // Grants in the shadow application before the result callback, so any permission check
        // made there matches the answer.
        if (grant) shadowOf(app).grantPermissions(*permissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Answers every requested permission with the same result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    @Test
    fun agreeingAndGrantingStoresTheVersionAndRoutesOn() {
        val activity = launch()
        agreeAndAnswer(activity, grant = true)

        assertEquals(GuideActivity::class.java.name, routedTo(activity))
        // Granting stores the notice version, the same state noticeAccepted sets.
        assertEquals(BaseConstant.PHONE_RIGHT_VERSION, Preferences.instance.getInt("phone_right_version"))
    }

    @Test
    fun refusingOpensTheAppSettingsAndCloses() {
        val activity = launch()
        agreeAndAnswer(activity, grant = false)

        val settings = shadowOf(activity).nextStartedActivity
        // The app's own settings page is opened through a package: URI for this package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        assertEquals(app.getString(R.string.permissionsRequestSetting), lastToast())
        assertTrue(activity.isFinishing)
        // A refusal stores no version, so the preference still reads 0.
        assertEquals(0, Preferences.instance.getInt("phone_right_version"))
    }

    @Test
    fun theStoredAddressesAreWhatRequestsGoTo() {
        // The stub server's base URL, written under all three address keys.
        val url = Stub.server.url
        listOf("base_url", "base_passport_url", "base_mobile_url").forEach { Preferences.instance.putString(it, url) }
        // Sets other addresses first, so the asserts can only pass if launch copies the stored
        // ones into BaseConstant.
        BaseConstant.SERVER_ADDRESS = "https://unset.example/"
        BaseConstant.SERVER_ADDRESS_PASSPORT = "https://unset.example/"
        BaseConstant.MOBILE_ADDRESS = "https://unset.example/"
        launch()
        // Waits for MOBILE_ADDRESS to change. The other two addresses and the derived LoginModel
        // and ChatApi URLs must then use the stored address too.
        waitFor { BaseConstant.MOBILE_ADDRESS == url }

        assertEquals(url, BaseConstant.SERVER_ADDRESS)
        assertEquals(url, BaseConstant.SERVER_ADDRESS_PASSPORT)
        assertTrue(LoginModel.checkCodeUrl.startsWith(url))
        assertTrue(ChatApi.signUrl.startsWith(url))
        loginAs("13800000012")
        // The login request really reaches the stub server at the stored address.
        assertTrue(Stub.server.requests.any { it.path == "/v1/login/checkCode" })
    }

    @Test
    fun theGuideShowsStartOnTheLastPageAndItGoesToLogin() {
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // Three pages, indices 0 to 2; the start button shows only on the last one.
        assertEquals(3, activity.vp.adapter!!.count)
        assertEquals(View.GONE, activity.start_btn.visibility)
        activity.vp.currentItem = 2
        assertEquals(View.VISIBLE, activity.start_btn.visibility)
        // The circle indicator follows the pager to index 2.
        assertEquals(2, (activity.magic_indicator.navigator as SolidCircleNavigator).currentIndex)
        activity.vp.currentItem = 1
        assertEquals(View.GONE, activity.start_btn.visibility)

        activity.vp.currentItem = 2
        activity.start_btn.performClick()
        // Tapping start marks the guide as seen, opens login and closes the guide.
        assertTrue(Preferences.instance.getBoolean("is_guide"))
        assertEquals(LoginActivity::class.java.name, routedTo(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theGuideTakesALoggedInUserHome() {
        loginAs("13800000014")
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // With a session, start leads home; here it is clicked on the first page, where the button
        // is hidden.
        activity.start_btn.performClick()
        assertEquals(HomeActivity::class.java.name, routedTo(activity))
    }

    @Test
    fun theTermsScreenShowsTheServiceTermsOrThePrivacyNotice() {
        // Each case pairs a tips_type extra with the title and content strings expected for it.
        for ((type, title, content) in listOf(
            Triple(0, R.string.service_terms_title, R.string.service_terms_content),
            Triple(1, R.string.privacy_title, R.string.privacy_content)
        )) {
            val intent = android.content.Intent(app, RightTipsActivity::class.java).putExtra("tips_type", type)
            val activity = Robolectric.buildActivity(RightTipsActivity::class.java, intent).setup().get()
            assertEquals(app.getString(title), activity.findViewById<HeaderBar>(R.id.header_bar).titleView.text.toString())
            assertEquals(app.getString(content), activity.findViewById<TextView>(R.id.tips_content).text.toString())
        }
    }
}
