/* Stand-in for TUIKit's chat descriptor: whom a chat is with, and its title. */
package com.tencent.qcloud.tim.uikit.modules.chat.base

import com.tencent.imsdk.TIMConversationType
import java.io.Serializable

class ChatInfo : Serializable {
    var id: String? = null
    var chatName: String? = null
    var type: TIMConversationType? = null
}
