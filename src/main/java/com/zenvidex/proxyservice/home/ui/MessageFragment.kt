/*
 * Sets up a conversation list screen: when the base fragment calls initViews, the conversation
 * layout gets its default setup, tapping a row starts ChatActivity, and the title bar gets a
 * centred title, a white background and hidden side groups.
 */
package com.zenvidex.proxyservice.home.ui

import android.os.Bundle
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseFragment
import com.zenvidex.proxyservice.ui.setVisible
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import kotlinx.android.synthetic.main.fragment_msg.conversation_layout
import org.jetbrains.anko.startActivity

class MessageFragment : BaseFragment() {

    private fun initConversation() {
        conversation_layout.initDefault()

        // The row's id is passed as the "user_id" extra and its title as "user_name"; the view and
        // position arguments are not used.
        conversation_layout.conversationList
            .setOnItemClickListener { view, position, messageInfo ->
                requireActivity().startActivity<ChatActivity>(
                    "user_id" to messageInfo.id,
                    "user_name" to messageInfo.title
                )
            }

        val titleBarLayout = conversation_layout.findViewById<TitleBarLayout>(R.id.conversation_title)
        titleBarLayout.setTitle("消息", ITitleBarLayout.POSITION.MIDDLE)

        // With both side groups hidden, the title is the only visible content of the bar.
        val left = titleBarLayout.leftGroup
        left.setVisible(false)
        val right = titleBarLayout.rightGroup
        right.setVisible(false)
        titleBarLayout.setBackgroundResource(R.color.white)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg
    }

    override fun initViews() {
        super.initViews()
        initConversation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
