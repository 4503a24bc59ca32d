/*
 * Each test gets its own server, settings and database before the activity starts, because the
 * setup rule wraps the compose rule. Subclasses change that start only through the two open hooks.
 */
package com.example

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.stubs.GameServerStub
import com.example.ui.GameViewModel
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app as a player starts it: the server stand-in on loopback with its URL in zopo_prefs, the
 * settings of [presetSettings] (a named English-speaking player unless a test says otherwise), a
 * fresh database, then MainActivity launched through [compose]. The ViewModel reads
 * System.currentTimeMillis(); instrumenting com.example.ui puts it on the main looper's clock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.ui"])
abstract class AppTestBase {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The server starts when the test instance is built, before any rule runs, so the hooks can
     * already use it.
     */
    protected val server: GameServerStub = GameServerStub.start()

    /** zopo_prefs values written before the launch. */
    protected open fun presetSettings(prefs: SharedPreferences.Editor) {
        prefs.putString("username", "Tester").putString("language", "EN")
    }

    /** Runs after the server is up and before the launch, e.g. to give it operator data. */
    protected open fun beforeLaunch() {}

    private val setup = object : ExternalResource() {
        override fun before() {
            // Closes and clears Room's singleton through reflection, so the next getDatabase call
            // builds a fresh database for this test.
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply {
                isAccessible = true
                (get(null) as AppDatabase?)?.close()
                set(null, null)
            }
            server.useIn(context)
            val prefs = context.getSharedPreferences("zopo_prefs", Context.MODE_PRIVATE).edit()
            presetSettings(prefs)
            // commit writes synchronously, so the activity launched next reads these values.
            prefs.commit()
            beforeLaunch()
        }

        override fun after() = server.stop()
    }

    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * setup is the outer rule: it runs before the activity launches, and its after() stops the
     * server only once the activity has been torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(setup).around(compose)

    /**
     * A getter, so the ViewModel is read from the running activity and is valid only after launch.
     */
    protected val viewModel: GameViewModel get() = compose.activity.viewModel

    /**
     * Lets the screen start its work (effects), then server answers and Room work reach it until
     * [done] holds, then lets it redraw.
     */
    protected fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The first idle lets launch effects start before done is polled; the last lets the UI
        // redraw from the state done saw.
        compose.waitForIdle()
        compose.waitUntil(timeoutMs, done)
        compose.waitForIdle()
    }
}
