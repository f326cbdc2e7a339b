/* Stand-in for the kotlin-android-extensions synthetic views of fragment_msg.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.fragment_msg

import androidx.fragment.app.Fragment
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.zenvidex.proxyservice.R

/**
 * requireView throws before onCreateView; the plugin gives null.
 */
val Fragment.conversation_layout: ConversationLayout get() = requireView().findViewById(R.id.conversation_layout)
