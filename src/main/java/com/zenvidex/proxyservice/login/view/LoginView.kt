/*
 * Lets the presenter hand back any result or error, keyed by request path.
 */
package com.zenvidex.proxyservice.login.view

import app.mvp.view.BaseView

/**
 * 登录输入界面
 */
interface LoginView: BaseView {

    fun <T> showResult(path: String, result: T)

}
