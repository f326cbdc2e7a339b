/*
 * Declares the login data operations, each returning an Rx Observable for a URL the caller
 * supplies, and keeps the endpoint URLs in a companion object. The URLs join the base addresses
 * from BaseConstant with fixed paths.
 */
package com.zenvidex.proxyservice.login.model

import com.zenvidex.proxyservice.base.data.BaseConstant
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.login.bean.LoginReq
import com.zenvidex.proxyservice.login.bean.RoleInfo
import rx.Observable

/**
 * 登录mode
 */
interface LoginModel {


    /** 登录 */
    fun login(
            path: String,
            req: LoginReq
    ): Observable<LoginInfo>


    /**
     * 退出登录
     */
    fun commonLoginOut(
            path: String
    ): Observable<LoginInfo>


    /** 刷新 token */
    fun refreshToken(
            path: String,
            mode: Int
    ): Observable<LoginInfo>


    /** 用户角色 */
    fun getUserRole(
            path: String,
            body: SignReq
    ): Observable<RoleInfo>


    /**
     * Holds mutable URL settings shared by everything that reads LoginModel.LoginUrls.
     */
    companion object LoginUrls {

        var passportAddress = BaseConstant.SERVER_ADDRESS_PASSPORT

        var serverAddress = BaseConstant.SERVER_ADDRESS

        // Each URL string is built once when the companion initializes, so later changes to
        // passportAddress or serverAddress do not reach these values.
        var quickLoginUrl = "${passportAddress}v1/login/quick"

        var sendCodeUrl = "${passportAddress}v1/login/sendCode"

        var checkCodeUrl = "${passportAddress}v1/login/checkCode"

        var logoutUrl = "${passportAddress}v1/logout"

        var refreshUrl = "${passportAddress}v1/auth/refresh"
        
        var confirmUrl = "${passportAddress}v1/login/confirm"

        var userTokenUrl = "${serverAddress}/web/manager-srv/v0/token/user"

    }


}
