/* Stand-in for the kotlin-android-extensions synthetic views of activity_login_layout.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.activity_login_layout

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.zenvidex.proxyservice.R

val Activity.quick_login: Button get() = findViewById(R.id.quick_login)
val Activity.service_tip: TextView get() = findViewById(R.id.service_tip)
val Activity.right_tip: TextView get() = findViewById(R.id.right_tip)
