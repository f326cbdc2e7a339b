package com.zenvidex.proxyservice.chat.remote

import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.data.api.SignApi
import com.zenvidex.proxyservice.home.bean.SignInfo
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.utils.network.RetrofitFactory
import rx.Observable

/**
 * Builds a fresh service for each call from the shared RetrofitFactory and returns the raw
 * wrapped response.
 */
class ChatRemote {
    fun requestChatSign(path:String,req: SignReq): Observable<BaseResp<SignInfo>> {
        return RetrofitFactory.instance.createService(SignApi::class.java).chatSign(path,req)
    }
}
