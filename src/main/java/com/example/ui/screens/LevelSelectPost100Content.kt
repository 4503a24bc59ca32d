/*
 * Draws the inside of one level-select card that stands for levels 1 through levelNum: a word
 * badge and a lock or play icon on top, then a large range line and a subtitle with the same
 * number. It keeps no state and handles no clicks. isFa picks the language, usePersianDigits
 * affects only the Farsi number forms, isPlayable sets the range colour, and the two unlock flags
 * choose the icon.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.TextOnDarkMuted
import com.example.util.FormatUtils

/**
 * Card body for the level range 1..levelNum. Every label has a Farsi and an English form, chosen
 * by isFa.
 */
@Composable
internal fun LevelSelectPost100Content(
    isFa: Boolean,
    levelNum: Int,
    usePersianDigits: Boolean,
    isPlayable: Boolean,
    isUnlocked: Boolean,
    isPost100Unlocked: Boolean
) {
    // The lock icon shows only when isUnlocked is false and isPost100Unlocked is true; every other
    // combination shows the amber play icon.
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top row: level badge and lock/play icon
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Level identifier badge
            Surface(
                shape = CircleShape,
                color = AccentAmber.copy(alpha = 0.2f)
            ) {
                // The badge shows a fixed word rather than the number. At 9.sp with small padding,
                // the circle stays compact beside the 20dp icon.
                Text(
                    text = if (isFa) "راهله" else "LEVEL",
                    color = AccentAmber,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)
                )
            }

            // Lock or Play icon
            Icon(
                imageVector = if (!isUnlocked && isPost100Unlocked) Icons.Default.Lock else Icons.Default.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (!isUnlocked && isPost100Unlocked) TextOnDarkMuted else AccentAmber
            )
        }

        // The 12dp gap separates the header row from the range line, which uses titleLarge at the
        // heaviest weight and so is the largest text on the card.
        Spacer(modifier = Modifier.height(12.dp))

        // 1 to N text
        val rangeText = if (isFa) {
            "۱ تا " + FormatUtils.formatNumber(levelNum, usePersianDigits)
        } else {
            "1 to $levelNum"
        }

        // In the Farsi branch the leading digit is a fixed literal that ignores usePersianDigits;
        // only levelNum goes through FormatUtils.formatNumber. The dimmed colour follows
        // isPlayable alone, not the lock flags.
        Text(
            text = rangeText,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Black,
            color = if (isPlayable) MaterialTheme.colorScheme.onSurface else TextOnDarkMuted
        )
        
        // The smaller 4dp gap keeps the subtitle close to the range line above it.
        Spacer(modifier = Modifier.height(4.dp))
        
        // Subtitle stats
        val countText = if (isFa) {
            // Both lines show the same levelNum, so 25 gives "1 to 25" and "25 procedural cells".
            // The English branch never reads usePersianDigits.
            FormatUtils.formatNumber(levelNum, usePersianDigits) + " خانه چرخشی"
        } else {
            "$levelNum procedural cells"
        }
        
        // The explicit 11.sp replaces the font size of bodySmall and keeps its other style values;
        // the cyan sets the subtitle apart from the amber header.
        Text(
            text = countText,
            style = MaterialTheme.typography.bodySmall,
            color = AccentCyan,
            fontSize = 11.sp
        )
    }
}
