/*
 * Stand-in for the chat service's user signatures, shared by the TUIKit stand-in that checks them
 * and the server stand-in (stubs/server) that issues them: HMAC-SHA256 of the user id under a key
 * made from the app id, in Base64.
 */
package com.tencent.qcloud.tim.uikit

import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object UserSig {
    fun of(sdkAppId: Int, userId: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("stub-chat-service-$sdkAppId".toByteArray(), "HmacSHA256"))
        return Base64.getEncoder().encodeToString(mac.doFinal(userId.toByteArray()))
    }
}
