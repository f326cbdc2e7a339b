/* Stand-in for the kotlin-android-extensions synthetic views of layout_header_bar.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.layout_header_bar.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenvidex.proxyservice.R

val View.mLeftIv: ImageView get() = findViewById(R.id.mLeftIv)
val View.mTitleTv: TextView get() = findViewById(R.id.mTitleTv)
val View.mRightTv: TextView get() = findViewById(R.id.mRightTv)
val View.mRightImage: ImageView get() = findViewById(R.id.mRightImage)
