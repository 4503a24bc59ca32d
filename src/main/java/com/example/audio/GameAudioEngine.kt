/*
 * Plays the game's sounds without any audio files. Each effect is a list of (frequency,
 * milliseconds) notes. playTones turns the notes into PCM samples with tone, packs them as bytes
 * with toBytes and plays them once through a static AudioTrack on a background coroutine. The
 * ambient beat instead renders a single beat with beatBar and keeps streaming it until its job is
 * cancelled. Every sound runs in the engine's own scope, and startAmbientBeats stops any previous
 * loop first, so at most one beat loop exists.
 */
package com.example.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin

/**
 * Game sounds made in code: short 16-bit PCM tones played through AudioTrack, a looping beat for
 * the music while a round runs, and a short vibration for each sound when haptics are on. The
 * tones sound only while [soundEffectsOn] (the settings' sound-effects switch) says so.
 */
class GameAudioEngine(context: Context, private val soundEffectsOn: () -> Boolean = { true }) {

    @Suppress("DEPRECATION")
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    // A device without audio output only loses the sound; the failure never reaches the game
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, _ -> })
    // Holds the running beat loop; null when none is playing.
    private var beatJob: Job? = null

    /** A click whose pitch rises with the combo (capped at 20). */
    fun playTap(combo: Int, volume: Float, haptics: Boolean) {
        // Pitch is 520 Hz plus 45 Hz per combo step, for 70 ms. Combo 4 gives 700 Hz, and any
        // combo of 20 or more gives 1420 Hz.
        playTones(listOf(520.0 + combo.coerceIn(0, 20) * 45.0 to 70), volume, square = false)
        if (haptics) vibrate(20L)
    }

    /** A rising arpeggio: C5 E5 G5 C6. */
    fun playWin(volume: Float, haptics: Boolean) {
        playTones(listOf(523.25 to 110, 659.25 to 110, 783.99 to 110, 1046.5 to 240), volume, square = false)
        if (haptics) vibrate(80L)
    }

    /** A low square-wave buzz. */
    fun playError(volume: Float, haptics: Boolean) {
        playTones(listOf(130.0 to 240), volume, square = true)
        if (haptics) vibrate(160L)
    }

    /** Loops a kick-and-tick beat at 120 BPM at the given volume until [stopAmbientBeats]. */
    fun startAmbientBeats(volume: Float) {
        // Cancelling first means a second call replaces the loop instead of layering two beats.
        stopAmbientBeats()
        beatJob = scope.launch {
            // The volume is baked into the samples here, so a new volume needs a new
            // startAmbientBeats call.
            val bar = toBytes(beatBar(volume.coerceIn(0f, 1f)))
            // One beat is 11025 samples, or 22050 bytes, so the stream buffer holds two beats.
            val track = newTrack(bar.size * 2, AudioTrack.MODE_STREAM)
            try {
                track.play()
                val start = System.nanoTime() / 1_000_000L
                var n = 0L
                while (isActive) {
                    track.write(bar, 0, bar.size)
                    // n counts the beats written. The wait below aims at start + n × 500 ms − 250
                    // ms, so after the first write it sleeps until 250 ms in. A late wake-up gives
                    // a zero or negative delay, which returns at once and lets the loop catch up.
                    n++
                    // Keep about half a beat queued ahead of the speaker
                    delay(start + n * BEAT_MS - BEAT_MS / 2 - System.nanoTime() / 1_000_000L)
                }
            } finally {
                // stop is wrapped so that release still runs, whether the loop ended by
                // cancellation or by an error.
                runCatching { track.stop() }
                track.release()
            }
        }
    }

    fun stopAmbientBeats() {
        beatJob?.cancel()
        beatJob = null
    }

    private fun playTones(notes: List<Pair<Double, Int>>, volume: Float, square: Boolean) {
        // Only the tone is skipped while sound effects are off; the callers still vibrate when
        // haptics is on.
        if (!soundEffectsOn()) return
        scope.launch {
            // Scaling to 0.6 of full scale leaves headroom: volume 1 gives about 19660.
            val amp = volume.coerceIn(0f, 1f) * 0.6f * Short.MAX_VALUE
            val pcm = notes.flatMap { (freq, ms) -> tone(freq, ms, amp, square).asList() }.toShortArray()
            val data = toBytes(pcm)
            // In static mode the buffer is exactly the clip's size, and the clip is written before
            // play.
            val track = newTrack(data.size, AudioTrack.MODE_STATIC)
            try {
                track.write(data, 0, data.size)
                track.play()
                // The track is kept until the clip has played, plus 50 ms. The win arpeggio has
                // 12567 samples, about 569 ms, so its track is released near 619 ms.
                delay(pcm.size * 1000L / RATE + 50L)
            } finally {
                track.release()
            }
        }
    }

    private fun tone(freq: Double, ms: Int, amp: Float, square: Boolean): ShortArray {
        // Integer division drops the fraction: 70 ms gives 1543 samples.
        val n = RATE * ms / 1000
        val ramp = RATE / 200 // 5 ms fade in and out against clicks
        return ShortArray(n) { i ->
            val s = sin(2 * PI * freq * i / RATE)
            // The square wave sits at half the sine's peak.
            val wave = if (square) (if (s >= 0) 0.5 else -0.5) else s
            // Linear ramps cover the first and last 110 samples, and the first sample is always
            // silent.
            val env = minOf(1.0, i.toDouble() / ramp, (n - i).toDouble() / ramp)
            (wave * env * amp).toInt().toShort()
        }
    }

    /** One beat: a falling-pitch kick on the beat and a soft high tick on the off-beat. */
    private fun beatBar(volume: Float): ShortArray {
        // One 500 ms beat is 11025 samples.
        val n = RATE * BEAT_MS.toInt() / 1000
        val amp = volume * 0.5 * Short.MAX_VALUE
        var phase = 0.0
        return ShortArray(n) { i ->
            val t = i.toDouble() / RATE
            // The kick's pitch falls from 150 Hz toward 50 Hz. Adding to a running phase, instead
            // of computing sin(2πft), keeps the sweep free of jumps. This works because ShortArray
            // fills its indices in order.
            phase += 2 * PI * (50.0 + 100.0 * exp(-t * 30)) / RATE
            val kick = sin(phase) * exp(-t * 18)
            val u = t - BEAT_MS / 2000.0
            // The tick starts a quarter second in, halfway through the beat, and lasts 20 ms at 3
            // kHz with a linear fade.
            val tick = if (u in 0.0..0.02) 0.25 * sin(2 * PI * 3000.0 * u) * (1 - u / 0.02) else 0.0
            ((kick + tick) * amp).toInt().coerceIn(-32767, 32767).toShort()
        }
    }

    private fun toBytes(pcm: ShortArray): ByteArray {
        val out = ByteArray(pcm.size * 2)
        // Each sample is written low byte first, which is the little-endian order 16-bit PCM uses
        // on Android. For example, −2 (0xFFFE) becomes FE then FF.
        pcm.forEachIndexed { i, s ->
            out[2 * i] = (s.toInt() and 0xFF).toByte()
            out[2 * i + 1] = (s.toInt() shr 8).toByte()
        }
        return out
    }

    // Every track is mono 16-bit PCM at RATE; the caller chooses the buffer size and whether the
    // track streams or holds a static clip.
    private fun newTrack(bytes: Int, mode: Int): AudioTrack = AudioTrack.Builder()
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .setAudioFormat(
            AudioFormat.Builder()
                .setSampleRate(RATE)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build()
        )
        .setBufferSizeInBytes(bytes)
        .setTransferMode(mode)
        .build()

    private fun vibrate(ms: Long) {
        val v = vibrator ?: return
        // VibrationEffect exists from API 26; older devices take the plain duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(ms)
        }
    }

    private companion object {
        /**
         * A BEAT_MS of 500 gives 120 beats per minute.
         */
        const val RATE = 22050
        const val BEAT_MS = 500L
    }
}
