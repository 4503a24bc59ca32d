/*
 * Renders a single shop avatar card for a lazy-list position. invoke looks up the avatar by index,
 * takes owned, selected and affordable flags from the shared GameSettings, and styles a Card from
 * them. The card body is left to ShopAvatarCardContent. It receives those flags, both callbacks,
 * the settings and the two language flags as they are, so any select or buy handling happens
 * there.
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
import com.example.data.model.BunnyAvatarInfo
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.SpaceDarkSurface

/**
 * Draws one avatar card for a list position. The item scope is not read here.
 */
internal class ShopAvatarItemContent(
    private val items: List<BunnyAvatarInfo>,
    private val settings: GameSettings,
    private val onSelectAvatar: (avatarId: String?) -> Unit,
    private val onBuyAvatar: (avatarId: String?, price: Long?) -> Unit,
    private val isFa: Boolean,
    private val usePersianDigits: Boolean,
) {
    /**
     * Called like an item lambda with the item scope and a position. index must lie within items,
     * or the lookup below throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope?,
        index: Int
    ) {
        val avatar = items[index]
        // Free avatars count as owned even when not unlocked.
        val isOwned = settings.unlockedAvatarIds.contains(avatar.id) || avatar.price == 0L
        // Only avatars whose id equals settings.avatarId get the selected styling and flag.
        val isSelected = settings.avatarId == avatar.id
        // A balance equal to the price counts as affordable: 200 coins afford a 200-priced avatar
        // but not a 201-priced one.
        val canAfford = settings.coins >= avatar.price
        // Selected cards get a 2dp AccentCyan border and others a 1dp gray border at 20% alpha.
        // The surface switches to SpaceDarkSurface in dark mode, else white.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("shop_avatar_" + avatar.id),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color.White,
            ),
            border = BorderStroke(
                if (isSelected) 2.dp else 1.dp,
                if (isSelected) AccentCyan else Color.Gray.copy(alpha = 0.2f),
            ),
            content = { ShopAvatarCardContent(
                isOwned,
                isSelected,
                onSelectAvatar,
                avatar,
                canAfford,
                onBuyAvatar,
                isFa,
                settings,
                usePersianDigits
            ) },
        )
    }
}
