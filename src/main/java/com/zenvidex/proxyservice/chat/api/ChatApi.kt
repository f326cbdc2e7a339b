/*
 * Declares the sign request that returns SignInfo, and builds its endpoint URLs by appending to
 * the server address.
 */
package com.zenvidex.proxyservice.chat.api

import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.home.bean.SignInfo
import com.zenvidex.proxyservice.home.bean.SignReq
import rx.Observable

interface ChatApi {
    companion object {
        /**
         * These are computed once at companion initialization, so reassigning baseUrl later leaves
         * chatBaseUrl and signUrl unchanged.
         */
        var baseUrl = BaseConstant.SERVER_ADDRESS
        var chatBaseUrl = baseUrl + "web/im-srv/"
        var signUrl = chatBaseUrl + "v0/user/sign"
    }

    fun chatSign(path:String,req: SignReq): Observable<SignInfo>

}
