/*
 * Renders one shop badge as a card in a lazy list, taking the badge's id, label and description
 * from a list by index and styling it by whether the settings list that id as unlocked.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.SpaceDarkSurface

private class ShopBadgeItem(
    private val items: List<Triple<String, String, String>>,
    private val settings: GameSettings
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The triple is read as id, label, description in that order, and an index outside the
        // list's range throws.
        val (id, label, desc) = items[index]
        // Any id missing from unlockedBadgeIds counts as locked.
        val isUnlocked = settings.unlockedBadgeIds.contains(id)
        // Each card's test tag carries the badge id, so an id of "star" gives "badge_card_star".
        Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("badge_card_$id"),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color.White
                    ),
                    // Unlocked badges get an amber outline, locked ones a faint gray one
                    border = BorderStroke(
                        1.dp,
                        if (isUnlocked) AccentAmber else Color.Gray.copy(alpha = 0.2f)
                    )
                ) {
                    // The content receives the same unlocked flag that picks the border colour, so
                    // the two always agree.
                    ShopBadgeCardContent(isUnlocked, label, desc)
                }
    }
}
