/*
 * Builds the app's object graph for tests without launching an activity, then drives it from the
 * test thread. idle() runs pending main-looper work, advance() moves the looper's clock, and
 * waitUntil() repeats idle with real sleeps until background work lands. Construction order
 * matters: the server URL must be in prefs before viewModelOn reads it, and the database must be
 * reset before getDatabase runs.
 */
package com.example

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.example.ads.AdManager
import com.example.audio.GameAudioEngine
import com.example.data.local.AppDatabase
import com.example.data.local.UserPreferencesManager
import com.example.data.remote.LeaderboardApi
import com.example.data.remote.StatsManager
import com.example.data.repository.GameRepository
import com.example.stubs.GameServerStub
import com.example.ui.GameViewModel
import java.io.Closeable
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A fresh app for one test, built as the start builds it: the server stand-in on loopback with its
 * URL in zopo_prefs, then UserPreferencesManager, GameRepository (Room and LeaderboardApi),
 * GameAudioEngine, AdManager and StatsManager on that URL, and the GameViewModel in a
 * ViewModelStore. close() clears the store (onCleared) and stops the server.
 * The ViewModel reads System.currentTimeMillis(); a test class annotated with
 * @Config(instrumentedPackages = ["com.example.ui"]) puts that on the main looper's clock, so
 * advance() moves the round timer too.
 */
class TestApp : Closeable {
    val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * useIn runs at field initialization, before init, so viewModelOn below reads this server's
     * URL.
     */
    val server: GameServerStub = GameServerStub.start().also { it.useIn(context) }
    private val store = ViewModelStore()
    val vm: GameViewModel

    init {
        // A new database per test, as in a new process
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply {
            isAccessible = true
            (get(null) as AppDatabase?)?.close()
            set(null, null)
        }
        // The factory makes the store own the ViewModel, so the store.clear() in close() calls
        // onCleared.
        vm = ViewModelProvider(store, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModelOn(context) as T
        })[GameViewModel::class.java]
        // Runs the work that the ViewModel's construction posted to the main looper, before the
        // test starts.
        idle()
    }

    /**
     * Both getters read the current value on every call, so a test sees changes made since its
     * last read.
     */
    val state get() = vm.uiState.value
    val settings get() = vm.settings.value

    /** Taps the wheel cell showing number n. */
    fun tap(n: Int) = vm.onCellClicked(state.cells.first { it.number == n })

    /** Runs what is due on the main looper without moving its clock. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves the main looper's clock on by ms: delays, the round timer, ad countdowns. */
    fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Lets background work (server calls, Room) come back to the main looper until done() holds. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // The timeout uses the wall clock rather than the looper's, since server and Room threads
        // run in real time. On timeout, check throws IllegalStateException.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The sleep gives background threads time to post back before the next idle.
            Thread.sleep(10)
        }
    }

    companion object {
        /** The GameViewModel as the start builds it, on the settings (and server URL) of context. */
        fun viewModelOn(context: Context): GameViewModel {
            val prefs = UserPreferencesManager(context)
            val url = prefs.settings.value.serverBaseUrl
            return GameViewModel(
                GameRepository(AppDatabase.getDatabase(context).gameRecordDao(), LeaderboardApi.create(url)),
                prefs, GameAudioEngine(context), AdManager(context, url), StatsManager(context, url)
            )
        }
    }

    override fun close() {
        // The store is cleared first, so onCleared runs while the server still answers.
        store.clear()
        server.stop()
    }
}
