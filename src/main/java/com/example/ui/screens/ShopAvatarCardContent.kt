/*
 * Renders one shop row for a bunny avatar: the picture, the localized name and a gender label on
 * the left, and one of three controls on the right. Locked avatars get a buy button priced from
 * the avatar, owned but unselected ones get an equip button, and the current one shows a badge.
 * Taps are reported only through the two callbacks, with the avatar id and, for purchases, its
 * price. The row keeps no state, so the caller must pass fresh isUnlocked, isSelected and
 * canAfford values after a purchase or selection.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.data.model.BunnyAvatarInfo
import com.example.ui.components.BunnyAvatar
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald

/**
 * Declared on ColumnScope, so it can only be called inside a Column, such as a card's content
 * block.
 */
@Composable
internal fun ColumnScope.ShopAvatarCardContent(
    isUnlocked: Boolean,
    isSelected: Boolean,
    onSelectAvatar: (String) -> Unit,
    avatar: BunnyAvatarInfo,
    canAfford: Boolean,
    onBuyAvatar: (String, Long) -> Unit,
    isFa: Boolean,
    settings: GameSettings,
    usePersianDigits: Boolean
) {
    // SpaceBetween keeps the info group at the start and the action control at the far end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BunnyAvatar(
                avatarId = avatar.id,
                avatarSize = 54.dp
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column(horizontalAlignment = Alignment.Start) {
                // The language follows isFa, while the text color follows settings.isDarkMode
                // instead of the theme colors.
                Text(
                    text = if (isFa) avatar.nameFa else avatar.nameEn,
                    color = if (settings.isDarkMode) Color.White else Color.Black,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                // The label is chosen from isFa and avatar.isBoy, which gives four fixed strings.
                Text(
                    text = if (isFa) (if (avatar.isBoy) "\u067e\u0633\u0631 \ud83d\udc66" else "\u062f\u062e\u062a\u0631 \ud83d\udc67") else (if (avatar.isBoy) "Boy \ud83d\udc66" else "Girl \ud83d\udc67"),
                    color = Color.Gray,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        // isUnlocked is checked first, so isSelected only matters for owned avatars and canAfford
        // only for locked ones.
        if (isUnlocked) {
            if (isSelected) {
                // Selected Indicator
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = AccentEmerald.copy(alpha = 0.15f)
                ) {
                    ShopAvatarSelectedBadge(isFa)
                }
            } else {
                // Equip Option button
                Button(
                    onClick = { onSelectAvatar(avatar.id) },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AccentCyan)
                ) {
                    ShopAvatarButtonLabel(isFa)
                }
            }
        } else {
            // Buy Option button
            Button(
                onClick = { if (canAfford) onBuyAvatar(avatar.id, avatar.price) },
                enabled = canAfford,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentAmber)
            ) {
                // usePersianDigits controls the price digits separately from isFa.
                ShopAvatarPriceLabel(avatar, usePersianDigits)
            }
        }
    }
}
