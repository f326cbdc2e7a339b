/*
 * Presenter that runs role, logout and chat-sign requests for a ChatView, each bound to the
 * lifecycle provider. Every request first checks that the view is attached, shows loading, then
 * subscribes, and results go to showChatResult keyed by the request path. Errors bypass the base
 * view.onError(): loading is hidden, a BaseException reaches onError with its message, path and
 * status, and any other throwable is passed to showChatResult as the result itself.
 */
package com.zenvidex.proxyservice.chat.presenter

import app.mvp.BasePresenter
import com.zenvidex.proxyservice.base.rx.BaseException
import com.zenvidex.proxyservice.base.rx.BaseSubscriber
import com.zenvidex.proxyservice.chat.api.impl.ChatApiImpl
import com.zenvidex.proxyservice.chat.view.ChatView
import com.zenvidex.proxyservice.home.bean.SignInfo
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.RoleInfo
import com.zenvidex.proxyservice.login.model.impl.LoginModelImpl
import com.zenvidex.proxyservice.ui.subscribeWithLifecycle
import com.trello.rxlifecycle.LifecycleProvider

class ChatPresenter : BasePresenter<ChatView> {
    var chatApi = ChatApiImpl()
    var loginRepo = LoginModelImpl()

    constructor(lifecycle: LifecycleProvider<*>) : super(lifecycle) {

    }


    /**
     * Fetches the user role; the path is echoed back so the view can tell which request answered.
     */
    fun loadUserRole(path:String,req:SignReq) {
        if (isViewAttached()) {
            view.showLoading(true)
            subscribeWithLifecycle(loginRepo.getUserRole(path,req), object : BaseSubscriber<RoleInfo>(view) {
                override fun onNext(info: RoleInfo) {
                    view.showChatResult(path,info)
                }

                override fun onError(e: Throwable?) {
                    // Needed because this override replaces BaseSubscriber.onError, which would
                    // otherwise hide loading itself.
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view.onError(e.msg,path,e.status)
                    }else {
                        // A non-BaseException error is delivered as the result, so showChatResult
                        // must also handle Throwable values, possibly null.
                        view.showChatResult(path,e)
                    }
                }
            },getLifecycleProvider())
        }
    }

    fun logout(path:String,force:Boolean = true) {
        if (isViewAttached()) {
            view.showLoading(true)
            subscribeWithLifecycle(loginRepo.commonLoginOut(path), object : BaseSubscriber<LoginInfo>(view) {
                override fun onNext(info: LoginInfo) {
                    view.showChatResult(path,info)
                }

                override fun onError(e: Throwable?) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view.onError(e.msg,path,e.status)
                    }else {
                        view.showChatResult(path,e)
                    }
                }
            },getLifecycleProvider())
        }   }

    /**
     * Same flow as loadUserRole, but goes through ChatApiImpl, whose response is already unwrapped
     * to SignInfo.
     */
    fun sendChatSign(path:String,req:SignReq) {
        if (isViewAttached()) {
            view.showLoading(true)
            subscribeWithLifecycle(chatApi.chatSign(path,req), object : BaseSubscriber<SignInfo>(view) {
                override fun onNext(info: SignInfo) {
                    view.showChatResult(path,info)
                }

                override fun onError(e: Throwable?) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        view.onError(e.msg,path,e.status)
                    }else {
                        view.showChatResult(path,e)
                    }
                }
            },getLifecycleProvider())
        }
    }
}
