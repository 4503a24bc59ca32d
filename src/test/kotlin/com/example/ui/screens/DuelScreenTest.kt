/*
 * Tests the duel screen through the UI, using the Compose rule, view model, fake server and
 * `waitFor` from `AppTestBase`. Rotation is turned off so each cell stays where its geometry puts
 * it. The `tap` helper rebuilds the wheel from cell count and seed, then clicks each centroid
 * scaled to the canvas. The tests cover an offline race on one device, an online room that a
 * second `DuelManager` client joins on the same server, and the error shown for a wrong room code.
 */
package com.example.ui.screens

import android.content.SharedPreferences
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.AppTestBase
import com.example.data.remote.DuelManager
import com.example.game.WheelGeometry
import com.example.ui.AppScreen
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test

class DuelScreenTest : AppTestBase() {

    // Still wheels, so a cell is where its geometry puts it
    override fun presetSettings(prefs: SharedPreferences.Editor) {
        super.presetSettings(prefs)
        // Preset before the app starts, so every wheel on the screen stays still.
        prefs.putString("rotation_speed", "OFF")
    }

    @Before
    fun openDuel() {
        // Each test starts on the duel screen.
        compose.runOnUiThread { viewModel.navigateTo(AppScreen.DUEL_1V1) }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Taps the cells of an n-cell wheel (radius 360, scaled to the canvas as RotatingWheel does) under tag. */
    private fun tap(n: Int, under: String, seed: Long = 0L, numbers: List<Int>? = null, stop: () -> Boolean = { false }) {
        val cells = WheelGeometry.generateWheel(n, 360f, seed)
        // The screen can show more than one wheel, so the canvas is picked by its tagged ancestor.
        val wheel = compose.onNode(hasTestTag("wheel_canvas") and hasAnyAncestor(hasTestTag(under)))
        // Taps the cells for the given numbers, in that order, or every cell in layout order; stop
        // is checked before each cell.
        for (c in numbers?.map { k -> cells.first { it.number == k } } ?: cells) if (!stop()) wheel.performTouchInput {
            // Maps layout radius 360 to the canvas half-width minus 2 px; a 722 px wide canvas
            // gives (361 − 2) / 360 ≈ 0.997.
            val s = (width / 2f - 2f) / 360f
            click(Offset(width / 2f + c.centroid.x * s, height / 2f + c.centroid.y * s))
        }
    }

    @Test
    fun offlineSequentialClearPlayerOneClearingFirstWins() {
        compose.onNodeWithText("Offline duel (one device)").performClick()
        compose.onNodeWithText("Sequential Race 🏁").performClick()
        compose.onNodeWithTag("Cells:10").performClick()
        compose.onNodeWithText("Start duel").performScrollTo().performClick()
        // The numbers sit by an unknown seed: pass over every cell until player 1 has cleared 1..10
        repeat(10) { tap(10, "duel_wheel_p1", stop = { shown("Player 1 wins!") }) }
        compose.onNodeWithText("Player 1 wins!").assertExists()
        // Player 2 never tapped, so their next number is still 1.
        compose.onNodeWithText("Player 2 · Next: 1").assertExists()
    }

    @Test
    fun onlineRoomIsJoinedByCodeStartedAndTheOpponentsProgressShown() {
        compose.onNodeWithText("Online duel").performClick()
        compose.onNodeWithText("Sequential Race 🏁").performClick()
        compose.onNodeWithText("Create room").performScrollTo().performClick()
        waitFor { shown("Start match") }
        // The room just created is the only one on the server.
        val code = server.duel.rooms.keys.single()
        compose.onNodeWithText("Room code: $code").assertExists()

        val guest = DuelManager(server.baseUrl)
        // A second client joins as Bob, and its player token is kept for progress updates.
        val token = runBlocking { guest.joinRoom(code, "Bob") }.playerToken!!
        waitFor { shown("Bob") }
        compose.onNodeWithText("Start match").performClick()
        waitFor { shown("Get ready!") }
        runBlocking { guest.updateProgress(code, token, 3, 4, 3) }
        // The host's screen shows the guest's reported progress out of the 20 cells.
        waitFor { shown("Bob: 3/20") }

        // The app's wheel is the room's seed's wheel: tapping where 1 sits there is a correct tap, sent
        val room = server.duel.rooms.getValue(code)
        // Generating with the room's seed reproduces the app's wheel, so clicking where 1 sits is
        // a correct tap.
        tap(20, "duel_online_wheel", room.seed, listOf(1))
        // The correct tap reaches the server as the host's progress.
        waitFor { room.players[0].progress == 1 }
    }

    @Test
    fun wrongCodeShowsTheServersError() {
        compose.onNodeWithText("Online duel").performClick()
        compose.onNodeWithTag("duel_join_code").performScrollTo().performTextInput("ZZZZZ")
        compose.onNodeWithText("Join room").performScrollTo().performClick()
        // The error text comes from the server's reply.
        waitFor { shown("Room not found") }
    }
}
