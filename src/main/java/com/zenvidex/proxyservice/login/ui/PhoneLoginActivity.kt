/*
 * Signs in with a phone number and a four-character SMS code, sending the encrypted device id
 * along. Text watchers on the two fields keep the clear buttons, the code button and the login
 * button in step with what is typed. The code button turns on at 11 characters. The login button
 * also needs the number to start with "1" and the code to be exactly 4 characters. Requests go
 * through a LoginPresenter created in onPostInit. The send-code reply is ignored. A check-code
 * reply stores the LoginInfo and user id, then either goes home or takes the type "4" refresh path
 * first. Errors show a toast and clear login state but keep this screen open so the user can try
 * again.
 */
package com.zenvidex.proxyservice.login.ui

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.login.bean.AccountInfoBean
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.presenter.LoginPresenter
import com.zenvidex.proxyservice.login.view.LoginView
import com.zenvidex.proxyservice.ui.setVisible
import com.zenvidex.proxyservice.ui.showToast
import com.zenvidex.proxyservice.utils.AccountInfoStore
import com.zenvidex.proxyservice.utils.DeviceInfo
import com.zenvidex.proxyservice.utils.LoginManager
import com.zenvidex.proxyservice.utils.HexUtil
import kotlinx.android.synthetic.main.activity_base_verify_code.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class PhoneLoginActivity : BaseActivity(), LoginView {

    /**
     * Null until onPostInit; the safe calls make clicks before that do nothing.
     */
    var presenter: LoginPresenter? = null

    /**
     * The text colour mirrors the enabled state, orange when enabled and grey when disabled; both
     * steps are skipped when the view is null.
     */
    private fun setVerifyButtonEnabled(enabled: Boolean) {
        this.mVerifyCodeBtn?.apply { this.isEnabled = enabled }
        if (enabled) {
            this.mVerifyCodeBtn?.textColor = resources.getColor(R.color.theme_color_main_orange_770F)
        } else {
            this.mVerifyCodeBtn?.textColor = resources.getColor(R.color.theme_color_text_vice_99)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_base_verify_code
    }

    override fun initViews() {
        super.initViews()
        bindTextWatchers()
        bindClickListeners()
        // The watchers fire only on change, so the starting state for the empty field is set here.
        setVerifyButtonEnabled(false)
    }


    private fun bindTextWatchers() {
        phoneNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Three cases: empty hides the clear button and disables the code button; exactly
                // 11 characters shows it and enables; anything else, e.g. "1381234" with 7, shows
                // the clear button but keeps the code button off. Only the length is checked here,
                // not the leading "1".
                if (editable != null && editable.isEmpty()) {
                    phone_clear_btn.setVisible(false)
                    setVerifyButtonEnabled(false)
                } else if (editable != null && editable.length == 11) {
                    phone_clear_btn.setVisible(true)
                    setVerifyButtonEnabled(true)
                } else {
                    phone_clear_btn.setVisible(true)
                    setVerifyButtonEnabled(false)
                }
                // Both watchers end here, so a change in either field re-evaluates the login
                // button.
                updateLoginButton()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        verifyCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isEmpty()) {
                    code_clear_btn.setVisible(false)
                } else {
                    code_clear_btn.setVisible(true)
                }
                updateLoginButton()
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun bindClickListeners() {
        this.mVerifyCodeBtn?.setOnClickListener {
            // The countdown starts before the request is sent and runs whatever the server
            // answers.
            this.mVerifyCodeBtn?.startCountdown()
            presenter?.login(LoginModel.sendCodeUrl, LoginReq(user = phoneNum.text.toString()))
        }

        // In this layout the quick_login view is the submit button for number, code and device id.
        this.quick_login?.setOnClickListener {
            // the device id is sent RSA-encrypted with the server's public key
            presenter?.login(LoginModel.checkCodeUrl, LoginReq(
                user = phoneNum.text.toString(),
                code = verifyCode.text.toString(),
                deviceCode = HexUtil.encryptWithPublicKey(DeviceInfo.getDeviceId(), "-----BEGIN PUBLIC KEY-----\n" +
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCR1xKfkuvBB43Q1hgZ4G8JPHV\n" +
                        "OKr2qt108yuFVBlWFxQcYpK3giFMgl1ClxxX3Qoo7cem0ND0TBJ55gPvYKs/9lwX\n" +
                        "sXa8uZiEXRY6RxINSUI21vVaC9KEjxcp7XQjkJOlxPsYvCLbR17VNW/+vl9x/xE/\n" +
                        "I5/NiMQ74zcpmXRSeQIDAQAB\n" +
                        "-----END PUBLIC KEY-----")))
        }

        this.code_clear_btn.setOnClickListener {
            // Setting empty text fires the watcher, which hides this button and re-evaluates the
            // login button.
            this.verifyCode.setText("")
        }

        this.phone_clear_btn.setOnClickListener {
            this.phoneNum.setText("")
        }
    }

    private fun isVerifyCodeValid(): Boolean {
        // Only the length is checked, so "12ab" passes while "123" or "12345" fail.
        return verifyCode.text.toString().let { it.isNotEmpty() && it.length == 4 }
    }

    private fun isPhoneNumberValid(): Boolean {
        return phoneNum.text.toString().let {
            // "13812345678" passes; "23812345678" fails on the first digit and "1381234567" fails
            // on length.
            it.isNotEmpty() && it.startsWith("1") && it.length == 11
        }
    }

    private fun updateLoginButton() {
        val isPhoneValid = isPhoneNumberValid()
        val isVerifyCodeValid = isVerifyCodeValid()
        this.quick_login.isEnabled = isPhoneValid && isVerifyCodeValid
    }

    override fun onPostInit(savedInstanceState: Bundle?) {
        super.onPostInit(savedInstanceState)
        presenter = LoginPresenter(this)
        presenter?.attachView(this)
    }

    override fun <T> showResult(method: String, result: T) {
        // A failure that is not the server's (no network, say) comes here as a Throwable.
        if (result is Throwable) return onError(method, result)
        // The verify-code response needs nothing more.
        if(method == LoginModel.sendCodeUrl){

        }else if(method == LoginModel.checkCodeUrl){
            // The result is stored as it comes, with no check of the token here.
            LoginManager.saveLoginInfo(result as LoginInfo)
            AccountInfoStore.saveAccountInfo(AccountInfoBean(
                userId = result.userId
            ))
            // Same type "4" path as LoginActivity: delayed refresh, then home from the
            // refreshUrl branch.
            if(result.type == "4"){
                Handler().postDelayed({
                    presenter?.refreshToken(LoginModel.refreshUrl)
                }, 300)
            }else{
                goHome()
            }

        }else if(method == LoginModel.refreshUrl){
            // The refreshed info is saved with the flag set before going home, as in
            // LoginActivity.
            LoginManager.saveLoginInfo(result as LoginInfo, true)
            goHome()
        }
    }

    private fun goHome() {
        startActivity<HomeActivity>()
        finish()
    }


    /**
     * Unlike LoginActivity, errors leave the user on this screen; the stored login is still
     * cleared.
     */
    override fun onError(message: String, method: String, status: Long) {
        showToast(this, message)
        LoginManager.logout()
    }
    override fun onError(method: String, e: Throwable?) {
        showToast(this, e?.message)
        LoginManager.logout()
    }


}
