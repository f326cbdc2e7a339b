/*
 * Runs a one-tap login that identifies the user by the encrypted device id, then sends the user to
 * home or to phone login depending on the answer. The activity creates a LoginPresenter in
 * onPostInit and attaches itself as the LoginView, so the quick-login button's request goes
 * through the presenter and comes back through showResult or onError. A non-empty token is stored
 * through LoginManager and AccountInfoStore; type "4" then triggers a delayed refreshToken whose
 * result is saved again before goHome. An empty token or any error clears the login state and
 * hands over to PhoneLoginActivity, finishing this screen.
 */
package com.zenvidex.proxyservice.login.ui

import android.os.Bundle
import android.os.Handler
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.login.bean.AccountInfoBean
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.presenter.LoginPresenter
import com.zenvidex.proxyservice.login.view.LoginView
import com.zenvidex.proxyservice.ui.showToast
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.DeviceInfo
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.utils.HexUtil
import kotlinx.android.synthetic.main.activity_login_layout.*
import org.jetbrains.anko.startActivity

class LoginActivity: BaseActivity(), LoginView {

    /**
     * Stays null until onPostInit, and the safe calls turn any earlier request into a no-op.
     */
    var presenter: LoginPresenter? = null

    private fun requestQuickLogin() {
        // the device id is sent RSA-encrypted with the server's public key
        this.presenter?.login(
            LoginModel.quickLoginUrl,
            LoginReq(
                deviceCode = HexUtil.encryptWithPublicKey(
                    DeviceInfo.getDeviceId(), "-----BEGIN PUBLIC KEY-----\n" +
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCR1xKfkuvBB43Q1hgZ4G8JPHV\n" +
                            "OKr2qt108yuFVBlWFxQcYpK3giFMgl1ClxxX3Qoo7cem0ND0TBJ55gPvYKs/9lwX\n" +
                            "sXa8uZiEXRY6RxINSUI21vVaC9KEjxcp7XQjkJOlxPsYvCLbR17VNW/+vl9x/xE/\n" +
                            "I5/NiMQ74zcpmXRSeQIDAQAB\n" +
                            "-----END PUBLIC KEY-----"
                )
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_layout
    }

    override fun initViews() {
        super.initViews()
        this.quick_login.setOnClickListener {
            requestQuickLogin()
        }
        // Both tips open RightTipsActivity; tips_type is 0 for the service tip and 1 for the right
        // tip.
        this.service_tip.setOnClickListener {
            startActivity<RightTipsActivity>("tips_type" to 0)
        }
        this.right_tip.setOnClickListener {
            startActivity<RightTipsActivity>("tips_type" to 1)
        }
    }

    /**
     * finish removes the login screen from the back stack, so Back from home does not return here.
     */
    private fun goHome() {
        startActivity<HomeActivity>()
        finish()
    }

    override fun onPostInit(savedInstanceState: Bundle?) {
        super.onPostInit(savedInstanceState)
        presenter = LoginPresenter(this)
        presenter?.attachView(this)
    }

    /**
     * method is the request URL, used as the key that tells which request this result answers.
     */
    override fun <T> showResult(method: String, result: T) {
        // A failure that is not the server's (no network, say) comes here as a Throwable.
        if (result is Throwable) return onError(method, result)
        if(method == LoginModel.quickLoginUrl){
            // The cast assumes quick-login responses are LoginInfo; any other type throws here.
            val info = result as LoginInfo
            // An empty token counts as no quick login, so the user is sent to phone login instead.
            if(info.token.length>0){
                LoginManager.saveLoginInfo(info)
                AccountInfoStore.saveAccountInfo(AccountInfoBean(
                    userId = info.userId
                ))
                // Type "4" logins need a token refresh before entering home; the refreshed info is
                // saved in the refreshUrl branch below.
                if(info.type == "4"){
                    // The refresh runs 300 ms later on the looper of the thread that made this
                    // Handler.
                    Handler().postDelayed({
                       presenter?.refreshToken(LoginModel.refreshUrl)
                    }, 300)
                }else{
                    goHome()
                }
            }else{
                goPhoneLogin()
            }

        }else if(method == LoginModel.refreshUrl){
            // The refreshed LoginInfo is stored with the extra flag set, and only then does the
            // screen go home.
            LoginManager.saveLoginInfo(result as LoginInfo, true)
            goHome()
        }
    }

    /**
     * Both error paths do the same thing: toast, clear the stored login, then leave for phone
     * login; method and status are not looked at.
     */
    override fun onError(message: String, method: String, status: Long) {
        showToast(this, message)
        LoginManager.logout()
        goPhoneLogin()
    }
    override fun onError(method: String, e: Throwable?) {
        showToast(this, e?.message)
        LoginManager.logout()
        goPhoneLogin()
    }

    private fun goPhoneLogin() {
        startActivity<PhoneLoginActivity>()
        finish()
    }

}
