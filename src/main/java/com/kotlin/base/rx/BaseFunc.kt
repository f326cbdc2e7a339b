/*
 * Turns each BaseResp into an Observable for flatMap: codes 200 through 299 emit the data, and any
 * other code emits a BaseException with the code and detail. Before that error is returned, the
 * same response is wrapped in a SystemException and handled in a coroutine on the main dispatcher,
 * where a code table decides side effects such as broadcasting a logout event.
 */
package com.kotlin.base.rx

import com.eightbitlab.rxbus.Bus
import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.data.bus.LoginOutEvent
import com.zenvidex.proxyservice.base.rx.BaseException
import com.zenvidex.proxyservice.base.rx.SystemException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rx.Observable
import rx.functions.Func1

class BaseFunc<T> : Func1<BaseResp<T>, Observable<T>> {

    /**
     * Service Error 统一处理
     */
    private fun interceptSystemError(resp: BaseResp<T>) {
        try {
            if (resp.code > 299 || resp.code < 200) {
                val e = SystemException(code = resp.code, detail = resp.detail)
                GlobalScope.launch(Dispatchers.Main) {
                    handleSystemError(e)
                }
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    override fun call(resp: BaseResp<T>): Observable<T> {
        return if (resp.code <= 299 && resp.code >= 200) {
            Observable.just(resp.data)
        } else {
            interceptSystemError(resp)
            // A null detail becomes an empty message.
            Observable.error(BaseException(resp.code, resp.detail ?: ""))
        }
    }

    /**
     * Service Error 统一处理
     */
    private fun handleSystemError(e: SystemException) {
        e.code?.let {
            when (it) {
                // The listed codes fall into an empty branch, so they cause no side effect, the
                // same as unlisted codes.
                100003002L,
                100005003L,
                111001416L,
                112101071L,
                101006006L,
                101002004L -> {
                }
                100001007L -> {
                    Bus.send(LoginOutEvent())
                }
                else -> {}
            }
        }
    }
}
