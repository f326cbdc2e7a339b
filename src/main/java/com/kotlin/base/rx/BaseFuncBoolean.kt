/*
 * Emits true only when the response code is exactly 299; any other code becomes a BaseException
 * with code and detail, and the data is dropped.
 */
package com.kotlin.base.rx

import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.rx.BaseException
import rx.Observable
import rx.functions.Func1

class BaseFuncBoolean<T> : Func1<BaseResp<T>, Observable<Boolean>> {

    override fun call(resp: BaseResp<T>): Observable<Boolean> {
        if (resp.code != 299L) {
            return Observable.error(BaseException(resp.code, resp.detail ?: ""))
        }
        return Observable.just(true)
    }
}
