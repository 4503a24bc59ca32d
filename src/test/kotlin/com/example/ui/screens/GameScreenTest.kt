/*
 * Tests the game screen through the UI on a fixed phone size. `tapCell` clicks a cell where it is
 * drawn: its centroid is rotated by the current `rotationAngle` and scaled so the outermost ring
 * ends 2 px inside the canvas. `advance` runs the main looper's clock forward, which also moves
 * the round timer. The tests cover a full level with a wrong tap, a pause, the payout, the shared
 * record image and the next level's radius. They also cover a hint after ten idle seconds, and
 * survival waves with a time-out and a revive offer.
 */
package com.example.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.example.AppTestBase
import com.example.ui.AdRewardType
import com.example.ui.AppScreen
import com.example.ui.SinglePlayerMode
import com.example.util.FormatUtils
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A fixed screen size keeps the canvas size, and so the cell positions, the same on every run.
 */
@Config(qualifiers = "w411dp-h891dp")
class GameScreenTest : AppTestBase() {
    private val state get() = viewModel.uiState.value

    /** Moves the main looper's clock (and so the round timer) on by ms. */
    private fun advance(ms: Long) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        compose.waitForIdle()
    }

    /** Taps the cell showing n where it is drawn: its centroid rotated by the wheel's angle and scaled as the wheel draws it. */
    private fun tapCell(n: Int) {
        // The state is read before the touch, so the angle used is the one shown at that moment.
        val s = state
        val p = s.cells.first { it.number == n }.centroid
        compose.onNodeWithTag("wheel_canvas").performTouchInput {
            // The wheel's center is taken as (half, half), half of the shorter side, on both axes.
            val half = minOf(width, height) / 2f
            // The largest outer radius maps to half minus 2 px; the last check of the first test
            // confirms the layout radius equals this.
            val scale = (half - 2f) / s.cells.maxOf { it.rOuter }
            val a = Math.toRadians(s.rotationAngle.toDouble())
            click(Offset(half + scale * (p.x * cos(a) - p.y * sin(a)).toFloat(), half + scale * (p.x * sin(a) + p.y * cos(a)).toFloat()))
        }
        compose.waitForIdle()
    }

    /**
     * The screen formats times the same way, so text comparisons match.
     */
    private fun time(ms: Long) = FormatUtils.formatTime(ms, false)

    @Test
    fun aLevelPlayedOnTheWheelCostsHeartsPausesPaysAndShares() {
        viewModel.navigateTo(AppScreen.LEVEL_SELECT)
        compose.onNodeWithText("10").performClick()
        compose.onNodeWithText("Tap to start").performClick()
        advance(500)
        tapCell(3)
        // Tapping 3 while the target is 1 is wrong: one heart lost, target unchanged.
        compose.onNodeWithTag("game_hearts").assertTextEquals("4")
        compose.onNodeWithTag("game_target").assertTextEquals("1")

        compose.onNodeWithContentDescription("Pause").performClick()
        val paused = state.elapsedTimeMillis
        advance(3000)
        // While paused, 3 s of clock time leave the shown time unchanged.
        compose.onNodeWithTag("game_time").assertTextEquals(time(paused))
        compose.onNodeWithText("⏸ Paused - Resume").performClick()

        for (n in 1..10) {
            tapCell(n)
            advance(150)
        }
        compose.onNodeWithText("Level Complete! 🎉").assertExists()
        // tier 1 for level 10; 10 of 11 taps right and four hearts earn no bonus
        compose.onNodeWithText("+1").assertExists()
        // 25 + 1.
        assertEquals(26L, viewModel.settings.value.coins)
        waitFor { state.bestTimeMillis != null }
        // the clock, the panel's time and the best time
        compose.onAllNodesWithText(time(state.elapsedTimeMillis)).assertCountEquals(3)

        compose.onNodeWithText("Share").performClick()
        compose.onNodeWithTag("share_story_image_btn").performClick()
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("content://ir.lorrotia.zopo.fileprovider/images/zopo_record_story.png",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The image was written to the cache and offered through the file provider's content URI.
        assertTrue(File(context.cacheDir, "images/zopo_record_story.png").length() > 0)
        compose.onNodeWithContentDescription("Close").performClick()

        // the next level is laid out at the radius the wheel is drawn at
        compose.onNodeWithText("Next level").performClick()
        compose.onNodeWithText("Level 15").assertExists()
        val size = compose.onNodeWithTag("wheel_canvas").fetchSemanticsNode().size
        // The next level's layout radius equals the canvas half minus 2 px, to within 0.01.
        assertEquals(minOf(size.width, size.height) / 2f - 2f, state.cells.maxOf { it.rOuter }, 0.01f)
    }

    @Test
    fun stuckForTenSecondsOffersAHintThatMarksTheTarget() {
        viewModel.startNewGame(10)
        compose.onNodeWithText("Tap to start").performClick()
        // After target 1 is found, the next target is 2, which the hint marks.
        tapCell(1)
        advance(10_100)
        compose.onNodeWithText("Hint").performClick()
        compose.onNodeWithTag("hint_use_heart_btn").performClick()
        // The hint cost one heart, 5 to 4.
        compose.onNodeWithTag("game_hearts").assertTextEquals("4")
        assertTrue(state.isHintActive)
        assertEquals(2, state.hintedNumber)
        // The hint button is hidden while a hint is active.
        compose.onNodeWithText("Hint").assertDoesNotExist()
    }

    @Test
    fun endlessSurvivalShowsItsWavesAndATimeOutEndsItWithoutARevive() {
        viewModel.startNewGame(10, SinglePlayerMode.ENDLESS_SURVIVAL)
        compose.onNodeWithText("Wave 1").assertExists()
        repeat(10) { tapCell(state.targetNumber) }
        compose.onNodeWithText("Wave 2").assertExists()
        // Wave 2's timer starts at 9,500 ms, so only a little of it has run.
        assertTrue(state.survivalTimeRemainingMs > 9400) // the new wave's timer
        compose.onNodeWithText(time(state.survivalTimeRemainingMs)).assertExists()
        // 9,600 ms is more than the 9,500 ms wave timer.
        advance(9600)
        compose.onNodeWithText("Game Over 💔").assertExists()
        // A time-out ends the round without offering a revive.
        compose.onNodeWithText("Watch ad to revive").assertDoesNotExist()
        // a heart lost ends the round too, and a revive is offered
        compose.onNodeWithText("Retry").performClick()
        // Survival gives a single heart, so one wrong tap ends the round.
        tapCell(state.cells.first { it.number != state.targetNumber }.number)
        compose.onNodeWithText("Watch ad to revive").performClick()
        waitFor { state.showRewardedAdModal }
        assertEquals(AdRewardType.REVIVE_HEARTS, state.adRewardType)
    }
}
