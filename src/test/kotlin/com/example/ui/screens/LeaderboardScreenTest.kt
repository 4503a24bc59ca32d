/*
 * Leaderboard tests run with the fake server online and offline. open() saves a level-10 record
 * for the player and waits for rows. row() finds a ranked row by the spoken rank in a child's
 * content description plus the name, scrolling the lazy list to it.
 */
package com.example.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.AppTestBase
import com.example.ui.AppScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LeaderboardScreenTest : AppTestBase() {

    private val list get() = compose.onNodeWithTag("leaderboard_list")

    /** The ranked row at [rank] (its score's label ends "Score rank: N") holding [name], scrolled into view. */
    private fun row(rank: Int, name: String) = (hasParent(hasTestTag("leaderboard_list")) and
        hasAnyDescendant(SemanticsMatcher("spoken rank $rank") { node ->
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { it.endsWith(", Score rank: $rank") }
        }) and hasAnyDescendant(hasText(name)))
        .let { list.performScrollToNode(it); compose.onNode(it) }

    /**
     * The saved time of 12_000 ms is the "⏱ 00:12.00" that showsOwnRow later scrolls to.
     */
    private fun open() {
        // The player's run of level 10: a local record, sent to the server when it is up
        runBlocking { viewModel.repository.saveScore("Tester", 10, 12_000, 95f, 800) }
        compose.runOnUiThread { viewModel.navigateTo(AppScreen.LEADERBOARD) }
        // Scores arrive asynchronously, so the test waits until loading has ended with at least
        // one row.
        waitFor { viewModel.uiState.value.run { !leaderboardLoading && leaderboardScores.isNotEmpty() } }
    }

    private fun showsOwnRow(rank: Int) {
        // Only the player's own row carries the "🎮 Game" marker, and it appears exactly once.
        row(rank, "Tester").assert(hasAnyDescendant(hasText("🎮 Game")))
        compose.onAllNodesWithText("🎮 Game").assertCountEquals(1)
        // The level's local records come from Room after the rows
        waitFor { runCatching { list.performScrollToNode(hasText("⏱ 00:12.00")) }.isSuccess }
    }

    @Test
    fun serverScoresInRankOrderWithOwnRowMarkedAndChipsReload() {
        // This server row scores 900 at level 10, which puts it at rank 1 and the player's row at
        // rank 2.
        server.scores += mutableMapOf<String, Any?>("username" to "Alice", "level" to 10, "mode" to "SEQUENTIAL",
            "timeMillis" to 8_000L, "accuracy" to 100.0, "score" to 900)
        open()
        compose.onNodeWithText("Global rankings 🟢 Live").assertExists()
        row(1, "Alice").assertExists()
        showsOwnRow(2)

        // The Level 5 chip reloads the list for that level, so the level-10 server row is gone.
        list.performScrollToNode(hasText("Level 5"))
        compose.onNodeWithText("Level 5").performClick()
        waitFor { compose.onAllNodesWithText("Speedy_Reza").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Alice").assertCountEquals(0)

        list.performScrollToNode(hasText("Random Hunt 🎯"))
        compose.onNodeWithText("Random Hunt 🎯").performClick()
        waitFor { compose.onAllNodesWithText("Sniper_Ali").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Global rankings").assertExists()
    }

    @Test
    fun offlineShowsTheNoteAndTheFallbackRowsWithOwnRecord() {
        // With the server stopped, default and local rows are shown. Two default rows outrank the
        // player, who comes third.
        server.stop()
        open()
        compose.onNodeWithText("📡 No connection: showing the default and local records").assertExists()
        row(1, "Speedy_Reza").assertExists()
        row(2, "Sohrab_Sprint").assertExists()
        showsOwnRow(3)

        compose.onNodeWithContentDescription("Back").performClick()
        assertEquals(AppScreen.HOME, viewModel.uiState.value.currentScreen)
    }
}
