/*
 * Opens a one-to-one chat with the user whose id and name arrive as the "user_id" and "user_name"
 * intent extras, and keeps them in a ChatInfo that the title bar's right group later sends to
 * FriendProfileActivity. initViews styles the chat layout and registers that click listener before
 * it reads the extras. The listener reads chatInfo only when clicked, by which time id and name
 * are filled in. The status bar is set to white with dark icons.
 */
package com.zenvidex.proxyservice.home.ui

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.zenvidex.proxyservice.utils.ChatHelper
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import kotlinx.android.synthetic.main.activity_chat_layout.*

class ChatActivity : BaseActivity() {

    override fun getLayoutId(): Int  = R.layout.activity_chat_layout

    // The listener in initChatLayout reads this same instance, so values set in initViews after
    // registration are still seen on click.
    private var chatInfo = ChatInfo()

    override fun initViews() {
        super.initViews()

        initChatLayout()

        // getStringExtra returns null when the extra is absent, and the null is passed on
        // unchanged to chatInfo and ChatHelper.
        val userId = intent.getStringExtra("user_id")
        val userName = intent.getStringExtra("user_name")

        chatInfo.id = userId
        chatInfo.chatName = userName
        ChatHelper.openC2CChat(chat_layout, userId, userName)

        buildIntentUri()
    }


    private fun initChatLayout() {
        chat_layout.messageLayout.setBackgroundColor(Color.WHITE)
        val titleBarLayout = chat_layout.titleBar
        titleBarLayout.rightGroup.setOnClickListener {
            val intent = Intent(this, FriendProfileActivity::class.java)
            // FriendProfileActivity reads this with getSerializableExtra("content"), so both keys
            // must match.
            intent.putExtra("content", chatInfo)
            startActivity(intent)
        }
        titleBarLayout.setBackgroundResource(R.color.white)

    }

    private fun buildIntentUri() {
        val intent = Intent(this, ChatActivity::class.java)
        intent.data = Uri.parse("pushscheme://com.tencent.qcloud.tim/detail")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val intentUri = "intentUri = " + intent.toUri(Intent.URI_INTENT_SCHEME)
    }

    override fun initImmersionBar() {
        applyStatusBar()
    }

    // With the defaults, the status bar gets dark icons on a white background.
    fun applyStatusBar(darkFont: Boolean = true, fitSystemWindow: Boolean = true) {
        ImmersionBar.with(this)
            .statusBarDarkFont(darkFont)
            .statusBarColor(R.color.white)
            .init()
    }


}
