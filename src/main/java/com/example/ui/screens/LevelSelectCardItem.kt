/*
 * Builds the grid item lambda for a regular level card. Each call looks up the level at the given
 * index and treats it as unlocked when it is at or below the saved unlocked level. It then draws a
 * Card that responds to clicks only when unlocked and outlines the highest unlocked level in
 * coral.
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.GameSettings
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.SpaceDarkSurface

/**
 * The returned lambda takes a position in items, not a level number. The level index passed to the
 * content is level / 5 with integer division, so level 12 gives 2.
 */
private fun LevelSelectCardItem(
    items: List<Int>,
    settings: GameSettings,
    onSelectLevel: (Int) -> Unit,
    isFa: Boolean,
    usePersianDigits: Boolean
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val level = items[index]
    val isUnlocked = level <= settings.unlockedLevel
    val diff = level / 5

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = isUnlocked,
                onClick = remember(onSelectLevel, level) { LevelSelectCardClick(onSelectLevel, level) }
            )
            .testTag("level_card_$level"),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isUnlocked) {
                if (settings.isDarkMode) SpaceDarkSurface else Color.White
            } else {
                // Locked cards get this dimmer surface and no elevation. For example, with items
                // [4, 5, 6] and unlockedLevel 5, index 2 maps to level 6 and lands here.
                if (settings.isDarkMode) Color(0xFF131A29).copy(alpha = 0.6f) else Color(0xFFE2E8F0)
            }
        ),
        border = if (isUnlocked && level == settings.unlockedLevel) BorderStroke(1.5.dp, AccentCoral) else null,
        elevation = CardDefaults.cardElevation(if (isUnlocked) 4.dp else 0.dp),
        content = { LevelCardContent(
            isFa = isFa,
            levelNum = level,
            usePersianDigits = usePersianDigits,
            isUnlocked = isUnlocked,
            levelIdx = diff
        ) }
    )
}
