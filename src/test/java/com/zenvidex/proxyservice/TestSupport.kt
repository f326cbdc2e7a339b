package com.zenvidex.proxyservice

import android.app.Activity
import android.content.Intent
import android.os.Looper
import appserver.StubServer
import com.tencent.smtt.sdk.QbSdk
import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.login.bean.AccountInfoBean
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.model.impl.LoginModelImpl
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.LoginManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rx.Observable
import java.time.Duration

/** One stand-in server for all tests of a sandbox (the URLs the app builds once stay valid). */
object Stub {
    /**
     * The server starts on first use and then stays up for every later test in the same sandbox.
     */
    val server: StubServer by lazy { StubServer().start() }
}

/** Points the app at the stand-in server with no session, as a fresh start would be. */
fun useStubServer(): StubServer {
    // WebViews use the system engine, so no other browser core has to load under test.
    QbSdk.forceSysWebView()
    val url = Stub.server.url
    // All three addresses point at the stub, so passport and mobile calls reach it too.
    BaseConstant.SERVER_ADDRESS = url
    BaseConstant.SERVER_ADDRESS_PASSPORT = url
    BaseConstant.MOBILE_ADDRESS = url
    // Clears any session an earlier test left behind.
    LoginManager.logout()
    return Stub.server
}

/** Runs the main looper, its clock moving on, until the condition holds (answers come from other threads). */
fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each pass moves the looper clock 100 ms and runs what is due, so posted and delayed
        // results arrive between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        // The timeout is wall time, not looper time, and ends the wait with an
        // IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The activity that the given one starts next, waited for. */
fun nextStarted(activity: Activity): Intent {
    // Peeking leaves the intent in place, and the read below takes it, so a second call returns
    // the start after it.
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Logs the phone in at the stand-in server, through the app's model, and keeps the session. */
fun loginAs(phone: String): LoginInfo {
    val model = LoginModelImpl()
    // The first call only makes the stub hold a code for this phone.
    model.login(LoginModel.sendCodeUrl, LoginReq(user = phone)).toBlocking().first()
    // The code comes from the stub, not from a text message.
    val code = Stub.server.pendingCode(phone)
    val info = model.login(LoginModel.checkCodeUrl, LoginReq(user = phone, code = code)).toBlocking().first()
    LoginManager.saveLoginInfo(info)
    AccountInfoStore.saveAccountInfo(AccountInfoBean(userId = info.userId))
    return info
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** The error that the observable ends with, or null when it completes. */
fun errorOf(observable: Observable<*>): Throwable? = observable.materialize().toBlocking().last().throwable

/** A view for presenters and subscribers that records what it is told. */
class RecordingView : app.mvp.view.CommonView {
    val errors = mutableListOf<String>()
    /**
     * Net count of showLoading less hideLoading calls; showLoading(false) also counts up.
     */
    var loading = 0

    override fun onError(msg: String, detail: String, code: Long) {
        errors += msg
    }

    override fun onError(msg: String, e: Throwable?) {
        errors += msg
    }

    override fun showLoading(show: Boolean) {
        loading++
    }

    override fun hideLoading() {
        loading--
    }
}
