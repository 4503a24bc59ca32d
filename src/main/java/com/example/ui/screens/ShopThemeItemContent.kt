/*
 * Renders a single board-theme card for a lazy-list position, in the same way as the avatar card.
 * invoke picks the theme by index, takes owned, selected and affordable flags from GameSettings,
 * and builds a Card from them. The body comes from themeCardContent. It is called while invoke
 * runs, receives the theme, flags, callbacks and language flags, and its result becomes the Card's
 * content.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.data.model.BoardThemeInfo
import com.example.ui.theme.SpaceDarkSurface

/**
 * Draws one theme card for a list position. The item scope is passed in but not read here.
 */
internal class ShopThemeItemContent(
    private val items: List<BoardThemeInfo>,
    private val settings: GameSettings,
    private val isFa: Boolean,
    private val onSelectTheme: (themeId: String?) -> Unit,
    private val onBuyTheme: (themeId: String?, price: Long?) -> Unit,
    private val usePersianDigits: Boolean,
) {
    /**
     * index must be valid for items; an out-of-range position throws when the theme is looked up.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope?,
        index: Int
    ) {
        val theme = items[index]
        // Free themes count as owned even when not unlocked.
        val isOwned = settings.unlockedThemeIds.contains(theme.id) || theme.price == 0L
        val isSelected = settings.boardThemeId == theme.id
        // Coins equal to the price are enough: 300 coins afford a 300-priced theme but not a
        // 301-priced one.
        val canAfford = settings.coins >= theme.price

        // Unlike the avatar card, the selected border uses the theme's own accentColor, with 20dp
        // corners and 4dp default elevation.
        Card(
            Modifier
                .fillMaxWidth()
                .testTag("theme_card_" + theme.id),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color.White,
            ),
            border = BorderStroke(
                if (isSelected) 2.dp else 1.dp,
                if (isSelected) theme.accentColor else Color.Gray.copy(alpha = 0.2f),
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
            content = themeCardContent(
                theme,
                isFa,
                settings,
                isOwned,
                isSelected,
                onSelectTheme,
                canAfford,
                onBuyTheme,
                usePersianDigits
            ),
        )
    }
}
