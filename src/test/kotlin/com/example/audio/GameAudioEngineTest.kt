/*
 * Listens for the PCM buffers that AudioTrack receives under Robolectric. It checks that a correct
 * tap plays a short loud tone, and that vibration follows the haptics setting.
 */
package com.example.audio

import android.os.Vibrator
import com.example.TestApp
import com.example.ui.SinglePlayerMode
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.ui"])
class GameAudioEngineTest {
    private val app = TestApp()
    private val written = LinkedBlockingQueue<ByteArray>()
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, bytes, _ -> written += bytes }

    @After
    fun close() {
        ShadowAudioTrack.removeAudioDataListener(listener)
        app.close()
    }

    /** The next PCM buffer an AudioTrack was given, as 16-bit samples. */
    private fun nextSound(): ShortArray {
        val b = written.poll(5, TimeUnit.SECONDS)!!
        // Samples are little-endian: the low byte is masked to 0..255 and the high byte keeps its
        // sign. For example, 0x10 then 0x27 gives 0x2710, which is 10000.
        return ShortArray(b.size / 2) { ((b[2 * it].toInt() and 0xFF) or (b[2 * it + 1].toInt() shl 8)).toShort() }
    }

    @Test
    fun correctTapPlaysAToneAndVibratesOnlyWithHaptics() {
        ShadowAudioTrack.addAudioDataListener(listener)
        val vibrator = shadowOf(app.context.getSystemService(Vibrator::class.java))
        // Music is off so the buffer taken next is read as the tap's tone.
        app.vm.toggleMusic(false)
        app.vm.toggleHaptics(false)
        app.vm.startNewGame(10, SinglePlayerMode.SEQUENTIAL, 300f)
        app.tap(1)
        val tone = nextSound()
        // 22050 * 70 / 1000 rounds down to 1543 samples.
        assertEquals(22050 * 70 / 1000, tone.size) // 70 ms at 22.05 kHz
        // At least one sample above 10000 shows the buffer is not near silence.
        assertTrue(tone.any { it > 10_000 })
        assertFalse(vibrator.isVibrating)

        app.vm.toggleHaptics(true)
        app.tap(2)
        // Waits for the second tone before checking the vibrator.
        nextSound()
        assertTrue(vibrator.isVibrating)
    }
}
