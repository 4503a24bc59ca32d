/*
 * Builds the grid item lambda for levels past 100. A level counts as unlocked only when the
 * post-100 range is unlocked and the level is at or below currentMax. While the whole range is
 * still locked, every card is treated as playable. Unlike the regular card, clicks are always
 * enabled, and the card at currentMax gets an amber border.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.local.GameSettings
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.SpaceDarkSurface

/**
 * The returned lambda takes a position in items, and level numbers come from items[index].
 */
private fun LevelSelectPost100CardItem(
    items: List<Int>,
    isPost100Unlocked: Boolean,
    currentMax: Int,
    settings: GameSettings,
    onSelectLevel: (Int) -> Unit,
    isFa: Boolean,
    usePersianDigits: Boolean
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val level = items[index]
    val isUnlockedLevel = isPost100Unlocked && level <= currentMax
    // Everything counts as available while the post-100 range is still locked as a whole
    val isAvailable = isUnlockedLevel || !isPost100Unlocked

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = remember(onSelectLevel, level) { LevelSelectPost100Click(onSelectLevel, level) }),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (!isUnlockedLevel && isPost100Unlocked) {
                // A card is dimmed only when the range is open but its level lies beyond
                // currentMax. For example, with currentMax 104, level 106 is dimmed.
                if (settings.isDarkMode) Color(0xFF131A29).copy(alpha = 0.6f) else Color(0xFFE2E8F0)
            } else {
                // Every card also lands here while the range is locked, so those cards look the
                // same as playable ones.
                if (settings.isDarkMode) SpaceDarkSurface else Color.White
            }
        ),
        border = if (level == currentMax) BorderStroke(1.5.dp, AccentAmber) else null,
        elevation = CardDefaults.cardElevation(3.dp),
        content = { LevelSelectPost100Content(
            isFa = isFa,
            levelNum = level,
            usePersianDigits = usePersianDigits,
            isPlayable = isAvailable,
            isUnlocked = isUnlockedLevel,
            isPost100Unlocked = isPost100Unlocked
        ) }
    )
}
