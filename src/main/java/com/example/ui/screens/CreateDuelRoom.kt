/*
 * Sends the chosen room settings to the duel manager to create a room. On success it writes the
 * room code, token, role and room data into the caller's Compose state holders and moves to the
 * waiting lobby. On failure it stores an error message instead.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.example.data.local.GameSettings
import com.example.data.remote.DuelManager
import com.example.data.remote.DuelRoomDto

internal suspend fun createDuelRoom(
    duelManager: DuelManager,
    settings: GameSettings,
    selectedMode: MutableState<String>,
    cellCount: MutableIntState,
    pointsToWin: MutableIntState,
    maxPlayers: MutableIntState,
    rotationSpeed: MutableState<String>,
    isLoading: MutableState<Boolean>,
    roomCode: MutableState<String>,
    playerToken: MutableState<String>,
    playerRole: MutableIntState,
    roomData: MutableState<DuelRoomDto?>,
    stage: MutableState<OnlineDuelStage>,
    errorMessage: MutableState<String>
) {
    val result = duelManager.createRoom(
        username = settings.username,
        gameMode = selectedMode.value,
        cellCount = cellCount.intValue,
        pointsToWin = pointsToWin.intValue,
        maxPlayers = maxPlayers.intValue,
        rotationSpeed = rotationSpeed.value
    )
    // Loading is cleared before the outcome is checked, so it ends on both success and failure.
    isLoading.value = false
    // A reported success without a usable room code is treated as a failure, because the lobby
    // needs a code to address the room.
    if (result.success && !result.roomCode.isNullOrBlank()) {
        roomCode.value = result.roomCode
        // A missing token is stored as an empty string rather than null.
        playerToken.value = result.playerToken ?: ""
        // The creator of the room always plays as player 1
        playerRole.intValue = 1
        roomData.value = result.roomData
        stage.value = OnlineDuelStage.WAITING_LOBBY
    } else {
        errorMessage.value = result.message ?: "خطا در ایجاد اتاق"
    }
}
