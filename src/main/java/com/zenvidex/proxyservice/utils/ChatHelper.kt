/*
 * Wraps TUIKit calls. openC2CChat resets a ChatLayout and binds it to a one-to-one conversation.
 * login forwards credentials and turns the SDK's success and error callbacks into a single
 * Boolean.
 */
package com.zenvidex.proxyservice.utils

import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

object ChatHelper {

    fun openC2CChat(chatLayout: ChatLayout, chatId: String, chatName: String) {
        chatLayout.initDefault()

        val chatInfo = ChatInfo()

        chatInfo.type = TIMConversationType.C2C
        chatInfo.id = chatId
        chatInfo.chatName = chatName

        // The conversation is bound only after type, id and name are all set on the ChatInfo.
        chatLayout.setChatInfo(chatInfo)
    }

    fun login(userId: String, userSig: String, callback: ((Boolean) -> Unit)? = null) {
        TUIKit.login(userId, userSig, LoginCallback(callback))
    }

    /**
     * The error module, code and message are dropped, so the caller sees only false. With a null
     * callback, both outcomes pass silently.
     */
    private class LoginCallback(private val callback: ((Boolean) -> Unit)?) : IUIKitCallBack {

        override fun onSuccess(data: Any?) {

            callback?.invoke(true)
        }

        override fun onError(module: String?, errCode: Int, errMsg: String?) {

            callback?.invoke(false)
        }

    }


}
