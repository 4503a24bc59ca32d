// The start command's launcher (README: "Start"): it does the host's part and no more. It runs the
// game server's stand-in on loopback and points the app's server_url setting at it, launches
// MainActivity under Robolectric as Android would (create, start, resume, with the main looper
// run), prints the texts of the first screen and saves its screenshot as target/start-screen.png.
package com.example.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.example.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = GameServerStub.start()
        try {
            server.useIn(ApplicationProvider.getApplicationContext())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Let the first server answers (stats, notifications) arrive and the screen settle.
            repeat(30) {
                Thread.sleep(50)
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            }
            // The activity's window and any dialog over it, bottom first
            @Suppress("UNCHECKED_CAST")
            val windows = Class.forName("android.view.WindowManagerGlobal").let { wmg ->
                wmg.getDeclaredField("mViews").apply { isAccessible = true }
                    .get(wmg.getMethod("getInstance").invoke(null)) as List<View>
            }
            val root = activity.window.decorView
            println("---- texts of the first screen ----")
            windows.flatMap { texts(it) }.forEach { println(it) }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            for (window in windows) {
                val at = IntArray(2).also { window.getLocationOnScreen(it) }
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                window.draw(canvas)
                canvas.restore()
            }
            val file = File(System.getProperty("basedir", "."), "target/start-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- screenshot: target/start-screen.png (${root.width}x${root.height}) ----")
        } finally {
            server.stop()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun collect(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { collect(it) }
}
