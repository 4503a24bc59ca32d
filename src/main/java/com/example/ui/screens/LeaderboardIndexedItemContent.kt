/*
 * Draws one leaderboard row in a lazy list from its index. The entry at that index gets a rank of
 * index plus one, and its username is checked against the player's setting. Rank and the
 * current-user flag pick the card's fill, border and elevation. The row body is a
 * LeaderboardEntryCardContent built from the same values plus the shared mode state. Rank comes
 * only from position, so items must already be in rank order.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.data.remote.LeaderboardEntryDto
import com.example.ui.SinglePlayerMode
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.SpaceDarkSurface
import com.example.ui.theme.TextOnDarkMuted

internal class LeaderboardIndexedItemContent(
    private val items: List<LeaderboardEntryDto>,
    private val settings: GameSettings,
    private val modeAccentColor: Color,
    private val usePersianDigits: Boolean,
    private val isFa: Boolean,
    private val selectedModeState: MutableState<SinglePlayerMode>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // Rank starts at 1, so index 0 is rank 1 and index 3 is rank 4, which falls to the muted
        // color.
        val rank = index + 1
        // The match ignores case, so "abc" and "ABC" both count, and every row with a matching
        // name is highlighted.
        val isCurrentUser = entry.username.equals(
            settings.username,
            ignoreCase = true
        )
        val rankColor = when (rank) {
            1 -> AccentAmber
            2 -> Color(0xFFCBD5E1)
            3 -> Color(0xFFCD7F32)
            else -> TextOnDarkMuted
        }
        // The current-user fill at 15% accent alpha takes priority over the dark or light theme
        // surface.
        val containerColor = if (isCurrentUser) {
            modeAccentColor.copy(alpha = 0.15f)
        } else if (settings.isDarkMode) SpaceDarkSurface else Color.White
        // The current user wins even inside the top three, so a player at rank 2 gets a 1.5 dp
        // border, not 1 dp.
        val borderWidth = if (isCurrentUser) 1.5.dp else if (rank <= 3) 1.0.dp else 0.5.dp
        val borderColor = if (isCurrentUser) {
            modeAccentColor
        } else if (rank <= 3) {
            // Top-three borders reuse their rank color at 40% alpha.
            rankColor.copy(alpha = 0.4f)
        } else {
            Color.White.copy(alpha = 0.05f)
        }
        val borderStroke =
            BorderStroke(borderWidth, borderColor)
        // Elevation depends only on rank, not on whether the row is the current user.
        val tonalElevation = if (rank <= 3) 3.0.dp else 1.0.dp
        // A new instance is built on every composition of this row.
        val content = LeaderboardEntryCardContent(
            settings,
            rank,
            rankColor,
            isCurrentUser,
            entry,
            modeAccentColor,
            usePersianDigits,
            isFa,
            selectedModeState
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = containerColor),
            elevation = CardDefaults.cardElevation(defaultElevation = tonalElevation),
            border = borderStroke,
            content = { content(this) }
        )
    }
}
