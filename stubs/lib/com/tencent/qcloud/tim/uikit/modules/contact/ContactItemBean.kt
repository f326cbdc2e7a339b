/* Stand-in for TUIKit's contact: id, the remark the user gave it, and its own nickname. */
package com.tencent.qcloud.tim.uikit.modules.contact

import java.io.Serializable

class ContactItemBean(
    var id: String? = null,
    var remark: String? = null,
    var nickname: String? = null
) : Serializable
