/* Stand-in for the kotlin-android-extensions synthetic views of activity_chat_layout.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.activity_chat_layout

import android.app.Activity
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.zenvidex.proxyservice.R

val Activity.chat_layout: ChatLayout get() = findViewById(R.id.chat_layout)
