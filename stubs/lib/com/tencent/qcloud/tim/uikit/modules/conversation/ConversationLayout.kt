/*
 * Stand-in for TUIKit's conversation list screen: a title bar (id conversation_title) over the
 * signed-in user's conversations, the latest first, kept up to date while shown.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.ChatStore
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.zenvidex.proxyservice.R

class ConversationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    val conversationList = ConversationListLayout(context)

    init {
        orientation = VERTICAL
        addView(TitleBarLayout(context).apply { id = R.id.conversation_title })
        addView(ScrollView(context).apply { addView(conversationList) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun initDefault() = conversationList.load()
}

class ConversationInfo(val id: String, val title: String, val lastMessage: String)

class ConversationListLayout(context: Context) : LinearLayout(context) {
    private var itemClickListener: OnItemClickListener? = null
    private val reload: () -> Unit = { load() }

    init {
        orientation = VERTICAL
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    /**
     * Rebuilds plain rows from ChatStore instead of reading conversations from the chat service
     * into a recycled list. A peer appears only once a message with them exists.
     */
    fun load() {
        removeAllViews()
        val user = TUIKit.loginUser ?: return
        ChatStore.peers(user).forEachIndexed { position, peer ->
            val info = ConversationInfo(peer, ChatStore.title(user, peer), ChatStore.between(user, peer).last().text)
            val row = TextView(context)
            row.text = "${info.title}\n${info.lastMessage}"
            row.setPadding(32, 24, 32, 24)
            row.setOnClickListener { itemClickListener?.onItemClick(it, position, info) }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ChatStore.listen(reload)
        load()
    }

    override fun onDetachedFromWindow() {
        ChatStore.unlisten(reload)
        super.onDetachedFromWindow()
    }

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, messageInfo: ConversationInfo)
    }
}
