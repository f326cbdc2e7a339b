/*
 * The host's part of starting the app, for the README's start command
 * (mvn -B -q test -Dtest=StartApp): Robolectric stands in for the device. It starts the stand-in
 * server on 127.0.0.1, stores its address as the app's base_url, base_passport_url and
 * base_mobile_url settings, launches the activity that the manifest declares as launcher, runs the
 * main looper, prints which activity and which texts are on screen, and saves the screen as
 * target/screen.png.
 */
package appserver

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.smtt.sdk.QbSdk
import com.zenvidex.proxyservice.utils.Preferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Keeps the X5 web view on the system one, off its maker's hosts.
        QbSdk.forceSysWebView()
        val server = StubServer().start()
        listOf("base_url", "base_passport_url", "base_mobile_url")
            .forEach { Preferences.instance.putString(it, server.url) }

        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }

        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("activity on screen: ${activity.javaClass.name}")
        texts(activity.window.decorView).forEach { println("  text: $it") }
        if (dialog != null) {
            println("dialog on screen: ${dialog.javaClass.name}")
            texts(dialog.window!!.decorView).forEach { println("  text: $it") }
        }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let { view ->
            canvas.drawARGB(128, 0, 0, 0)
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
        }
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${file.absolutePath}")
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
