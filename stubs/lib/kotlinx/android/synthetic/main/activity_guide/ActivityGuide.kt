/* Stand-in for the kotlin-android-extensions synthetic views of activity_guide.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.activity_guide

import android.app.Activity
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import com.zenvidex.proxyservice.R

val Activity.vp: ViewPager get() = findViewById(R.id.vp)
val Activity.magic_indicator: MagicIndicator get() = findViewById(R.id.magic_indicator)
val Activity.start_btn: Button get() = findViewById(R.id.start_btn)
