/*
 * Asks the duel manager to start the match in the current room at once, then advances the screen
 * to the countdown.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

import com.example.data.remote.DuelManager

internal suspend fun startDuelMatchNow(
    duelManager: DuelManager,
    roomCode: MutableState<String>,
    playerToken: MutableState<String>,
    stage: MutableState<OnlineDuelStage>
) {
    val result = duelManager.startMatchNow(
        roomCode = roomCode.value,
        playerToken = playerToken.value
    )
    // On failure the stage stays unchanged and no error is shown.
    if (result.success) {
        stage.value = OnlineDuelStage.COUNTDOWN
    }
}
