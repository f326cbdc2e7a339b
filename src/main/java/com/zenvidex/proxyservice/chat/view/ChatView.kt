/*
 * View callback that receives any request result, tagged with its request path.
 */
package com.zenvidex.proxyservice.chat.view

import app.mvp.view.BaseView

interface ChatView : BaseView {

    fun <T>showChatResult(path:String,result:T)
}
