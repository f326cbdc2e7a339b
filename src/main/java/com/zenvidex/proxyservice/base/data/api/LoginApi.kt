/*
 * Retrofit declarations for the login calls: every method posts to the full address given as @Url
 * and emits one BaseResp through an RxJava 1 Observable.
 */
package com.zenvidex.proxyservice.base.data.api

import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.bean.RoleInfo
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

/**
 * 登录接口；每个方法的 url 都是完整地址。
 */
interface LoginApi {

    @POST
    fun commonLogin(
        @HeaderMap headers: Map<String, String>,
        @Url url: String,
        @Body req: LoginReq
    ): Observable<BaseResp<LoginInfo>>

    @POST
    fun commonLoginOut(@Url url: String): Observable<BaseResp<LoginInfo>>

    /**
     * mode travels as a query parameter, since this call has no body.
     */
    @POST
    fun refreshToken(@Url url: String, @Query("mode") mode: Int): Observable<BaseResp<LoginInfo>>

    /**
     * Takes the same SignReq body as the chat-sign call.
     */
    @POST
    fun getUserRole(@Url url: String, @Body body: SignReq): Observable<BaseResp<RoleInfo>>
}
