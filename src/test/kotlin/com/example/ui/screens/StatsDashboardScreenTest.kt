/*
 * The test waits until the fake server has registered the install. It then plays level 10 in
 * SEQUENTIAL mode by tapping cells 1 to 10 through the view model. Finally it opens the dashboard
 * and checks the counts and the recent game, first in Western and then in Persian digits.
 */
package com.example.ui.screens

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import com.example.AppTestBase
import com.example.ui.AppScreen
import com.example.ui.SinglePlayerMode
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

class StatsDashboardScreenTest : AppTestBase() {

    @Test
    fun theDashboardShowsTheServersInstallsOneGamePlayedAndThatGameAmongTheRecentOnes() {
        waitFor { viewModel.analytics.value.totalInstalls > 0 }
        assertEquals(1, server.installedDevices.size)
        compose.runOnIdle {
            viewModel.startNewGame(10, SinglePlayerMode.SEQUENTIAL, 300f)
            // Cells are found by the number they show and tapped in order from 1 to 9.
            for (n in 1..9) viewModel.onCellClicked(viewModel.uiState.value.cells.first { it.number == n })
        }
        // Advances the paused main looper's clock by 1300 ms, running work posted for that span,
        // before the tenth and last tap.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS)
        compose.runOnIdle {
            viewModel.onCellClicked(viewModel.uiState.value.cells.first { it.number == 10 })
            viewModel.navigateTo(AppScreen.STATS_DASHBOARD)
        }

        compose.onNodeWithTag("stat_installs").assertTextEquals("1")
        compose.onNodeWithTag("stat_games").assertTextEquals("1")
        val recent = "Level 10 · " + SinglePlayerMode.SEQUENTIAL.titleEn
        waitFor { compose.onAllNodesWithText(recent).fetchSemanticsNodes().isNotEmpty() }

        // Persian digits re-render the dashboard: "1" becomes "۱" and "Level 10" becomes "Level
        // ۱۰".
        compose.runOnIdle { viewModel.togglePersianDigits(true) }
        compose.onNodeWithTag("stat_installs").assertTextEquals("۱")
        compose.onNodeWithText("Level ۱۰", substring = true).assertExists()
    }
}
