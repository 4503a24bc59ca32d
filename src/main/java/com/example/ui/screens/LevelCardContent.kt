/*
 * Renders the body of a level card: a header row with a level badge and a play or lock icon, then
 * a range title and a short subtitle. isUnlocked drives every colour choice, switching accent
 * colours to the muted text tone when the level is locked. isFa picks Persian or English strings.
 * usePersianDigits reaches FormatUtils.formatNumber only in the Persian branches. The badge text
 * itself comes from LevelNumberLabel, which receives the same language, digit and lock flags.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.TextOnDarkMuted
import com.example.util.FormatUtils

/**
 * levelIdx appears only in the badge, while levelNum sets the title's upper bound and chooses the
 * subtitle; they are passed separately, so nothing here ties one to the other.
 */
@Composable
internal fun ColumnScope.LevelCardContent(
    isFa: Boolean,
    levelNum: Int,
    usePersianDigits: Boolean,
    isUnlocked: Boolean,
    levelIdx: Int
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only unlocked badges get the translucent coral circle; a locked badge sits on a
            // transparent surface, so only its muted text colour sets it apart.
            Surface(
                shape = CircleShape,
                color = if (isUnlocked) AccentCoral.copy(alpha = 0.2f) else Color.Transparent
            ) {
                LevelNumberLabel(isFa, levelIdx, usePersianDigits, isUnlocked)
            }

            // The lock icon is drawn at 18dp and the play icon at 20dp, and both keep English
            // content descriptions whatever isFa is.
            if (!isUnlocked) {
                Icon(Icons.Default.Lock, contentDescription = "Locked", modifier = Modifier.size(18.dp), tint = TextOnDarkMuted)
            } else {
                Icon(Icons.Default.PlayArrow, contentDescription = "Play", modifier = Modifier.size(20.dp), tint = AccentEmerald)
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The English branch interpolates the raw Int, so usePersianDigits has no effect there;
        // for example, levelNum 25 gives "1 to 25".
        Text(
            text = if (isFa) "۱ تا ${FormatUtils.formatNumber(levelNum, usePersianDigits)}" else "1 to $levelNum",
            style = MaterialTheme.typography.titleLarge, color = if (isUnlocked) MaterialTheme.colorScheme.onSurface else TextOnDarkMuted, fontWeight = FontWeight.Black
        )

        Spacer(modifier = Modifier.height(4.dp))
        // Only 10, 50 and 100 get named subtitles; any other count, such as 25, falls to the else
        // branch and reads "25 rotating numbers" in English.
        Text(
            text = when (levelNum) {
                10 -> if (isFa) "آسان و سریع" else "Fast Warm-up"
                50 -> if (isFa) "چالش اینستاگرام" else "Viral Challenge"
                100 -> if (isFa) "استاد بزرگ" else "Grand Master"
                else -> if (isFa) "${FormatUtils.formatNumber(levelNum, usePersianDigits)} عدد چرخان" else "$levelNum rotating numbers"
            },
            style = MaterialTheme.typography.bodySmall, color = if (isUnlocked) AccentCyan else TextOnDarkMuted, fontSize = 11.sp
        )
    }
}
