/*
 * Draws one avatar cell of a lazy grid as a clickable card whose look follows whether that avatar
 * is selected, owned or free. The grid calls invoke with an index, which picks the avatar from
 * items. selectedId is shared state, so tapping a card writes its id there, and cards reading it
 * recompose against the new selection. Lock state comes from settings.unlockedAvatarIds, and
 * AvatarCardContent draws the inner content.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.data.model.BunnyAvatarInfo
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.SpaceDarkSurfaceVariant

private class AvatarGridItemContent(
    private val items: List<BunnyAvatarInfo>,
    private val settings: GameSettings,
    private val selectedId: MutableState<String>,
    private val isFa: Boolean,
    private val usePersianDigits: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val avatar = items[index]
        val isSelected = avatar.id == selectedId.value
        // An avatar counts as unlocked when its id is in the unlocked set or when it costs
        // nothing, so an avatar with a price of 0 needs no entry in settings.
        val isUnlocked = settings.unlockedAvatarIds.contains(avatar.id) || avatar.price == 0L
        val cardShape = RoundedCornerShape(16.dp)
        val cardColors = CardDefaults.cardColors(
            containerColor = if (isSelected)
                AccentCyan.copy(alpha = 0.2f)
            else if (settings.isDarkMode) SpaceDarkSurfaceVariant else Color(0xFFF8FAFC),
        )
        val cardBorder = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) AccentCyan else Color.Gray.copy(alpha = 0.2f),
        )
        val cardModifier = Modifier.fillMaxWidth()
        // Keyed on avatar so the click lambda is rebuilt only when a different avatar lands in
        // this slot.
        val onCardClick = remember(avatar) {
            { selectedId.value = avatar.id }
        }
        Card(
            modifier = cardModifier
                .clickable(onClick = onCardClick)
                .testTag("avatar_item_${avatar.id}"),
            shape = cardShape,
            colors = cardColors,
            border = cardBorder,
        ) {
            AvatarCardContent(
                isFa = isFa,
                avatar = avatar,
                isSelected = isSelected,
                isUnlocked = isUnlocked,
                usePersianDigits = usePersianDigits,
            )
        }
    }
}
