/*
 * Covers login under Robolectric against the stub server. It tests phone login with a verify code,
 * the rules that enable the phone screen's buttons and quick login by device. It also tests the
 * session headers on API requests, the reaction to an ended token and the code 299 rule for
 * boolean results. requestCode has the phone screen ask for a code and reads back the code the
 * stub server issued for that phone, so tests can log in end to end. Quick-login tests point the
 * global LoginModel URLs at a MockWebServer or a closed port and restore them in finally.
 */
package com.zenvidex.proxyservice

import android.provider.Settings
import appserver.StubServer
import com.eightbitlab.rxbus.Bus
import com.google.gson.JsonParser
import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.data.bus.LoginOutEvent
import com.zenvidex.proxyservice.base.rx.BaseException
import com.zenvidex.proxyservice.chat.api.ChatApi
import com.zenvidex.proxyservice.chat.api.impl.ChatApiImpl
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.model.impl.LoginModelImpl
import com.zenvidex.proxyservice.login.ui.LoginActivity
import com.zenvidex.proxyservice.login.ui.PhoneLoginActivity
import com.zenvidex.proxyservice.ui.toBooleanResult
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.Base64Codec
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.utils.SessionUtils
import kotlinx.android.synthetic.main.activity_base_verify_code.code_clear_btn
import kotlinx.android.synthetic.main.activity_base_verify_code.mVerifyCodeBtn
import kotlinx.android.synthetic.main.activity_base_verify_code.phoneNum
import kotlinx.android.synthetic.main.activity_base_verify_code.phone_clear_btn
import kotlinx.android.synthetic.main.activity_base_verify_code.verifyCode
import kotlinx.android.synthetic.main.activity_login_layout.quick_login
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import rx.Observable
import java.net.ServerSocket
import android.view.View
import kotlinx.android.synthetic.main.activity_base_verify_code.quick_login as phoneLoginButton

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var stub: StubServer

    @Before
    fun setUp() {
        stub = useStubServer()
        // Writes a fixed value under the ANDROID_ID key so every test starts from the same device
        // setting.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    private fun phoneScreen() = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()

    /**
     * Types the phone, taps the code button, waits until the stub server holds a code for that
     * phone and returns it.
     */
    private fun requestCode(activity: PhoneLoginActivity, phone: String): String {
        activity.phoneNum.setText(phone)
        activity.mVerifyCodeBtn.performClick()
        waitFor { stub.pendingCode(phone) != null }
        return stub.pendingCode(phone)!!
    }

    @Test
    fun phoneLoginSavesTheSessionAndOpensHome() {
        val activity = phoneScreen()
        activity.verifyCode.setText(requestCode(activity, "13800000002"))
        // phoneLoginButton is quick_login from the verify-code layout, renamed in the imports so
        // it does not clash with LoginActivity's quick_login.
        activity.phoneLoginButton.performClick()

        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component?.className)
        assertTrue(SessionUtils.isLoggedIn())
        // The stored user id is u followed by the phone number.
        assertEquals("u13800000002", AccountInfoStore.getAccountInfo()?.userId)
    }

    @Test
    fun phoneScreenButtonsFollowTheFields() {
        val activity = phoneScreen()
        assertFalse(activity.mVerifyCodeBtn.isEnabled)
        // Three digits show the clear button but are too short to ask for a code.
        activity.phoneNum.setText("138")
        assertEquals(View.VISIBLE, activity.phone_clear_btn.visibility)
        assertFalse(activity.mVerifyCodeBtn.isEnabled)
        // Eleven digits enable the code button even with a leading 2; the leading 1 matters only
        // to the login button.
        activity.phoneNum.setText("23800000000")
        assertTrue(activity.mVerifyCodeBtn.isEnabled)
        activity.verifyCode.setText("1234")
        assertFalse("a phone must start with 1", activity.phoneLoginButton.isEnabled)
        activity.phoneNum.setText("13800000000")
        assertTrue(activity.phoneLoginButton.isEnabled)
        // A three-digit code disables login again; with four digits it was enabled.
        activity.verifyCode.setText("123")
        assertFalse(activity.phoneLoginButton.isEnabled)

        // Clearing the code empties the field and hides its clear button. Clearing the phone also
        // disables the code button.
        activity.code_clear_btn.performClick()
        assertEquals("", activity.verifyCode.text.toString())
        assertEquals(View.GONE, activity.code_clear_btn.visibility)
        activity.phone_clear_btn.performClick()
        assertEquals(View.GONE, activity.phone_clear_btn.visibility)
        assertFalse(activity.mVerifyCodeBtn.isEnabled)
    }

    @Test
    fun wrongCodeStaysOnThePhoneScreenWithTheServersMessage() {
        val activity = phoneScreen()
        val code = requestCode(activity, "13800000003")
        // Adds one to the issued code modulo 10000 and pads it to four digits, so the result
        // always differs: 0417 becomes 0418, and 9999 becomes 0000.
        activity.verifyCode.setText("%04d".format((code.toInt() + 1) % 10000))
        activity.phoneLoginButton.performClick()
        // The failure arrives as a toast carrying the server's message, so the test waits for one.
        waitFor { lastToast() != null }

        assertEquals("验证码错误", lastToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertFalse(activity.isFinishing)
        assertFalse(SessionUtils.isLoggedIn())
    }

    @Test
    fun quickLoginOfADeviceTheServerDoesNotKnowGoesToPhoneLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The stub server does not know this device, so quick login must lead to phone login
        // without showing a failure.
        activity.quick_login.performClick()

        assertEquals(PhoneLoginActivity::class.java.name, nextStarted(activity).component?.className)
        assertNull("no failure was shown", lastToast())
        assertTrue(activity.isFinishing)
        assertFalse(SessionUtils.isLoggedIn())
    }

    @Test
    fun quickLoginOfAKnownDeviceOfTypeFourRefreshesThenOpensHome() {
        val server = MockWebServer()
        // Responses are served in enqueue order. The quick login gets token t1 with type 4, and
        // the refresh that type 4 triggers gets t2.
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"token":"t1","type":"4","userId":"u1"}}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":{"token":"t2","type":"1","userId":"u1"}}"""))
        server.start()
        val quick = LoginModel.quickLoginUrl
        val refresh = LoginModel.refreshUrl
        LoginModel.quickLoginUrl = server.url("/v1/login/quick").toString()
        LoginModel.refreshUrl = server.url("/v1/auth/refresh").toString()
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            activity.quick_login.performClick()

            assertEquals(HomeActivity::class.java.name, nextStarted(activity).component?.className)
            // The refreshed token t2 is the one kept in the session.
            assertEquals("t2", SessionUtils.getToken())
            assertEquals("u1", AccountInfoStore.getAccountInfo()?.userId)
            // The first recorded request is the quick login. Its deviceCode is Base64 and must
            // decode to 128 bytes, which is 1024 bits.
            val deviceCode = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject["deviceCode"].asString
            assertEquals("RSA-1024 block", 128, Base64Codec.decode(deviceCode).size)
            // The second request is the refresh, which must be sent with the first token t1.
            assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"))
        } finally {
            LoginModel.quickLoginUrl = quick
            LoginModel.refreshUrl = refresh
            server.shutdown()
        }
    }

    @Test
    fun quickLoginWithoutNetworkToastsLogsOutAndGoesToPhoneLogin() {
        // The port is bound and released at once, so connecting to it is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val quick = LoginModel.quickLoginUrl
        LoginModel.quickLoginUrl = "http://127.0.0.1:$closedPort/v1/login/quick"
        try {
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            activity.quick_login.performClick()

            assertEquals(PhoneLoginActivity::class.java.name, nextStarted(activity).component?.className)
            // Any non-empty toast is accepted, because its text depends on the connection error.
            assertTrue(lastToast()!!.isNotEmpty())
            assertFalse(SessionUtils.isLoggedIn())
        } finally {
            LoginModel.quickLoginUrl = quick
        }
    }

    @Test
    fun requestsCarryTheSessionHeadersUntilLogout() {
        // loginAs returns the account info, including the token the request must carry.
        val info = loginAs("13800000006")
        // toBlocking waits for the response, so stub.requests already holds this request when it
        // is read below.
        ChatApiImpl().chatSign(ChatApi.signUrl, SignReq(info.userId)).toBlocking().first()
        val headers = stub.requests.last { it.path.endsWith("/user/sign") }.headers
        assertEquals("Bearer ${info.token}", headers["authorization"])
        assertEquals("android", headers["device-type"])
        assertTrue(headers["device-name"]!!.isNotEmpty())
        // The request id must be exactly 32 lowercase hex characters.
        assertTrue(headers["x-request-id"]!!.matches(Regex("[0-9a-f]{32}")))

        LoginManager.logout()
        // After logout, the same call fails with status 100001007, and the recorded request has no
        // authorization header.
        val refused = errorOf(ChatApiImpl().chatSign(ChatApi.signUrl, SignReq(info.userId))) as BaseException
        assertEquals(100001007L, refused.status)
        assertNull(stub.requests.last { it.path.endsWith("/user/sign") }.headers["authorization"])
    }

    @Test
    fun anEndedTokenFailsWithTheServersDetailAndPostsLoginOut() {
        val events = mutableListOf<LoginOutEvent>()
        // Subscribes before the token ends so the LoginOutEvent cannot be missed. It unsubscribes
        // in finally so later tests do not add to this list.
        val subscription = Bus.observe<LoginOutEvent>().subscribe { events += it }
        try {
            val info = loginAs("13800000008")
            val model = LoginModelImpl()
            // Logging out on the server ends the token that the role request below still sends.
            model.commonLoginOut(LoginModel.logoutUrl).toBlocking().first()
            val refused = errorOf(model.getUserRole(LoginModel.userTokenUrl, SignReq(info.userId))) as BaseException
            assertEquals(100001007L, refused.status)
            assertEquals("登录已过期，请重新登录", refused.msg)
            // The event may be posted after the failure is returned, so the test waits for it.
            waitFor { events.isNotEmpty() }
        } finally {
            subscription.unsubscribe()
        }
    }

    @Test
    fun booleanResultsCountOnlyCode299AsSuccess() {
        // Code 299 maps to true whatever the message says. Any other code, even 200, fails with a
        // BaseException carrying that status and message.
        assertTrue(toBooleanResult(Observable.just(BaseResp(299L, null, "x"))).toBlocking().first())
        val refused = errorOf(toBooleanResult(Observable.just(BaseResp(200L, "不是 299", "x")))) as BaseException
        assertEquals(200L, refused.status)
        assertEquals("不是 299", refused.msg)
    }
}
