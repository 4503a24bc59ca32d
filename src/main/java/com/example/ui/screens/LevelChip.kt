package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.example.ui.SinglePlayerMode
import com.example.util.FormatUtils

/**
 * Click handler of a level chip: selects level and reloads its leaderboard in the selected mode.
 */
internal fun LevelChipClick(
    level: Int,
    onRefreshLevel: (Int, SinglePlayerMode) -> Unit,
    selectedLevelState: MutableIntState,
    selectedModeState: MutableState<SinglePlayerMode>
): () -> Unit = {
    selectedLevelState.intValue = level
    onRefreshLevel(level, selectedModeState.value)
}

/**
 * Label of a level chip, with the number in the chosen digits; bold while its level is selected.
 */
internal fun LevelChipLabel(
    level: Int,
    isFa: Boolean,
    usePersianDigits: Boolean,
    selectedLevelState: MutableIntState
): @Composable () -> Unit = {
    Text(
        text = (if (isFa) "مرحله " else "Level ") + FormatUtils.formatNumber(level, usePersianDigits),
        fontWeight = if (selectedLevelState.intValue == level) FontWeight.Bold else FontWeight.Normal
    )
}
