/* Stand-in for the kotlin-android-extensions synthetic views of activity_launcher_home.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.activity_launcher_home

import android.app.Activity
import android.widget.TextView
import com.zenvidex.proxyservice.R

val Activity.tv_company_name: TextView get() = findViewById(R.id.tv_company_name)
