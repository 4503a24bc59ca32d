/*
 * Draws one level filter chip for the level at the given index. The chip is selected when that
 * level equals the shared selected-level state. The click handler and the label are separate
 * objects built from the level, the refresh callback and the shared states. The handler is
 * remembered, while the label is rebuilt on every composition.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.ui.SinglePlayerMode

internal class LeaderboardItemContent(
    private val items: List<Int>,
    private val onRefreshLevel: (Int, SinglePlayerMode) -> Unit,
    private val selectedLevelState: MutableIntState,
    private val selectedModeState: MutableState<SinglePlayerMode>,
    private val isFa: Boolean,
    private val usePersianDigits: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val level = items[index]
        // Selection compares level values, not indexes, so repeated levels in items would all show
        // as selected.
        val isSelected = selectedLevelState.intValue == level
        // Kept across recompositions until the level or the callback changes. The two states
        // are not keys, so a new state keeps the old handler.
        val onClick = remember(level, onRefreshLevel) {
            LevelChipClick(
                level,
                onRefreshLevel,
                selectedLevelState,
                selectedModeState
            )
        }
        val label = LevelChipLabel(
            level,
            isFa,
            usePersianDigits,
            selectedLevelState
        )
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = label
        )
    }
}
