/*
 * Writes the login token under both "KEY_SP_LOGIN" and "token", then refreshes the RetrofitFactory
 * auth header. SessionUtils reads the first key for login state and the second for the token.
 */
package com.zenvidex.proxyservice.utils

import com.zenvidex.proxyservice.login.bean.LoginInfo
import com.zenvidex.proxyservice.utils.network.RetrofitFactory

object LoginManager {

    fun saveLoginInfo(loginInfo: LoginInfo?, isSecond: Boolean = false) {

        Preferences.put("KEY_SP_LOGIN", loginInfo?.token ?: "")
        Preferences.put("token", loginInfo?.token ?: "")

        refreshRetrofit(isSecond)
    }

    fun updateToken(loginInfo: LoginInfo?) {

        // Unlike saveLoginInfo, only "token" changes and Retrofit is not refreshed. A null or
        // empty token leaves the stored one untouched.
        if (loginInfo != null && !loginInfo.token.isNullOrEmpty()) {
            Preferences.put("token", loginInfo.token)
        }
    }

    fun logout() {
        Preferences.put("KEY_SP_LOGIN", "")
        Preferences.put("token", "")
        refreshRetrofit()
    }

    fun refreshRetrofit(isSecond: Boolean = false) {
        RetrofitFactory.instance.updateAuthHeader(isSecond)
    }

}
