/*
 * Builds the small pieces of a challenge card from a ChallengeItemDto. Status and type badges
 * share one bold, padded text style, and stat cells stack a grey label over a bold coloured value.
 * challengeConfirmAction only records which challenge awaits confirmation. Every text piece takes
 * isFa to choose Persian or English wording, and numbers pass through FormatUtils with
 * usePersianDigits.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.remote.ChallengeItemDto
import com.example.ui.theme.AccentAmber
import com.example.ui.theme.AccentCoral
import com.example.ui.theme.AccentCyan
import com.example.ui.theme.AccentEmerald
import com.example.util.FormatUtils

// The pieces of ChallengeCardContent: header badges, the three stat cells and the action.

@Composable
private fun ChallengeBadgeText(text: String, color: Color) {
    // The one style every badge uses; callers pass only the text and the accent colour.
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Anything other than exactly DAILY or WEEKLY, including an empty or lowercase type, is shown in
 * amber as Special.
 */
@Composable
internal fun challengeTypeBadge(challenge: ChallengeItemDto, isFa: Boolean) {
    // Same exact, case-sensitive match as the chip's tint.
    when (challenge.type) {
        "DAILY" -> ChallengeBadgeText(if (isFa) "روزانه" else "Daily", AccentCyan)
        "WEEKLY" -> ChallengeBadgeText(if (isFa) "هفتگی" else "Weekly", Color(0xFFA855F7))
        else -> ChallengeBadgeText(if (isFa) "ویژه" else "Special", AccentAmber)
    }
}

@Composable
internal fun completedBadge(isFa: Boolean) {
    ChallengeBadgeText(if (isFa) "انجام شد ✅" else "Completed ✅", AccentEmerald)
}

@Composable
internal fun failedBadge(isFa: Boolean) {
    ChallengeBadgeText(if (isFa) "ناموفق ❌" else "Failed ❌", AccentCoral)
}

@Composable
internal fun pendingBadge(isFa: Boolean) {
    ChallengeBadgeText(if (isFa) "در انتظار ⏳" else "Pending ⏳", AccentAmber)
}

/**
 * Only the reward name for the chosen language is shown; the other name field is not read.
 */
@Composable
internal fun challengeRewardBadge(challenge: ChallengeItemDto, isFa: Boolean) {
    ChallengeBadgeText(
        if (isFa) "جایزه: ${challenge.rewardBadgeNameFa}" else "Reward: ${challenge.rewardBadgeNameEn}",
        AccentAmber
    )
}

@Composable
private fun ChallengeStatCell(label: String, value: String, valueColor: Color) {
    // The label sits above the value, and both are centred.
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = label, color = Color.Gray, style = MaterialTheme.typography.labelSmall)
        Text(text = value, color = valueColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
internal fun challengeLevelCell(isFa: Boolean, challenge: ChallengeItemDto, usePersianDigits: Boolean) {
    ChallengeStatCell(
        if (isFa) "مرحله" else "Level",
        FormatUtils.formatNumber(challenge.targetLevel, usePersianDigits),
        AccentCyan
    )
}

@Composable
internal fun challengeTimeCell(isFa: Boolean, challenge: ChallengeItemDto, usePersianDigits: Boolean) {
    // The number is formatted before the unit is added. In English, 90 reads "90s"; in Persian, a
    // space and the Persian word for seconds follow the number.
    val seconds = FormatUtils.formatNumber(challenge.maxTimeSeconds, usePersianDigits)
    ChallengeStatCell(if (isFa) "زمان" else "Time", if (isFa) "$seconds ثانیه" else "${seconds}s", AccentCoral)
}

@Composable
internal fun challengeRewardCell(isFa: Boolean, challenge: ChallengeItemDto, usePersianDigits: Boolean) {
    // Coins show as the formatted amount followed by a coin emoji.
    ChallengeStatCell(
        if (isFa) "جایزه" else "Reward",
        "${FormatUtils.formatNumber(challenge.rewardCoins, usePersianDigits)} 🪙",
        AccentAmber
    )
}

/**
 * Marks challenge as the one waiting for the single-chance confirmation dialog.
 */
internal fun challengeConfirmAction(challenge: ChallengeItemDto, pendingChallengeToConfirm: MutableState<ChallengeItemDto?>) {
    // Replaces any challenge already waiting, so only the last one tapped is held.
    pendingChallengeToConfirm.value = challenge
}
