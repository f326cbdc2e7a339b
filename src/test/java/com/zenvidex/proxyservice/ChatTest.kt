/*
 * Exercises the chat screens under Robolectric against the stub server set up before each test. It
 * covers the chat kit's configuration and sign-in, the chat screen, the message tab of the home
 * screen and the friend profile. signIn, chat, profile and send are the shared steps, and most
 * tests sign in first because the chat and profile screens are opened for a signed-in user.
 * textsOf flattens a view tree into its visible strings, so titles and message bubbles can be
 * checked without knowing their layout ids.
 */
package com.zenvidex.proxyservice

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.UserSig
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.zenvidex.proxyservice.base.BaseApplication
import com.zenvidex.proxyservice.home.ui.ChatActivity
import com.zenvidex.proxyservice.home.ui.FriendProfileActivity
import com.zenvidex.proxyservice.home.ui.HomeActivity
import com.zenvidex.proxyservice.utils.ChatHelper
import kotlinx.android.synthetic.main.activity_chat_layout.chat_layout
import kotlinx.android.synthetic.main.contact_friend_profile_activity.friend_profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Read on each access, so every test gets the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        useStubServer()
    }

    /**
     * Returns the result only if ChatHelper.login calls back before it returns; a later callback
     * would leave result null and the !! would throw. The signature comes from UserSig for the
     * same id.
     */
    private fun signIn(userId: String): Boolean {
        var result: Boolean? = null
        ChatHelper.login(userId, UserSig.of(BaseApplication.SDK_APP_ID, userId)) { result = it }
        return result!!
    }

    /**
     * Builds the chat screen and runs it through create, start and resume, passing the partner's
     * id and display name as the user_id and user_name extras.
     */
    private fun chat(userId: String, name: String) = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(app, ChatActivity::class.java).putExtra("user_id", userId).putExtra("user_name", name)).setup().get()

    private fun profile(content: Serializable) = Robolectric.buildActivity(FriendProfileActivity::class.java,
        Intent(app, FriendProfileActivity::class.java).putExtra("content", content)).setup().get()

    /**
     * Types into the input field and clicks send, so the message goes through the layout's own
     * send path.
     */
    private fun send(activity: ChatActivity, text: String) {
        activity.chat_layout.input.setText(text)
        activity.chat_layout.sendButton.performClick()
    }

    @Test
    fun theAppStartsTheChatServiceAndSignsInWithTheServersSignatureOnly() {
        val configs = TUIKit.getConfigs()
        assertEquals(BaseApplication.SDK_APP_ID, configs.sdkConfig!!.sdkAppId)
        assertNotNull(configs.customFaceConfig)
        assertNotNull(configs.generalConfig)

        // A made-up signature must report false through the callback; only then is the real one
        // tried, and after that the signed-in user is u1.
        var result: Boolean? = null
        ChatHelper.login("u1", "forged") { result = it }
        assertEquals(false, result)
        assertTrue(signIn("u1"))
        assertEquals("u1", TUIKit.loginUser)
    }

    @Test
    fun theChatScreenTalksToItsUserAndOpensTheProfile() {
        signIn("u13900000001")
        val activity = chat("u13900000002", "李四")
        assertTrue(textsOf(activity.chat_layout.titleBar).contains("李四"))
        send(activity, "你好")
        // The message list holds exactly the one sent text; the name in the title bar is not part
        // of the message layout.
        assertEquals(listOf("你好"), textsOf(activity.chat_layout.messageLayout))

        // The title bar's right group opens the profile, and the started intent carries a ChatInfo
        // as the serializable content extra.
        activity.chat_layout.titleBar.rightGroup.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FriendProfileActivity::class.java.name, next.component?.className)
        val info = next.getSerializableExtra("content") as ChatInfo
        assertEquals("u13900000002", info.id)
        assertEquals("李四", info.chatName)
    }

    @Test
    fun theMessageTabListsConversationsAndOpensThem() {
        loginAs("13800000040")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        // loginAs takes a phone number, and the chat user id is that number with a leading u, here
        // u13800000040.
        waitFor { TUIKit.loginUser == "u13800000040" }
        // Sending one message from a new chat screen creates the single conversation the list
        // waits for below.
        send(chat("u13900000003", "王五"), "明天见")

        val list = home.findViewById<ConversationLayout>(R.id.conversation_layout)
        val title = list.findViewById<TitleBarLayout>(R.id.conversation_title)
        assertTrue(textsOf(title).contains("消息"))
        assertEquals(View.GONE, title.leftGroup.visibility)
        assertEquals(View.GONE, title.rightGroup.visibility)
        // Waits for the one row instead of asserting at once, because the conversation list fills
        // in after the message is sent.
        waitFor { list.conversationList.childCount == 1 }
        list.conversationList.getChildAt(0).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, next.component?.className)
        assertEquals("u13900000003", next.getStringExtra("user_id"))
        assertEquals("王五", next.getStringExtra("user_name"))
        controller.pause().stop().destroy()
    }

    @Test
    fun theProfileStartsAConversationOrDeletesTheFriend() {
        signIn("u13900000004")
        val info = ChatInfo().apply { id = "u13900000005"; chatName = "赵六"; type = TIMConversationType.C2C }
        val activity = profile(info)
        assertTrue(textsOf(activity.friend_profile).contains("赵六"))

        activity.friend_profile.chatButton.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("u13900000005", chat.getStringExtra("user_id"))
        assertEquals("赵六", chat.getStringExtra("user_name"))
        // The bitwise and is non-zero only when FLAG_ACTIVITY_NEW_TASK is set on the chat intent.
        assertTrue(chat.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        activity.friend_profile.deleteButton.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aConversationIsNamedByRemarkThenNicknameThenId() {
        // Each pair is a contact and the chat name it must give. A non-empty second argument wins,
        // and an empty one falls back to the third. When both are empty or null, the id u7 is
        // used.
        for ((contact, name) in listOf(
            ContactItemBean("u7", "老王", "王") to "老王",
            ContactItemBean("u7", "", "王") to "王",
            ContactItemBean("u7", null, "") to "u7"
        )) {
            val activity = profile(contact)
            activity.friend_profile.chatButton.performClick()
            assertEquals(name, shadowOf(activity).nextStartedActivity.getStringExtra("user_name"))
        }
    }

    /**
     * Walks the tree depth-first. A TextView, including an EditText, yields its text when
     * non-empty. A ViewGroup yields its children's texts in child order, and any other view yields
     * nothing. For a title bar holding an empty label and the title 李四, the result is [李四].
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
