/*
 * Stand-in for TUIKit's chat screen: a title bar, the messages between the signed-in user and the
 * chat's peer (messageLayout), and an input with a send button.
 */
package com.tencent.qcloud.tim.uikit.modules.chat

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.ChatStore
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

class ChatLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    val titleBar = TitleBarLayout(context)
    val messageLayout = LinearLayout(context)
    val input = EditText(context)
    val sendButton = Button(context)
    private var chatInfo: ChatInfo? = null

    init {
        orientation = VERTICAL
        messageLayout.orientation = VERTICAL
        addView(titleBar)
        addView(ScrollView(context).apply { addView(messageLayout) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        val inputBar = LinearLayout(context)
        inputBar.addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        sendButton.text = "发送"
        inputBar.addView(sendButton)
        addView(inputBar)
    }

    fun initDefault() {
        titleBar.setTitle("资料", ITitleBarLayout.POSITION.RIGHT)
        sendButton.setOnClickListener {
            val user = TUIKit.loginUser
            val peer = chatInfo?.id
            val text = input.text.toString()
            if (user != null && peer != null && text.isNotBlank()) {
                // The message goes only into the in-memory ChatStore. Nothing is sent to the chat
                // service, as TUIKit's own send would do.
                ChatStore.send(user, peer, text)
                input.setText("")
                showMessages()
            }
        }
    }

    fun setChatInfo(info: ChatInfo) {
        chatInfo = info
        titleBar.setTitle(info.chatName, ITitleBarLayout.POSITION.MIDDLE)
        val user = TUIKit.loginUser
        if (user != null && info.id != null && info.chatName != null) ChatStore.setTitle(user, info.id!!, info.chatName!!)
        showMessages()
    }

    /**
     * Rebuilds every row from ChatStore on each call. Messages that arrive from the peer show up
     * only on the next call, since nothing here listens for incoming ones as TUIKit does.
     */
    private fun showMessages() {
        messageLayout.removeAllViews()
        val user = TUIKit.loginUser ?: return
        val peer = chatInfo?.id ?: return
        for (message in ChatStore.between(user, peer)) {
            val row = TextView(context)
            row.text = message.text
            row.gravity = if (message.from == user) Gravity.END else Gravity.START
            messageLayout.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
