/*
 * Shows a friend's profile from the ChatInfo passed under "content" and handles the profile's two
 * buttons. Start conversation builds a C2C ChatInfo and opens ChatActivity with its id and display
 * name as "user_id" and "user_name". Delete friend opens HomeActivity. The title bar and status
 * bar are styled white with dark status bar icons.
 */
package com.zenvidex.proxyservice.home.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.gyf.immersionbar.ImmersionBar
import com.zenvidex.proxyservice.R
import com.zenvidex.proxyservice.base.BaseActivity
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout
import kotlinx.android.synthetic.main.contact_friend_profile_activity.*

class FriendProfileActivity : BaseActivity() {

    // With the defaults, the status bar gets dark icons on a white background.
    fun applyStatusBar(darkFont: Boolean = true, fitSystemWindow: Boolean = true) {
        ImmersionBar.with(this)
            .statusBarDarkFont(darkFont)
            .statusBarColor(R.color.white)
            .init()
    }

    override fun initImmersionBar() {
        applyStatusBar()
    }

    override fun getLayoutId()=R.layout.contact_friend_profile_activity

    override fun initViews() {
        super.initViews()

        // The title bar lives inside the profile layout, so it is looked up by id within
        // friend_profile.
        friend_profile.findViewById<TitleBarLayout>(R.id.friend_titlebar).setBackgroundResource(R.color.white)

        // The extra is put there by ChatActivity. If it is absent, getSerializableExtra gives
        // null, which is passed straight to initData.
        friend_profile.initData(intent.getSerializableExtra("content"))

        friend_profile.setOnButtonClickListener(object : FriendProfileLayout.OnButtonClickListener {
            override fun onStartConversationClick(bean: ContactItemBean) {
                val info = ChatInfo()
                info.type = TIMConversationType.C2C
                info.id = bean.id
                // The display name is the remark if non-empty, otherwise the nickname, otherwise
                // the id. For example, an empty remark and a nickname of Ann give Ann.
                var chatName = bean.id
                if (!TextUtils.isEmpty(bean.remark)) {
                    chatName = bean.remark
                } else if (!TextUtils.isEmpty(bean.nickname)) {
                    chatName = bean.nickname
                }
                info.chatName = chatName

                val intent = Intent(this@FriendProfileActivity, ChatActivity::class.java)
                // These keys match the ones ChatActivity reads. Only id and name travel in the
                // intent.
                intent.putExtra("user_id", info.id)
                intent.putExtra("user_name", info.chatName)

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

            override fun onDeleteFriendClick(userId: String) {
                // Starts HomeActivity without flags or a finish call, so this profile stays on the
                // back stack.
                val intent = Intent(this@FriendProfileActivity, HomeActivity::class.java)
                startActivity(intent)
            }
        })
    }
}
