/* Stand-in for the kotlin-android-extensions synthetic views of fragment_client.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.fragment_client

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tencent.smtt.sdk.WebView
import com.zenvidex.proxyservice.R

/**
 * requireView throws before onCreateView; the plugin gives null.
 */
val Fragment.load_layout: ImageView get() = requireView().findViewById(R.id.load_layout)
val Fragment.webView: WebView get() = requireView().findViewById(R.id.webView)
