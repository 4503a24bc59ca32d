package com.example.ui

import com.example.data.local.GameRecord
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

internal class BestRecordObserver(private val viewModel: GameViewModel) {
    suspend fun observe(state: GameUiState) {
        // Suspends for as long as the flow emits; a null record clears bestTimeMillis.
        viewModel.repository.getBestRecord(state.currentLevel).collectLatest { best: GameRecord? ->
            viewModel._uiState.update { it.copy(bestTimeMillis = best?.timeMillis) }
        }
    }
}
