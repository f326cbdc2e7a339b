/*
 * Drives login, logout and token refresh for a LoginView: each method shows loading, subscribes to
 * a LoginModel Observable bound to the presenter's lifecycle provider, and passes the outcome to
 * the view tagged with the request path. Successful logins store the returned token through
 * LoginManager, while refresh and logout results are only forwarded.
 */
package com.zenvidex.proxyservice.login.presenter

import app.mvp.BasePresenter
import com.zenvidex.proxyservice.base.rx.BaseException
import com.zenvidex.proxyservice.base.rx.BaseSubscriber
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.model.impl.LoginModelImpl
import com.zenvidex.proxyservice.login.view.LoginView
import com.zenvidex.proxyservice.ui.subscribeWithLifecycle
import com.zenvidex.proxyservice.utils.LoginManager
import com.trello.rxlifecycle.LifecycleProvider

/**
 * 登录 Presenter
 */
class LoginPresenter(provider: LifecycleProvider<*>) :
    BasePresenter<LoginView>(provider) {

    /**
     * Defaults to LoginModelImpl; being a var, it can be replaced before any request is made.
     */
    var model: LoginModel = LoginModelImpl()


    /**
     * 登录或退出登录
     * @param isLogout true：退出登录，false：登录
     */
    fun login(path: String, req: LoginReq, isLogout: Boolean = false) {
        // Returns silently when no view is attached, so no request is sent.
        if (!isViewAttached()) return

        view.showLoading(true)
        // isLogout picks the request: logout ignores req and calls commonLoginOut, otherwise login
        // runs with req.
        subscribeWithLifecycle((if (isLogout) model.commonLoginOut(path) else model.login(path, req)),
            object : BaseSubscriber<LoginInfo>(view) {
                override fun onNext(result: LoginInfo) {
                    //更新token信息，除了退出
                    if (!isLogout) LoginManager.updateToken(result)
                    view.showResult(path, result)
                }

                override fun onError(error: Throwable?) {
                    baseView.hideLoading()
                    // A BaseException carries a server message and status for onError; any other
                    // Throwable goes to showResult as the result object, so the view must handle
                    // both types under the same path.
                    if (error is BaseException) {
                        view.onError(error.msg, path, error.status)
                    } else {
                        view.showResult(path, error)
                    }
                }
            }, getLifecycleProvider())
    }


    /** 刷新token */
    fun refreshToken(path: String) {
        if (!isViewAttached()) return

        view.showLoading(true)
        // Mode is fixed at 1 for this refresh call; the path argument is also passed back
        // unchanged to the view.
        subscribeWithLifecycle(model.refreshToken(path, 1),
            object : BaseSubscriber<LoginInfo>(view) {
                override fun onNext(result: LoginInfo) {
                    view.showResult(path, result)
                }

                override fun onError(error: Throwable?) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onError(error.msg, path, error.status)
                    } else {
                        view.showResult(path, error)
                    }
                }
            }, getLifecycleProvider())
    }

}
