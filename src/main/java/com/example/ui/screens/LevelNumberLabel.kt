/*
 * Builds the short badge text for a level: "Lvl" plus the raw index in English, or a Persian
 * prefix plus the index run through FormatUtils.formatNumber with usePersianDigits. It uses the
 * coral accent when unlocked and the muted tone when locked, and its padding gives the circular
 * surface in LevelCardContent room around the text.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.TextOnDarkMuted
import com.example.util.FormatUtils

@Composable
internal fun LevelNumberLabel(isFa: Boolean, levelIdx: Int, usePersianDigits: Boolean, isUnlocked: Boolean) {
    Text(
        text = if (isFa) "سطح ${FormatUtils.formatNumber(levelIdx, usePersianDigits)}" else "Lvl $levelIdx",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = if (isUnlocked) AccentCoral else TextOnDarkMuted,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}
