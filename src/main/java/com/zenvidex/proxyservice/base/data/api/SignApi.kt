/*
 * Retrofit declaration of the chat-sign call, which posts a SignReq to the full @Url and emits a
 * BaseResp carrying SignInfo.
 */
package com.zenvidex.proxyservice.base.data.api

import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.home.bean.SignInfo
import com.zenvidex.proxyservice.home.bean.SignReq
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import rx.Observable

/**
 * 聊天签名接口；url 是完整地址。
 */
interface SignApi {

    @POST
    fun chatSign(@Url url: String, @Body req: SignReq): Observable<BaseResp<SignInfo>>
}
