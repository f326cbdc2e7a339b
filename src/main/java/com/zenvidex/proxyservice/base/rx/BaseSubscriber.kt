/*
 * Rx subscriber base that hides the view's loading state on completion or error, sending
 * BaseException messages to the view and other errors to no-argument onError.
 */
package com.zenvidex.proxyservice.base.rx

import app.mvp.view.BaseView
import rx.Subscriber

open class BaseSubscriber<T>(val baseView: BaseView) : Subscriber<T>() {

    override fun onCompleted() {
        baseView.hideLoading()
    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable?) {
        baseView.hideLoading()
        if (e is BaseException) {
            baseView.onError(e.msg)
        } else {
            baseView.onError()
        }
    }


}
