/* Stand-in for the kotlin-android-extensions synthetic views of contact_friend_profile_activity.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.contact_friend_profile_activity

import android.app.Activity
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout
import com.zenvidex.proxyservice.R

val Activity.friend_profile: FriendProfileLayout get() = findViewById(R.id.friend_profile)
