/*
 * Renders one challenge card. It shows a type chip and a status badge, then the localized title,
 * description and optional reward badge, a three-cell stats row and a full-width action button.
 * All display state arrives through the constructor, and small badge and cell composables draw the
 * inner content. The only state the card can change is the shared pendingChallengeToConfirm
 * holder, which goes to challengeConfirmAction when the button is clicked.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.local.GameSettings
import com.example.data.remote.ChallengeItemDto
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald

/**
 * isCompleted, isFailed and isAttempted are read separately. Completed outranks failed for the
 * badge and button colours, while isAttempted alone decides whether the button is enabled.
 */
internal class ChallengeCardContent(
    private val isFa: Boolean,
    private val challenge: ChallengeItemDto,
    private val settings: GameSettings,
    private val isAttempted: Boolean,
    private val isCompleted: Boolean,
    private val isFailed: Boolean,
    private val usePersianDigits: Boolean,
    private val pendingChallengeToConfirm: MutableState<ChallengeItemDto?>
) {
    /**
     * As an operator, an instance is called like a function with a ColumnScope, so the card is
     * built first and then invoked inside the caller's column.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The 18dp padding here insets every element of the card, including the full-width header,
        // stats row and button.
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header row: Type tag and Status badge
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Type tag chip
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = when (challenge.type) {
                        "DAILY" -> AccentCyan.copy(alpha = 0.15f)
                        "WEEKLY" -> Color(0xFFA855F7).copy(alpha = 0.15f)
                        else -> AccentAmber.copy(alpha = 0.15f)
                    }
                ) {
                    // The chip colour is matched case-sensitively: "DAILY" gives cyan, "WEEKLY"
                    // gives purple, and any other string, including an unexpected one, falls back
                    // to amber.
                    challengeTypeBadge(challenge, isFa)
                }

                // Status badge
                if (isCompleted) {
                    // Completed is checked first, so a challenge flagged both completed and failed
                    // shows only the completed badge.
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = AccentEmerald.copy(alpha = 0.15f)
                    ) {
                        completedBadge(isFa)
                    }
                } else if (isFailed) {
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = AccentCoral.copy(alpha = 0.15f)
                    ) {
                        failedBadge(isFa)
                    }
                } else {
                    // Reached when neither flag is set, so an attempted challenge with no result
                    // yet still shows the pending badge.
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = AccentAmber.copy(alpha = 0.15f)
                    ) {
                        pendingBadge(isFa)
                    }
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Challenge Title
            Text(
                text = if (isFa) challenge.titleFa else challenge.titleEn,
                color = if (settings.isDarkMode) Color.White else Color.Black,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Challenge Description
            Text(
                text = if (isFa) challenge.descriptionFa else challenge.descriptionEn,
                color = Color.Gray,
                style = MaterialTheme.typography.bodyMedium
            )

            // Reward badge, shown only when one is assigned
            if (challenge.rewardBadgeNameFa.isNotBlank()) {
                // The check uses only the Persian badge name, so in English mode the badge also
                // appears only when the Persian name is non-blank.
                Spacer(modifier = Modifier.height(6.dp))
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = AccentAmber.copy(alpha = 0.12f),
                    border = BorderStroke(1.dp, AccentAmber.copy(alpha = 0.3f))
                ) {
                    challengeRewardBadge(challenge, isFa)
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Stats row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each of the three cells has weight 1f, so they split the row width equally after
                // the two 10dp gaps.
                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.Gray.copy(alpha = 0.1f)
                ) {
                    // usePersianDigits is passed separately from isFa, so digit style can differ
                    // from the text language.
                    challengeLevelCell(isFa, challenge, usePersianDigits)
                }

                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    color = Color.Gray.copy(alpha = 0.1f)
                ) {
                    challengeTimeCell(isFa, challenge, usePersianDigits)
                }

                // The reward cell gets the amber tint instead of gray, which sets it apart from
                // the level and time cells.
                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    color = AccentAmber.copy(alpha = 0.12f)
                ) {
                    challengeRewardCell(isFa, challenge, usePersianDigits)
                }
            }

            // The button is enabled only while isAttempted is false. When enabled, its colour is
            // emerald if completed, slate if failed and coral otherwise. When disabled, a
            // completed challenge shows a 25% emerald container with emerald content, and any
            // other state shows a dark slate container with light gray content. For example, a
            // failed and attempted challenge shows a disabled slate button.
            Spacer(modifier = Modifier.height(14.dp))

            // Action Button
            Button(
                onClick = { challengeConfirmAction(challenge, pendingChallengeToConfirm) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !isAttempted,
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isCompleted) AccentEmerald else if (isFailed) Color(0xFF475569) else AccentCoral,
                    disabledContainerColor = if (isCompleted) AccentEmerald.copy(alpha = 0.25f) else Color(0xFF334155),
                    disabledContentColor = if (isCompleted) AccentEmerald else Color.LightGray
                )
            ) {
                // A status-row helper is constructed and invoked at once with the button's
                // RowScope, following the same pattern as this class.
                ChallengeStatusRowContent(isCompleted, isFa, isFailed)(this)
            }
        }
    }
}
