/*
 * Implements LoginModel by forwarding each call to LoginRemote and passing the BaseResp stream
 * through unwrapResponse, so callers get Observables of the inner result type.
 */
package com.zenvidex.proxyservice.login.model.impl

import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.bean.RoleInfo
import com.zenvidex.proxyservice.login.model.LoginModel
import com.zenvidex.proxyservice.login.remote.LoginRemote
import com.zenvidex.proxyservice.ui.unwrapResponse
import rx.Observable

/**
 * 普通登录 ModeImpl
 */
class LoginModelImpl : LoginModel {


    /**
     * One LoginRemote per model instance, so its header map is shared by every call made through
     * this model.
     */
    var remote = LoginRemote()

    // 退出登录
    override fun commonLoginOut(path: String): Observable<LoginInfo> =
        unwrapResponse(remote.commonLoginOut(path))

    // 用户角色访问令牌
    override fun getUserRole(path: String, body: SignReq): Observable<RoleInfo> =
        unwrapResponse(remote.getUserRole(path, body))

    // 刷新 token
    override fun refreshToken(path: String, mode: Int): Observable<LoginInfo> =
        unwrapResponse(remote.refreshToken(path, mode))

    /**
     * 普通登录，快捷登录
     * @param path：请求地址
     * @param req：登录请求
     */
    override fun login(path: String, req: LoginReq): Observable<LoginInfo> =
        unwrapResponse(remote.commonLogin(path, req))

}
