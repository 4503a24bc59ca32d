/*
 * Builds the parts of shop cards: a theme row, shared labels for the active badge, the equip
 * button and the price, and a badge-card body. themeCardContent returns a composable lambda with a
 * ColumnScope receiver, the same shape as a Material3 Card content slot. The action a theme row
 * shows depends only on isOwned, isSelected and canAfford. Selecting or buying is reported back by
 * id through the callbacks.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.data.model.BoardThemeInfo
import com.example.data.model.BunnyAvatarInfo
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentEmerald
import com.example.util.FormatUtils

/**
 * Card body of one theme row: a preview of its cells, its name and description, and an action
 * that depends on isOwned and isSelected, as in ShopAvatarCardContent.
 */
internal fun themeCardContent(
    theme: BoardThemeInfo,
    isFa: Boolean,
    settings: GameSettings,
    isOwned: Boolean,
    isSelected: Boolean,
    onSelectTheme: (String) -> Unit,
    canAfford: Boolean,
    onBuyTheme: (String, Long) -> Unit,
    usePersianDigits: Boolean
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the preview and texts whatever width the action leaves, so long names
        // squeeze this part and not the button.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // Light and dark cell on the groove colour, framed in the accent.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(theme.grooveColor)
                    .border(2.dp, theme.accentColor, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Two 14dp swatches with a 3dp gap take 31dp, which fits inside the 48dp frame
                // along with its 2dp border.
                Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                    Box(modifier = Modifier.size(14.dp).clip(RoundedCornerShape(4.dp)).background(theme.cellLight))
                    Box(modifier = Modifier.size(14.dp).clip(RoundedCornerShape(4.dp)).background(theme.cellDark))
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(horizontalAlignment = Alignment.Start) {
                // The name colour follows dark mode, while the description stays gray in both.
                Text(
                    text = if (isFa) theme.nameFa else theme.nameEn,
                    color = if (settings.isDarkMode) Color.White else Color.Black,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = if (isFa) theme.descriptionFa else theme.descriptionEn,
                    color = Color.Gray,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // Ownership is checked first, so isSelected matters only for owned themes: owned and
        // selected shows the badge, owned alone shows Equip, and not owned shows the price.
        if (isOwned) {
            if (isSelected) {
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = AccentEmerald.copy(alpha = 0.15f)
                ) {
                    ShopAvatarSelectedBadge(isFa)
                }
            } else {
                // Equip is tinted with the theme's own accent colour, and a click passes only the
                // theme id.
                Button(
                    onClick = { onSelectTheme(theme.id) },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.accentColor)
                ) {
                    ShopAvatarButtonLabel(isFa)
                }
            }
        } else {
            // enabled already blocks clicks, and onClick checks canAfford again, so onBuyTheme
            // runs only when it is true. For a price of 500 with canAfford false, the button shows
            // 500 and stays disabled.
            Button(
                onClick = { if (canAfford) onBuyTheme(theme.id, theme.price) },
                enabled = canAfford,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = AccentAmber)
            ) {
                // The same text as ShopAvatarPriceLabel, but built from theme.price, in black on
                // the amber button.
                Text(
                    text = "${FormatUtils.formatNumber(theme.price, usePersianDigits)} 🪙",
                    color = Color.Black,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The theme row uses this badge as well. It draws only the emerald text; the tinted surface comes
 * from the caller.
 */
@Composable
internal fun ShopAvatarSelectedBadge(isFa: Boolean) {
    Text(
        text = if (isFa) "فعال ✓" else "Active ✓",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = AccentEmerald,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Black label only; the button colour comes from the caller, such as the theme accent.
 */
@Composable
internal fun ShopAvatarButtonLabel(isFa: Boolean) {
    Text(
        text = if (isFa) "انتخاب" else "Equip",
        color = Color.Black,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Shows the avatar's price with the coin mark, passing usePersianDigits on to
 * FormatUtils.formatNumber.
 */
@Composable
internal fun ShopAvatarPriceLabel(avatar: BunnyAvatarInfo, usePersianDigits: Boolean) {
    Text(
        text = "${FormatUtils.formatNumber(avatar.price, usePersianDigits)} 🪙",
        color = Color.Black,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Body of a badge card: a trophy when unlocked and a shield when locked, then its label and
 * description.
 */
@Composable
internal fun ShopBadgeCardContent(isUnlocked: Boolean, label: String, desc: String) {
    // label and desc arrive ready to show; this body only picks the icon and the colours from
    // isUnlocked.
    Row(
        modifier = Modifier.fillMaxWidth().padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = if (isUnlocked) Icons.Default.EmojiEvents else Icons.Default.Shield,
            contentDescription = null,
            tint = if (isUnlocked) AccentAmber else Color.Gray,
            modifier = Modifier.size(28.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            // Only an unlocked badge uses amber for its icon and label; a locked one is gray, and
            // the description is gray either way.
            Text(
                text = label,
                color = if (isUnlocked) AccentAmber else Color.Gray,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = desc,
                color = Color.Gray,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
