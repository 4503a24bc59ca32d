/*
 * Renders one challenge as a card in a lazy list. It reads the challenge at the given index and
 * checks its id against the completed and failed id sets in settings. Those flags set the border
 * width and colour, and the dark-mode setting picks the card background. The rest of the card
 * comes from ChallengeCardContent, which receives the same flags, the digit preference and the
 * shared pendingChallengeToConfirm state.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.GameSettings
import com.example.data.remote.ChallengeItemDto
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentEmerald
import com.example.ui.theme.SpaceDarkSurface

class ChallengeItemContent(
    private val items: List<ChallengeItemDto>,
    private val settings: GameSettings,
    private val isFa: Boolean,
    private val usePersianDigits: Boolean,
    private val pendingChallengeToConfirm: MutableState<ChallengeItemDto?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items. An out-of-range index throws IndexOutOfBoundsException.
        val currentChallenge = items[index]
        val isCompleted = settings.completedChallengeIds.contains(currentChallenge.id)
        val isFailed = settings.failedChallengeIds.contains(currentChallenge.id)
        // Any id found in either set counts as attempted. An id found in both sets still gets the
        // completed colour, because the border checks isCompleted first.
        val isAttempted = isCompleted || isFailed
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("challenge_card_" + currentChallenge.id),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults
                .cardColors(containerColor = if (settings.isDarkMode) SpaceDarkSurface else Color.White),
            elevation = CardDefaults
                .cardElevation(defaultElevation = 5.dp),
            border = BorderStroke(if (isAttempted) 2.dp else 1.dp, if (isCompleted) AccentEmerald else (if (isFailed) AccentCoral.copy(alpha = 0.5f) else Color.Gray.copy(alpha = 0.25f)))
        ) {
            // The card content is built as an object and then invoked with the card's column scope
            // as its receiver.
            ChallengeCardContent(
                isFa,
                currentChallenge,
                settings,
                isAttempted,
                isCompleted,
                isFailed,
                usePersianDigits,
                pendingChallengeToConfirm
            )(this)
        }
    }
}
