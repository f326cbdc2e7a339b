/* Stand-in for the kotlin-android-extensions synthetic views of activity_base_verify_code.xml (that compiler plugin does not run on Kotlin 2). */
package kotlinx.android.synthetic.main.activity_base_verify_code

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.zenvidex.proxyservice.widget.VerifyButton
import com.zenvidex.proxyservice.R

/**
 * Each access looks it up; the plugin caches.
 */
val Activity.phoneNum: EditText get() = findViewById(R.id.phoneNum)
val Activity.verifyCode: EditText get() = findViewById(R.id.verifyCode)
val Activity.phone_clear_btn: ImageView get() = findViewById(R.id.phone_clear_btn)
val Activity.code_clear_btn: ImageView get() = findViewById(R.id.code_clear_btn)
val Activity.mVerifyCodeBtn: VerifyButton get() = findViewById(R.id.mVerifyCodeBtn)
val Activity.quick_login: Button get() = findViewById(R.id.quick_login)
