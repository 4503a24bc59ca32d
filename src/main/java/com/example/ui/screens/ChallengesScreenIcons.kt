/*
 * Keeps two icon lambdas for the challenges screen as object vals, so every access returns the
 * same lambda instance.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan

// Cached icon lambdas shared by the challenges screen
internal object ChallengesScreenIcons {
    /**
     * Trophy icon tinted amber, labelled "Leaderboard" for screen readers.
     */
    val leaderboardIcon: @Composable () -> Unit = {
        Icon(Icons.Default.EmojiEvents, contentDescription = "Leaderboard", tint = AccentAmber)
    }
    /**
     * Refresh icon tinted cyan; its description gives it an accessible label.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = AccentCyan)
    }
}
