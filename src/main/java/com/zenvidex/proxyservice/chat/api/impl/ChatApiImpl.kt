package com.zenvidex.proxyservice.chat.api.impl

import com.zenvidex.proxyservice.chat.api.ChatApi
import com.zenvidex.proxyservice.chat.remote.ChatRemote
import com.zenvidex.proxyservice.home.bean.SignInfo
import com.zenvidex.proxyservice.home.bean.SignReq
import com.zenvidex.proxyservice.ui.unwrapResponse
import rx.Observable

class ChatApiImpl : ChatApi {
    val chatRemote = ChatRemote()
    override fun chatSign(path: String,req: SignReq): Observable<SignInfo> {
        // unwrapResponse turns the BaseResp wrapper into its payload, so callers receive SignInfo
        // directly.
        return unwrapResponse(chatRemote.requestChatSign(path,req))
    }

}
