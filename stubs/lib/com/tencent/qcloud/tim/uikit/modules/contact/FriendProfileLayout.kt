/*
 * Stand-in for TUIKit's friend profile: a title bar (id friend_titlebar), the contact's name and
 * id, and buttons to start a conversation or delete the friend (which drops the conversation).
 */
package com.tencent.qcloud.tim.uikit.modules.contact

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.ChatStore
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.zenvidex.proxyservice.R

class FriendProfileLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    val nameView = TextView(context)
    val idView = TextView(context)
    val chatButton = Button(context)
    val deleteButton = Button(context)
    private var contact = ContactItemBean()
    private var listener: OnButtonClickListener? = null

    init {
        orientation = VERTICAL
        addView(TitleBarLayout(context).apply {
            id = R.id.friend_titlebar
            setTitle("详细资料", ITitleBarLayout.POSITION.MIDDLE)
        })
        addView(nameView)
        addView(idView)
        chatButton.text = "发送消息"
        deleteButton.text = "删除好友"
        addView(chatButton)
        addView(deleteButton)
        chatButton.setOnClickListener { listener?.onStartConversationClick(contact) }
        deleteButton.setOnClickListener {
            val user = TUIKit.loginUser
            val peer = contact.id ?: return@setOnClickListener
            // Drops only the stored messages with the peer. There is no friend list here, whereas
            // TUIKit deletes the friend on the chat service.
            if (user != null) ChatStore.delete(user, peer)
            listener?.onDeleteFriendClick(peer)
        }
    }

    /** Takes a ContactItemBean, or the ChatInfo of a chat with the contact. */
    fun initData(data: Any?) {
        contact = when (data) {
            is ContactItemBean -> data
            is ChatInfo -> ContactItemBean(id = data.id, nickname = data.chatName)
            else -> ContactItemBean()
        }
        nameView.text = listOf(contact.remark, contact.nickname, contact.id).firstOrNull { !it.isNullOrEmpty() }
        idView.text = "ID: ${contact.id ?: ""}"
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    interface OnButtonClickListener {
        fun onStartConversationClick(bean: ContactItemBean)

        fun onDeleteFriendClick(userId: String)
    }
}
