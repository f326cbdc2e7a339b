/*
 * Builds Retrofit LoginApi services through RetrofitFactory and returns the raw BaseResp streams
 * for each login endpoint. Only commonLogin attaches headers, taken from authorizedHeaders.
 */
package com.zenvidex.proxyservice.login.remote

import com.zenvidex.proxyservice.base.data.BaseResp
import com.zenvidex.proxyservice.base.data.api.LoginApi
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.bean.RoleInfo
import com.zenvidex.proxyservice.utils.Preferences
import com.zenvidex.proxyservice.utils.network.RetrofitFactory
import rx.Observable

/**
 * 登录 Remote
 */
class LoginRemote {


    /**
     * Mutable header map that authorizedHeaders updates in place on every call.
     */
    var headers: HashMap<String, String> = hashMapOf()

    // 统一添加token信息到header
    fun authorizedHeaders(): Map<String, String> {
        // Example: a stored token abc yields Authorization set to Bearer abc; a null or empty
        // token removes any earlier Authorization entry, so an old token is not sent.
        val token = Preferences.getString("token")
        if (!token.isNullOrEmpty()) headers["Authorization"] = "Bearer $token"
        else headers.remove("Authorization")
        // Returns the same map instance, not a copy, so later calls change what an earlier caller
        // holds.
        return headers
    }


    /**
     * 普通登录
     */
    fun commonLogin(path: String, req: LoginReq): Observable<BaseResp<LoginInfo>> =
        RetrofitFactory.instance.createService(LoginApi::class.java)
            .commonLogin(authorizedHeaders(), path, req)

    /** 退出登录 */
    fun commonLoginOut(path: String): Observable<BaseResp<LoginInfo>> =
        RetrofitFactory.instance.createService(LoginApi::class.java)
            .commonLoginOut(path)


    /** 刷新 token */
    fun refreshToken(path: String, mode: Int): Observable<BaseResp<LoginInfo>> =
        RetrofitFactory.instance.createService(LoginApi::class.java)
            .refreshToken(path, mode)


    /** 获取用户角色 */
    fun getUserRole(url: String, body: SignReq): Observable<BaseResp<RoleInfo>> =
        RetrofitFactory.instance.createService(LoginApi::class.java)
            .getUserRole(url, body)

}
