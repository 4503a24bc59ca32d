/*
 * Draws the contents of one shop avatar cell from flags the caller computes. Selection changes
 * only the name's weight and colour, and the price line appears only while the avatar is locked.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.data.model.BunnyAvatarInfo
import com.example.ui.components.BunnyAvatar
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.util.FormatUtils

/**
 * Body of one avatar grid cell: the bunny, its name, and its price while it is locked.
 */
@Composable
internal fun AvatarCardContent(
    isFa: Boolean,
    avatar: BunnyAvatarInfo,
    isSelected: Boolean,
    isUnlocked: Boolean,
    usePersianDigits: Boolean
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card's border and tint mark the selection, so the avatar's own border is off.
        BunnyAvatar(avatarId = avatar.id, avatarSize = 54.dp, showBorder = false)
        Spacer(modifier = Modifier.height(4.dp))
        // isFa picks nameFa or nameEn. A single line with an ellipsis keeps long names from making
        // the cell taller.
        Text(
            text = if (isFa) avatar.nameFa else avatar.nameEn,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            color = if (isSelected) AccentCyan else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Unlocked avatars have no price line, so their cells are one text row shorter.
        if (!isUnlocked) {
            // The price goes through FormatUtils, so its digits follow the Persian-digits setting.
            Text(
                text = "🔒 ${FormatUtils.formatNumber(avatar.price, usePersianDigits)}",
                style = MaterialTheme.typography.labelSmall,
                color = AccentAmber
            )
        }
    }
}
