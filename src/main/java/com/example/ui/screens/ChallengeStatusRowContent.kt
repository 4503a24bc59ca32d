/*
 * Draws the status row of a challenge card. The row shows one of three states: won, lost, or not
 * yet tried. The constructor flags pick the state, with completed checked before failed, so a
 * challenge flagged both ways shows as won. Each state is a leading glyph, an 8dp gap and a bold
 * label. The label uses the isFa string when that flag is set and the English string otherwise.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ChallengeStatusRowContent(
    private val isCompleted: Boolean,
    private val isFa: Boolean,
    private val isFailed: Boolean
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, modifier = Modifier
        ) {
            // Completed branch: an 18dp check icon with no content description, so accessibility
            // relies on the text that follows.
            if (this@ChallengeStatusRowContent.isCompleted) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The label is 12sp bold, like the failed label.
                Text(
                    text = if (this@ChallengeStatusRowContent.isFa) "\u0686\u0627\u0644\u0634 \u0641\u062A\u062D \u0634\u062F (\u062C\u0627\u06CC\u0632\u0647 \u062F\u0631\u06CC\u0627\u0641\u062A \u0634\u062F) \uD83C\uDFC6" else "Challenge Won (Prize Claimed) \uD83C\uDFC6",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            } else if (this@ChallengeStatusRowContent.isFailed) {
                // Failed branch: a cross emoji drawn as 14sp text takes the place of a vector
                // icon.
                Text(text = "\u274C", fontSize = 14.sp)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = if (this@ChallengeStatusRowContent.isFa) "\u0641\u0631\u0635\u062A \u062A\u06A9\u200C\u0628\u0627\u0631\u0647 \u0634\u0645\u0627 \u062F\u0631 \u0627\u06CC\u0646 \u0686\u0627\u0644\u0634 \u0633\u0648\u062E\u062A \u274C" else "One-shot Attempt Lost \u274C",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            } else {
                // Neither completed nor failed: a 20dp play icon, slightly larger than the 18dp
                // check icon.
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // No fontSize is given here, so this label inherits the surrounding text size,
                // unlike the 12sp labels in the other two branches.
                Text(
                    text = if (this@ChallengeStatusRowContent.isFa) "\u0648\u0631\u0648\u062F \u0628\u0647 \u0686\u0627\u0644\u0634 (\u0641\u0642\u0637 \u06F1 \u0634\u0627\u0646\u0633 \u0637\u0644\u0627\u06CC\u06CC) \uD83D\uDE80" else "Enter Challenge (1 Chance Only) \uD83D\uDE80",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
